package com.lornevia.mindnotion.util;

import android.content.Context;
import android.os.AsyncTask;

import com.lornevia.mindnotion.constant.Constants;
import com.rw.loadingdialog.LoadingView;
import com.shashank.sony.fancytoastlib.FancyToast;

import org.json.JSONObject;

import java.util.Collections;

import okhttp3.CipherSuite;
import okhttp3.ConnectionSpec;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;
import okhttp3.TlsVersion;

/**
 * Posts a form to one endpoint of the server over TLS 1.2, as the screens' own tasks do, with the
 * loading view shown meanwhile, and hands the reply to onReply. A failed call and a reply that
 * can't be read end in the same two toasts as everywhere else.
 */
public abstract class FormPostTask extends AsyncTask<Void, Void, String> {
    protected final Context context;
    protected final String api;
    private final LoadingView loadingView;
    private final RequestBody formBody;

    public FormPostTask(Context context, LoadingView loadingView, String api, RequestBody formBody) {
        this.context = context;
        this.loadingView = loadingView;
        this.api = api;
        this.formBody = formBody;
    }

    protected abstract void onReply(String response) throws Exception;

    /** Shows an action's msg, and tells whether its status says that it went through. */
    protected boolean showMessage(JSONObject reply) throws Exception {
        FancyToast.makeText(context, reply.getString("msg"), FancyToast.LENGTH_LONG, FancyToast.INFO, false).show();
        return !reply.getString("status").equals("0");
    }

    @Override
    protected void onPreExecute() {
        super.onPreExecute();
        loadingView.show();
    }

    @Override
    protected String doInBackground(Void... params) {
        ConnectionSpec spec = new ConnectionSpec.Builder(ConnectionSpec.MODERN_TLS)
                .tlsVersions(TlsVersion.TLS_1_2)
                .cipherSuites(CipherSuite.TLS_ECDHE_ECDSA_WITH_AES_128_GCM_SHA256,
                        CipherSuite.TLS_ECDHE_RSA_WITH_AES_128_GCM_SHA256,
                        CipherSuite.TLS_DHE_RSA_WITH_AES_128_GCM_SHA256)
                .build();
        OkHttpClient client = new OkHttpClient.Builder()
                .connectionSpecs(Collections.singletonList(spec))
                .build();
        Request request = new Request.Builder()
                .url(Constants.BASE_URL + api)
                .post(formBody)
                .build();
        try {
            Response response = client.newCall(request).execute();
            return response.body().string();
        } catch (Exception ex) {
            ex.printStackTrace();
            return null;
        }
    }

    @Override
    protected void onPostExecute(String response) {
        super.onPostExecute(response);
        loadingView.hide();
        if (response != null) {
            try {
                onReply(response);
            } catch (Exception ex) {
                ex.printStackTrace();
                FancyToast.makeText(context, "Something went wrong. Please try again",
                        FancyToast.LENGTH_LONG, FancyToast.INFO, false).show();
            }
        } else {
            FancyToast.makeText(context, "Something went wrong. Please try again!",
                    FancyToast.LENGTH_LONG, FancyToast.INFO, false).show();
        }
    }
}
