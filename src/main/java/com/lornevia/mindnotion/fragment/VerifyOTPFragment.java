/*
 * Screen where a user enters a one-time code sent to their phone and is signed in with it.
 * onCreateView wires three click handlers: resend posts the country code and phone to the resend
 * endpoint, submit posts those plus the typed code to the validation endpoint, and the skip row
 * stores a fixed guest profile. Both network tasks read this fragment's views from a background
 * thread, so they must only be started after onCreateView has run. A successful validation, like
 * the guest path, wipes and rewrites the shared preferences opened in onCreate, then opens
 * HomeActivity and finishes the host activity.
 */
package com.lornevia.mindnotion.fragment;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.hbb20.CountryCodePicker;
import com.lornevia.mindnotion.activity.HomeActivity;
import com.lornevia.mindnotion.activity.R;
import com.lornevia.mindnotion.constant.Constants;
import com.shashank.sony.fancytoastlib.FancyToast;

import java.util.Collections;

import okhttp3.CipherSuite;
import okhttp3.ConnectionSpec;
import okhttp3.FormBody;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;
import okhttp3.TlsVersion;

import org.json.JSONObject;

public class VerifyOTPFragment extends Fragment {
    /**
     * Inflated layout kept so the view lookups below can resolve children from it.
     */
    View rootView;

    /**
     * Takes no arguments, so the fragment carries no Bundle and gets the prefilled phone only from
     * preferences.
     */
    public static VerifyOTPFragment newInstance() {
        return new VerifyOTPFragment();
    }

