/*
 * Lists alerts for the logged-in user, built from one server reply that holds plain notifications
 * and the players, teams and tournaments the user follows. Each onResume starts
 * FetchAlertsAsyncTask, which posts the stored user id over OkHttp on a background thread. Its
 * onPostExecute clears alertList, the list handed to AlertAdapter, and refills it in a fixed
 * order: notifications, then players, teams and tournaments. Every model gets a type code and a
 * clickable flag, and the row click handler uses them to open the matching detail screen with the
 * stored id, so notification rows never open anything.
 */
package com.lornevia.mindnotion.activity;

import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.DefaultItemAnimator;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.MenuItem;
import android.view.View;
import android.widget.RelativeLayout;

import com.rw.loadingdialog.LoadingView;
import com.lornevia.mindnotion.adapter.AlertAdapter;
import com.lornevia.mindnotion.constant.Constants;
import com.lornevia.mindnotion.model.AlertModel;
import com.lornevia.mindnotion.util.RecyclerTouchListener;
import com.shashank.sony.fancytoastlib.FancyToast;

import java.util.ArrayList;
import java.util.Collections;

import okhttp3.CipherSuite;
import okhttp3.ConnectionSpec;
import okhttp3.FormBody;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.TlsVersion;

import org.json.JSONArray;
import org.json.JSONObject;

