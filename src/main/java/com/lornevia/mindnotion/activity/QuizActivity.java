/*
 * Runs a quiz that shows one question at a time from the server. A first POST loads the user's
 * quiz ids and the first question. After that, each answer is posted in a request whose reply
 * carries the next question. The two AsyncTasks share the activity's fields: quizIDArray and
 * quizCounter choose the quiz id to send, while points_type, points and right_ans describe the
 * question on screen. The radio group listener fills selected_ans, the submit button compares it
 * with right_ans, and the ok button of the result dialog starts UpdateFetchQuizAsyncTask. When a
 * reply fails JSON parsing in that task, the quiz ends and the submit button is hidden.
 */
package com.lornevia.mindnotion.activity;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v7.app.AlertDialog;
import android.support.v7.app.AppCompatActivity;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.rw.loadingdialog.LoadingView;
import com.lornevia.mindnotion.constant.Constants;
import com.shashank.sony.fancytoastlib.FancyToast;

import java.util.ArrayList;
import java.util.Collections;

import okhttp3.CipherSuite;
import okhttp3.ConnectionSpec;
import okhttp3.FormBody;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;
import okhttp3.TlsVersion;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class QuizActivity extends AppCompatActivity {
    private LoadingView loadingView;
    private TextView question,pointDesc;
    private RadioGroup optioRadioGroup;
    private RelativeLayout qaRL;
    private Button submitQuizBtn;
    private SharedPreferences pref;
    /**
     * Quiz ids sent by the server. The first fetch clears and refills this list, each later fetch
     * appends to it, and quizCounter indexes into it when the next request is built.
     */
    private ArrayList<String> quizIDArray = new ArrayList<>();
    private ArrayList<String> OptionArray = new ArrayList<>();

    private String questionStr = new String();
    /**
     * Set from the latest question reply and posted back with the answer. Before any question has
     * loaded they are empty strings, so the form carries empty values.
     */
    private String points_type = new String();
    private String quiz_question_id = new String();
    private String points = new String();
    private String right_ans = new String();
    /**
     * Text of the checked option. It is reset to empty for each new question, so an empty value
     * means no option was picked.
     */
    private String selected_ans = new String();
    /**
     * Holds "1" or "0", set by the submit button and posted as the isAnsRight form field.
     */
    private String isAnsRight = "0";
    /**
     * Incremented before parsing in every non-null reply of both tasks, including a reply that
     * turns out not to parse.
     */
    private int quizCounter = 0;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_quiz);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setDisplayShowHomeEnabled(true);
        getSupportActionBar().setTitle("Cricket Quiz");
        pref = getSharedPreferences(Constants.PREFS_NAME, Context.MODE_PRIVATE);
        qaRL = (RelativeLayout) findViewById(R.id.qaRL);
        question = (TextView) findViewById(R.id.question);
        pointDesc = (TextView) findViewById(R.id.pointDesc);
        optioRadioGroup = (RadioGroup) findViewById(R.id.optioRadioGroup);
        qaRL = (RelativeLayout) findViewById(R.id.qaRL);

        submitQuizBtn = (Button) findViewById(R.id.submitQuizBtn);

        submitQuizBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Matches option text against right_ans, ignoring case. With no option picked,
                // selected_ans is empty, so the answer counts as wrong unless right_ans is also
                // empty.
                if(selected_ans.compareToIgnoreCase(right_ans) == 0){
                    isAnsRight = "1";
                    // The dialog cannot be cancelled, so the next question is fetched only through
                    // its ok button, after the user has seen the result.
                    new AlertDialog.Builder(QuizActivity.this).setTitle("Quiz Status Answer")
                            .setMessage("Given answer is correct.")
                            .setCancelable(false)
                            .setPositiveButton("ok", new DialogInterface.OnClickListener() {
                                public void onClick(DialogInterface dialog, int which) {
                                    new UpdateFetchQuizAsyncTask(QuizActivity.this).execute();
                                }
                            })
                            .show();
                }else{
                    isAnsRight = "0";
                    new AlertDialog.Builder(QuizActivity.this).setTitle("Quiz Status Answer")
                            .setMessage("Ohh, incorrect answer")
                            .setCancelable(false)
                            .setPositiveButton("ok", new DialogInterface.OnClickListener() {
                                public void onClick(DialogInterface dialog, int which) {
                                    new UpdateFetchQuizAsyncTask(QuizActivity.this).execute();
                                }
                            })
                            .show();
                }
            }
        });
        optioRadioGroup.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(RadioGroup group, int checkedId) {
                // Each option button gets its own id when it is created, so checkedId finds the
                // tapped button inside the group.
                RadioButton selectedOption = (RadioButton) group.findViewById(checkedId);
                if(selectedOption.isChecked()){
                    selected_ans = selectedOption.getText().toString();
                }
            }
        });
        // Overlay inside qaRL. Both tasks show it in onPreExecute and hide it first thing in
        // onPostExecute.
        loadingView = new LoadingView.Builder(this)
                .setProgressColorResource(R.color.colorAccent)
                .setBackgroundColorRes(R.color.colorPrimary)
                .setProgressStyle(LoadingView.ProgressStyle.CYCLIC)
                .attachTo(qaRL);
        // Only this first load checks connectivity; the update requests started from the dialogs
        // do not.
        if(Constants.isNetworkAvailable(this)){
            new FetchQuizIdsAsyncTask(QuizActivity.this).execute();
        }else{
            Constants.internetAlert(this);
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();
        if (id == android.R.id.home) {
            finish();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        finish();
    }

    class UpdateFetchQuizAsyncTask extends AsyncTask<Void,Void,String>{
        OkHttpClient client;

        public UpdateFetchQuizAsyncTask(Activity activity) {
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            loadingView.show();
        }

        @Override
        protected String doInBackground(Void... voids) {
            // Picks the id at index quizCounter, or "0" once the counter passes the end of the
            // list. Example: after the first load, quizCounter is 1 and the ids are ["7","9"], so
            // "9" is sent; when quizCounter reaches 2, "0" is sent.
            String prevQuizId = new String();
            if(quizCounter < quizIDArray.size()){
                prevQuizId = quizIDArray.get(quizCounter);
            }else{
                prevQuizId = "0";
            }
            // Limits the connection to TLS 1.2 and three AES-128-GCM suites. A server that offers
            // none of them fails the handshake, which surfaces as an exception and a null result.
            ConnectionSpec spec = new ConnectionSpec.Builder(ConnectionSpec.MODERN_TLS)
                    .tlsVersions(TlsVersion.TLS_1_2)
                    .cipherSuites(
                            CipherSuite.TLS_ECDHE_ECDSA_WITH_AES_128_GCM_SHA256,
                            CipherSuite.TLS_ECDHE_RSA_WITH_AES_128_GCM_SHA256,
                            CipherSuite.TLS_DHE_RSA_WITH_AES_128_GCM_SHA256)
                    .build();
            client = new OkHttpClient.Builder().connectionSpecs(Collections.singletonList(spec)).build();
            // Posts the result for the question on screen (its points_type, points and isAnsRight)
            // together with the user id, which is "0" if none is stored.
            RequestBody requestBody = new FormBody.Builder()
                    .add("id",pref.getString(Constants.USER_ID,"0"))
                    .add("points_type",points_type)
                    .add("points",points)
                    .add("isAnsRight",isAnsRight)
                    .add("quiz_id",prevQuizId)
                    .build();
            Request request = new Request.Builder()
                    .url(Constants.BASE_URL+"api/UpdateFetchQuiz.php")
                    .post(requestBody)
                    .build();
            // Any HTTP status comes back as body text to be parsed; only a thrown exception, such
            // as a network or TLS failure, gives null.
            try {
                Response response = client.newCall(request).execute();
                return response.body().string();
            } catch (Exception e) {
                e.printStackTrace();
                return null;
            }
        }

        @Override
        protected void onPostExecute(String response) {
            super.onPostExecute(response);
            loadingView.hide();
            // Clears the previous question before the new one is parsed, so its option buttons and
            // selected answer cannot leak into the next question.
            OptionArray.clear();
            System.out.println("Response "+response);
            if (response != null) {
                try {
                    quizCounter++;
                    optioRadioGroup.removeAllViews();
                    selected_ans = new String();
                    JSONObject jsonResponse = new JSONObject(response);
                    // Ids are appended to those already held, not used to replace them.
                    JSONArray quizIdArray = jsonResponse.getJSONArray("quiz_id");
                    for(int i=0; i<quizIdArray.length(); i++){
                        quizIDArray.add(quizIdArray.get(i).toString());
                    }

                    JSONObject jsonObject = jsonResponse.getJSONObject("question");
                    quiz_question_id = jsonObject.getString("quiz_question_id");
                    points_type = jsonObject.getString("points_type");
                    points = jsonObject.getString("points");
                    right_ans = jsonObject.getString("right_ans");
                    questionStr = jsonObject.getString("text_description");
                    question.setText(jsonObject.getString("text_description"));

                    // Maps points_type "1", "2" and "3" to a label. Any other value leaves
                    // pointDesc showing the previous question's text.
                    if(points_type.compareToIgnoreCase("1") == 0){
                        pointDesc.setText("Platinum: "+points);
                    }else if(points_type.compareToIgnoreCase("2") == 0){
                        pointDesc.setText("Gold: "+points);
                    }else if(points_type.compareToIgnoreCase("3") == 0){
                        pointDesc.setText("Silver: "+points);
                    }

                    JSONArray jsonArray = jsonResponse.getJSONArray("option");
                    for(int i=0; i<jsonArray.length(); i++) {
                        RadioButton rdbtn = new RadioButton(QuizActivity.this);
                        // A fresh id for each option: the group still holds the id checked for
                        // the last question, and an option with that id would ignore a tap.
                        rdbtn.setId(View.generateViewId());
                        rdbtn.setText(jsonArray.getString(i));
                        optioRadioGroup.addView(rdbtn);
                    }
                } catch (JSONException e) {
                    // A response without further questions means the quiz is over
                    submitQuizBtn.setVisibility(View.GONE);
                    // The ok button only closes the dialog. The activity stays open, with the
                    // submit button gone, until the user leaves it.
                    new AlertDialog.Builder(QuizActivity.this).setTitle("Quiz Completion")
                            .setMessage("Quiz is completed. Thank you for attempting quiz.")
                            .setCancelable(false)
                            .setPositiveButton("ok", new DialogInterface.OnClickListener() {
                                public void onClick(DialogInterface dialog, int which) {
                                }
                            })
                            .show();
                } catch (Exception e) {
                    e.printStackTrace();
                    FancyToast.makeText(QuizActivity.this, "Something went wrong. Please try again", Toast.LENGTH_LONG, FancyToast.INFO, false).show();
                }
            }else{
                FancyToast.makeText(QuizActivity.this, "Something went wrong. Please try again!", Toast.LENGTH_LONG, FancyToast.INFO, false).show();
            }
        }
    }

    class FetchQuizIdsAsyncTask extends AsyncTask<Void,Void,String>{
        OkHttpClient client;

        public FetchQuizIdsAsyncTask(Activity activity) {
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            loadingView.show();
        }

        @Override
        protected String doInBackground(Void... voids) {
            ConnectionSpec spec = new ConnectionSpec.Builder(ConnectionSpec.MODERN_TLS)
                    .tlsVersions(TlsVersion.TLS_1_2)
                    .cipherSuites(
                            CipherSuite.TLS_ECDHE_ECDSA_WITH_AES_128_GCM_SHA256,
                            CipherSuite.TLS_ECDHE_RSA_WITH_AES_128_GCM_SHA256,
                            CipherSuite.TLS_DHE_RSA_WITH_AES_128_GCM_SHA256)
                    .build();
            client = new OkHttpClient.Builder().connectionSpecs(Collections.singletonList(spec)).build();
            RequestBody requestBody = new FormBody.Builder()
                    .add("id", pref.getString(Constants.USER_ID,"0"))
                    .build();
            Request request = new Request.Builder()
                    .url(Constants.BASE_URL+"api/GetQuizIds.php")
                    .post(requestBody)
                    .build();
            try {
                Response response = client.newCall(request).execute();
                return response.body().string();
            } catch (Exception e) {
                e.printStackTrace();
                return null;
            }
        }

        @Override
        protected void onPostExecute(String response) {
            super.onPostExecute(response);
            loadingView.hide();
            // Starts the id list afresh, so this first load replaces anything held before.
            quizIDArray.clear();
            OptionArray.clear();
            System.out.println("Response "+response);
            if (response != null) {
                try {
                    // A first successful reply moves quizCounter from 0 to 1 before the ids are
                    // read.
                    quizCounter++;
                    JSONObject jsonResponse = new JSONObject(response);
                    JSONArray quizIdArray = jsonResponse.getJSONArray("quiz_id");
                    for(int i=0; i<quizIdArray.length(); i++){
                        quizIDArray.add(quizIdArray.get(i).toString());
                    }

                    JSONObject jsonObject = jsonResponse.getJSONObject("question");
                    quiz_question_id = jsonObject.getString("quiz_question_id");
                    points_type = jsonObject.getString("points_type");
                    points = jsonObject.getString("points");
                    right_ans = jsonObject.getString("right_ans");
                    questionStr = jsonObject.getString("text_description");
                    question.setText(jsonObject.getString("text_description"));

                    if(points_type.compareToIgnoreCase("1") == 0){
                        pointDesc.setText("Platinum: "+points);
                    }else if(points_type.compareToIgnoreCase("2") == 0){
                        pointDesc.setText("Gold: "+points);
                    }else if(points_type.compareToIgnoreCase("3") == 0){
                        pointDesc.setText("Silver: "+points);
                    }

                    JSONArray jsonArray = jsonResponse.getJSONArray("option");
                    for(int i=0; i<jsonArray.length(); i++) {
                        RadioButton rdbtn = new RadioButton(QuizActivity.this);
                        // Options get ids from 1000 upwards; with three options they are 1000,
                        // 1001 and 1002.
                        rdbtn.setId(i+1000);
                        rdbtn.setText(jsonArray.getString(i));
                        optioRadioGroup.addView(rdbtn);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                    FancyToast.makeText(QuizActivity.this, "Something went wrong. Please try again", Toast.LENGTH_LONG, FancyToast.INFO, false).show();
                }
            }else{
                FancyToast.makeText(QuizActivity.this, "Something went wrong. Please try again!", Toast.LENGTH_LONG, FancyToast.INFO, false).show();
            }
        }
    }


}