    /**
     * Opened in onCreate, read to prefill the phone field, and fully rewritten by the guest and
     * validation paths.
     */
    private SharedPreferences pref;
    private CountryCodePicker ccp;
    private EditText username, otp;
    private Button submitBtn;
    private LinearLayout maybelaterLL;
    private TextView resendOTP;
    /**
     * Filled once from the picker at view creation; both requests call the picker again when they
     * send, so the code posted is whatever is selected at that moment.
     */
    private String countryCode = "";

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Must run before onCreateView, which the fragment lifecycle guarantees, because the phone
        // field is prefilled from these preferences.
        pref = getActivity().getSharedPreferences(Constants.PREFS_NAME, getActivity().MODE_PRIVATE);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {

        rootView = inflater.inflate(R.layout.fragment_verify_otp, container, false);
        ccp = (CountryCodePicker) rootView.findViewById(R.id.ccp);
        // Picker value with a leading plus sign, taken at inflation time before the user can
        // change the selection.
        countryCode = ccp.getSelectedCountryCodeWithPlus();
        System.out.println("countryCode " + countryCode);
        username = (EditText) rootView.findViewById(R.id.username);
        otp = (EditText) rootView.findViewById(R.id.OTP);
        submitBtn = (Button) rootView.findViewById(R.id.submitBtn);
        resendOTP = (TextView) rootView.findViewById(R.id.resendOTP);

        // Prefills the last stored telephone, or an empty field when none was saved.
        username.setText(pref.getString(Constants.TELEPHONE, ""));
        resendOTP.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Only non-emptiness is checked; the number's format is left to the server.
                if (username.getText().length() > 0) {
                    // Skips the request and shows an alert when there is no connection, so no
                    // dialog opens without a network.
                    if (Constants.isNetworkAvailable(getContext())) {
                        new ResendOTPAsyncTask(getActivity()).execute();
                    } else {
                        Constants.internetAlert(getContext());
                    }
                } else {
                    FancyToast.makeText(getContext(), "Please enter phone number", FancyToast.LENGTH_LONG, FancyToast.WARNING, false).show();
                }
            }
        });
        submitBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Branch order matters: both fields filled sends the request, a phone without a
                // code asks for the code, and an empty phone always asks for the phone even when a
                // code was typed.
                if (username.getText().length() > 0 && otp.getText().length() > 0) {
                    if (Constants.isNetworkAvailable(getContext())) {
                        new UserValidationAsyncTask(getActivity()).execute();
                    } else {
                        Constants.internetAlert(getContext());
                    }
                } else if (username.getText().length() > 0) {
                    FancyToast.makeText(getContext(), "Please enter the code", FancyToast.LENGTH_LONG, FancyToast.WARNING, false).show();
                } else {
                    FancyToast.makeText(getContext(), "Please enter phone number", FancyToast.LENGTH_LONG, FancyToast.WARNING, false).show();
                }
            }
        });

        maybelaterLL = (LinearLayout) rootView.findViewById(R.id.maybelaterLL);
        maybelaterLL.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Clearing first drops every key from an earlier session before the guest
                // placeholders are written: user id "1", name "Guest", the rest empty.
                SharedPreferences.Editor editor = pref.edit();
                editor.clear();
                editor.putString(Constants.LOGIN_RESPONSE, "");
                editor.putString(Constants.USER_ID, "1");
                editor.putString(Constants.EMAIL, "");
                editor.putString(Constants.TELEPHONE, "");
                editor.putString(Constants.IMAGE_PATH, "");
                editor.putString(Constants.NAME, "Guest");
                // commit writes synchronously, so the guest values are saved before the next
                // activity starts.
                editor.commit();
                Intent intent = new Intent(getContext(), HomeActivity.class);
                startActivity(intent);
                // Finishing the host activity keeps the back button from returning to this screen.
                getActivity().finish();
            }
        });
        return rootView;
    }

    /**
     * Posts the code, country code and phone, then on a status of "1" stores the returned profile
     * and moves to HomeActivity.
     */
    class UserValidationAsyncTask extends AsyncTask<Void, Void, String> {
        private ProgressDialog dialog;
        OkHttpClient client;

        public UserValidationAsyncTask(Activity activity) {
            dialog = new ProgressDialog(activity);
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            this.dialog.setMessage("Processing...");
            this.dialog.show();
        }

        @Override
        protected String doInBackground(Void... voids) {
            // Restricts the connection to TLS 1.2 with three AES-128-GCM suites; a server that
            // cannot agree on one of them makes the call throw, which ends in the null result
            // below.
            ConnectionSpec spec = new ConnectionSpec.Builder(ConnectionSpec.MODERN_TLS)
                    .tlsVersions(TlsVersion.TLS_1_2)
                    .cipherSuites(
                            CipherSuite.TLS_ECDHE_ECDSA_WITH_AES_128_GCM_SHA256,
                            CipherSuite.TLS_ECDHE_RSA_WITH_AES_128_GCM_SHA256,
                            CipherSuite.TLS_DHE_RSA_WITH_AES_128_GCM_SHA256)

                    .build();

            // A new client is built for each run of the task.
            client = new OkHttpClient.Builder()
                    .connectionSpecs(Collections.singletonList(spec))
                    .build();

            // The EditText values are read here on the worker thread, at send time rather than at
            // click time.
            RequestBody formBody = new FormBody.Builder()
                    .add("otp", otp.getText().toString())
                    .add("countryCode", ccp.getSelectedCountryCodeWithPlus())
                    .add("phone", username.getText().toString())
                    .build();
            Request request = new Request.Builder()
                    .url(Constants.BASE_URL+"api/ValidateOTP.php")
                    .post(formBody)
                    .build();
            try {
                Response response = client.newCall(request).execute();
                // The body is returned whatever the HTTP status, so error pages also reach JSON
                // parsing in onPostExecute.
                return response.body().string();
            } catch (Exception e) {
                e.printStackTrace();
                // Any network or I/O exception becomes null, which onPostExecute reports with the
                // message ending in "!".
                return null;
            }
        }

        @Override
        protected void onPostExecute(String response) {
            super.onPostExecute(response);
            // Dismissed before any branch, so every outcome hides the dialog.
            this.dialog.dismiss();
            System.out.println("Response " + response);
            if (response != null) {
                try {
                    JSONObject result = new JSONObject(response);
                    // Status is compared to "1" ignoring case; any other value shows the server's
                    // msg as an error.
                    if (result.getString("status").compareToIgnoreCase("1") == 0) {
                        FancyToast.makeText(getContext(), result.getString("msg"), FancyToast.LENGTH_LONG, FancyToast.SUCCESS, false).show();
                        SharedPreferences.Editor editor = pref.edit();
                        // If any of the keys read below is missing, getString throws before
                        // commit, so the cleared editor is never saved and the catch shows the
                        // generic message without the "!".
                        editor.clear();
                        // The whole raw reply is stored alongside the individual fields taken from
                        // it.
                        editor.putString(Constants.LOGIN_RESPONSE, response);
                        editor.putString(Constants.USER_ID, result.getString("id"));
                        editor.putString(Constants.EMAIL,result.getString("email"));
                        editor.putString(Constants.TELEPHONE,result.getString("telephone"));
                        editor.putString(Constants.IMAGE_PATH,result.getString("image_path"));
                        editor.putString(Constants.NAME,result.getString("name"));

                        editor.commit();
                        System.out.println("UserID " + result.getString("id"));
                        Intent intent = new Intent(getContext(), HomeActivity.class);
                        startActivity(intent);
                        getActivity().finish();
                    } else {
                        // msg is read here too, so a failure reply without it also falls into the
                        // catch.
                        FancyToast.makeText(getContext(), result.getString("msg"), FancyToast.LENGTH_LONG, FancyToast.ERROR, false).show();
                    }
                } catch (Exception e) {
                    // Reached when the body is not JSON or a required key is absent; the missing
                    // "!" tells this case apart from a failed request.
                    FancyToast.makeText(getContext(), "Something went wrong. Please try again", FancyToast.LENGTH_LONG, FancyToast.INFO, false).show();
                }
            } else {
                FancyToast.makeText(getContext(), "Something went wrong. Please try again!", FancyToast.LENGTH_LONG, FancyToast.INFO, false).show();
            }
        }
    }

    /**
     * Same request and response flow as the validation task, but it sends no code and only shows a
     * toast, leaving preferences and navigation unchanged.
     */
    class ResendOTPAsyncTask extends AsyncTask<Void, Void, String> {
        private ProgressDialog dialog;
        OkHttpClient client;

        public ResendOTPAsyncTask(Activity activity) {
            dialog = new ProgressDialog(activity);
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            this.dialog.setMessage("Processing...");
            this.dialog.show();
        }

        @Override
        protected String doInBackground(Void... voids) {
            // Same TLS 1.2 restriction as validation; a negotiation failure ends as a null result.
            ConnectionSpec spec = new ConnectionSpec.Builder(ConnectionSpec.MODERN_TLS)
                    .tlsVersions(TlsVersion.TLS_1_2)
                    .cipherSuites(
                            CipherSuite.TLS_ECDHE_ECDSA_WITH_AES_128_GCM_SHA256,
                            CipherSuite.TLS_ECDHE_RSA_WITH_AES_128_GCM_SHA256,
                            CipherSuite.TLS_DHE_RSA_WITH_AES_128_GCM_SHA256)

                    .build();

            client = new OkHttpClient.Builder()
                    .connectionSpecs(Collections.singletonList(spec))
                    .build();

            // Only country code and phone are posted; the server is expected to send a new code to
            // that number.
            RequestBody formBody = new FormBody.Builder()
                    .add("countryCode", ccp.getSelectedCountryCodeWithPlus())
                    .add("phone", username.getText().toString())
                    .build();
            Request request = new Request.Builder()
                    .url(Constants.BASE_URL+"api/ResendOTP.php")
                    .post(formBody)
                    .build();
            try {
                Response response = client.newCall(request).execute();
                // Returned whatever the HTTP status; parsing decides success in onPostExecute.
                return response.body().string();
            } catch (Exception e) {
                e.printStackTrace();
                return null;
            }
        }

        @Override
        protected void onPostExecute(String response) {
            super.onPostExecute(response);
            this.dialog.dismiss();
            System.out.println("Response " + response);
            if (response != null) {
                try {
                    JSONObject result = new JSONObject(response);
                    // A status of "1" shows msg as success and anything else as an error; either
                    // way the user stays on this screen to type the code.
                    if (result.getString("status").compareToIgnoreCase("1") == 0) {
                        FancyToast.makeText(getContext(), result.getString("msg"), FancyToast.LENGTH_LONG, FancyToast.SUCCESS, false).show();
                    } else {
                        FancyToast.makeText(getContext(), result.getString("msg"), FancyToast.LENGTH_LONG, FancyToast.ERROR, false).show();
                    }
                } catch (Exception e) {
                    FancyToast.makeText(getContext(), "Something went wrong. Please try again", FancyToast.LENGTH_LONG, FancyToast.INFO, false).show();
                }
            } else {
                FancyToast.makeText(getContext(), "Something went wrong. Please try again!", FancyToast.LENGTH_LONG, FancyToast.INFO, false).show();
            }
        }
    }
}