public class AlertActivity extends AppCompatActivity {
    private SharedPreferences pref;
    private RecyclerView recyclerViewAlert;
    private AlertAdapter tAdapter;
    /**
     * Shared with tAdapter; it is cleared and refilled only in FetchAlertsAsyncTask.onPostExecute,
     * on the main thread.
     */
    private ArrayList<AlertModel> alertList = new ArrayList<AlertModel>();
    private LoadingView loadingView;
    private RelativeLayout aaRL;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_alert);

        pref = getSharedPreferences(Constants.PREFS_NAME, MODE_PRIVATE);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setDisplayShowHomeEnabled(true);
        getSupportActionBar().setTitle("Alerts");
        aaRL=(RelativeLayout)findViewById(R.id.aaRL);
        // The overlay is attached to the root layout aaRL and covers it while a fetch is running.
        loadingView = new LoadingView.Builder(this)
                .setProgressColorResource(R.color.colorAccent)
                .setBackgroundColorRes(R.color.colorPrimary)
                .setProgressStyle(LoadingView.ProgressStyle.CYCLIC)
                .attachTo(aaRL);


        recyclerViewAlert=(RecyclerView)findViewById(R.id.recyclerViewAlert);
        tAdapter=new AlertAdapter(alertList,this);
        LinearLayoutManager mLayoutManager = new LinearLayoutManager(getApplicationContext());
        recyclerViewAlert.setLayoutManager(mLayoutManager);
        recyclerViewAlert.setItemAnimator(new DefaultItemAnimator());
        recyclerViewAlert.setAdapter(tAdapter);

        recyclerViewAlert.addOnItemTouchListener(new RecyclerTouchListener(getApplicationContext(), recyclerViewAlert, new RecyclerTouchListener.ClickListener() {
            @Override
            public void onClick(final View view, int position) {

                // Type 2 = followed player, 3 = followed team, 4 = followed tournament
                AlertModel atm=alertList.get(position);
                // Only rows flagged "1" react to a tap; notification rows are built with "0", and
                // type "1" has no branch in any case.
                if(atm.getIsClickable().compareToIgnoreCase("1")==0){

                    if(atm.getType().compareToIgnoreCase("2")==0){
                        Intent intent=new Intent(AlertActivity.this,PlayerDetailsActivity.class);
                        intent.putExtra("player_id",atm.getId());
                        startActivity(intent);
                    }
                    else if(atm.getType().compareToIgnoreCase("3")==0){
                        Intent intent=new Intent(AlertActivity.this,TeamProfileActivity.class);
                        intent.putExtra("team_id",atm.getId());
                        startActivity(intent);
                    }
                    else if(atm.getType().compareToIgnoreCase("4")==0){
                        Intent intent=new Intent(AlertActivity.this,TournamentProfileActivity.class);
                        intent.putExtra("tournament_id",atm.getId());
                        startActivity(intent);
                    }

                }
            }

            @Override
            public void onLongClick(View view, int position) {

            }
        }));


    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if(item.getItemId() == android.R.id.home ){
            finish();
            return  true;
        }

        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        finish();
    }

    @Override
    protected void onResume() {
        super.onResume();

        // Fetching on every resume refreshes the alerts when the user comes back from a detail
        // screen.
        if(Constants.isNetworkAvailable(this)){
            new FetchAlertsAsyncTask(this).execute();
        }
        else{
            Constants.internetAlert(this);
        }

    }

    class FetchAlertsAsyncTask extends AsyncTask<Void, Void, String> {
        /**
         * A new client is built in each doInBackground call and used only by that task.
         */
        OkHttpClient client;
        /**
         * The activity argument is unused; the task reads the outer class's pref, loadingView,
         * alertList and tAdapter.
         */
        public FetchAlertsAsyncTask(Activity activity) {

        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();

            loadingView.show();
        }

        @Override
        protected String doInBackground(Void... params) {

            // Restrict the connection to TLS 1.2 with AES-GCM cipher suites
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


            // The form body carries only the user id, which is "0" when none is stored.
            FormBody formBody = new FormBody.Builder()

                    .add("id",pref.getString(Constants.USER_ID, "0"))
                    .build();
            Request request = new Request.Builder()
                    .url(Constants.BASE_URL+"api/GetNotification.php")
                    .post(formBody)
                    .build();

            try {
                // execute blocks until the reply arrives, which is why it runs here; the body text
                // is returned whatever the HTTP status, and any exception gives null.
                return client.newCall(request).execute().body().string();
            } catch (Exception e) {
                e.printStackTrace();
            }

            return null;

        }

        @Override
        protected void onPostExecute(String result) {
            super.onPostExecute(result);
            loadingView.hide();
            // Clearing before the result is checked means a failed fetch leaves an empty list
            // instead of the previous alerts.
            alertList.clear();
            tAdapter.notifyDataSetChanged();
            System.out.println("Response "+result);

            if (result != null) {
                try {
                    // All four arrays must be present: getJSONArray throws on a missing key, which
                    // skips every loop and shows the first toast.
                    JSONObject jObject = new JSONObject(result);
                    JSONArray jArray = jObject.getJSONArray("notification");

                    JSONArray jArray1 = jObject.getJSONArray("player");
                    JSONArray jArray2 = jObject.getJSONArray("team");
                    JSONArray jArray3 = jObject.getJSONArray("tournament");

                    // Notification rows get id "0", clickable "0" and type "1", so the click
                    // handler ignores them.
                    for (int i = 0; i < jArray.length(); i++) {
                        AlertModel abm = new AlertModel();

                        abm.setId("0");
                        abm.setIsClickable("0");
                        abm.setType("1");
                        abm.setTitle(jArray.getJSONObject(i).getString("title"));
                        // The description is read from the key "descrpition" exactly as written;
                        // getString throws if an object lacks it.
                        abm.setDescription(jArray.getJSONObject(i).getString("descrpition"));
                        abm.setLogoPath(jArray.getJSONObject(i).getString("image_path"));
                        alertList.add(abm);
                    }
                    for (int i = 0; i < jArray1.length(); i++) {
                        AlertModel abm = new AlertModel();

                        abm.setId(jArray1.getJSONObject(i).getString("player_id"));
                        abm.setIsClickable("1");
                        abm.setType("2");
                        // Player titles join the first and last name with a space, while team and
                        // tournament rows use their own title field.
                        abm.setTitle(jArray1.getJSONObject(i).getString("first_name")+" "+jArray1.getJSONObject(i).getString("last_name"));
                        abm.setDescription("Followed Player");
                        abm.setLogoPath(jArray1.getJSONObject(i).getString("image_path"));
                        alertList.add(abm);
                    }
                    for (int i = 0; i < jArray2.length(); i++) {
                        AlertModel abm = new AlertModel();

                        abm.setId(jArray2.getJSONObject(i).getString("team_id"));
                        abm.setIsClickable("1");
                        abm.setType("3");
                        abm.setTitle(jArray2.getJSONObject(i).getString("title"));
                        abm.setDescription("Followed Team");
                        abm.setLogoPath(jArray2.getJSONObject(i).getString("image_path"));
                        alertList.add(abm);
                    }
                    for (int i = 0; i < jArray3.length(); i++) {
                        AlertModel abm = new AlertModel();

                        abm.setId(jArray3.getJSONObject(i).getString("tournament_id"));
                        abm.setIsClickable("1");
                        abm.setType("4");
                        abm.setTitle(jArray3.getJSONObject(i).getString("title"));
                        abm.setDescription("Followed Tournament");
                        abm.setLogoPath(jArray3.getJSONObject(i).getString("image_path"));
                        alertList.add(abm);
                    }



                    // One notify after all four loops shows the rows in the order they were added;
                    // for example, 2 notifications, 1 player and 3 teams fill positions 0–1, 2 and
                    // 3–5.
                    tAdapter.notifyDataSetChanged();




                } catch (Exception e) {
                    e.printStackTrace();

                    FancyToast.makeText(AlertActivity.this,"Something went wrong. Please try again",FancyToast.LENGTH_LONG,FancyToast.INFO,false).show();
                }

            } else {
                FancyToast.makeText(AlertActivity.this,"Something went wrong. Please try again!",FancyToast.LENGTH_LONG,FancyToast.INFO,false).show();
            }
        }
    }

}
