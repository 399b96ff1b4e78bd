package com.lornevia.mindnotion.util;

import android.os.AsyncTask;

import com.lornevia.mindnotion.constant.Constants;

import java.util.Collections;

import okhttp3.CipherSuite;
import okhttp3.ConnectionSpec;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;
import okhttp3.TlsVersion;

/**
 * Posts a form to one endpoint of the server over TLS 1.2, as the screens' own tasks do, and hands
 * the reply body (null when the call failed) to onPostExecute.
 */
public abstract class FormPostTask extends AsyncTask<Void, Void, String> {
    protected final String api;
    private final RequestBody formBody;

    public FormPostTask(String api, RequestBody formBody) {
        this.api = api;
        this.formBody = formBody;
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
}
