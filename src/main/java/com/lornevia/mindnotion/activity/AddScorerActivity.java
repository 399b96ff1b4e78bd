/*
 * Shows the scorers of one match, named by the matchId and tournamentID intent extras, and lets
 * the user remove a scorer or open another screen to add more. Each onResume runs
 * MatchScorerAsyncTask, which posts the match id and the stored user id through getMatchScorers on
 * a background thread. Its onPostExecute then rebuilds scorerList, the list shared with the
 * RecyclerView adapter, and switches between the list and a no-data panel. Tapping a row opens a
 * popup whose delete item, after a confirmation dialog, runs DeleteScorerFromMatchByIdTask; when
 * that task gets a reply, it starts the load task again so the list reflects the deletion. Both
 * tasks show and hide the same loadingView overlay.
 */
package com.lornevia.mindnotion.activity;

import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.design.widget.FloatingActionButton;
import android.support.v7.app.AlertDialog;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.DefaultItemAnimator;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.PopupMenu;
import android.support.v7.widget.RecyclerView;
import android.view.Gravity;
import android.view.MenuItem;
import android.view.View;
import android.widget.RelativeLayout;

import com.rw.loadingdialog.LoadingView;
import com.lornevia.mindnotion.adapter.TeamPlayerAdapter;
import com.lornevia.mindnotion.constant.Constants;
import com.lornevia.mindnotion.model.TeamPlayerModel;
import com.lornevia.mindnotion.util.RecyclerTouchListener;
import com.shashank.sony.fancytoastlib.FancyToast;

import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.io.OutputStreamWriter;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;
import java.util.List;
import java.util.zip.GZIPInputStream;

import javax.net.ssl.HttpsURLConnection;
import javax.net.ssl.SSLContext;

import org.json.JSONArray;
import org.json.JSONObject;

public class AddScorerActivity extends AppCompatActivity {

    /**
     * Read from the launching intent in onCreate and sent unchanged in each request and to
     * SearchAndAddScorerActivity; getStringExtra yields null when the extra is absent.
     */
    private String matchId,tournamentID;
    private SharedPreferences pref;
    private RecyclerView recyclerViewScorer;
    /**
     * The same instance is handed to tAdapter in onCreate, so the tasks clear and refill this list
     * and then notify the adapter instead of giving it a new list.
     */
    private List<TeamPlayerModel> scorerList = new ArrayList<>();
    private TeamPlayerAdapter tAdapter;
    private FloatingActionButton addScorerFAB;
    private LoadingView loadingView;
    private RelativeLayout asaRL,nodatafoundRL;
    private String teamId=new String();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_add_scorer);

        // These preferences supply the current user's id under Constants.USER_ID, read with a
        // default of "0" both for the owner check in the popup and as the id parameter of every
        // request.
        pref = getSharedPreferences(Constants.PREFS_NAME, MODE_PRIVATE);
        Intent intent=getIntent();
        matchId=intent.getStringExtra("matchId");
        tournamentID=intent.getStringExtra("tournamentID");
        // The up arrow enabled here is handled in onOptionsItemSelected, which finishes the
        // activity.
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setDisplayShowHomeEnabled(true);
        getSupportActionBar().setTitle("Scorers Details");
        addScorerFAB=(FloatingActionButton)findViewById(R.id.addScorerFAB);
        asaRL=(RelativeLayout)findViewById(R.id.asaRL);
        nodatafoundRL=(RelativeLayout)findViewById(R.id.nodatafoundRL);
        // Kept hidden until a load returns an empty array.
        nodatafoundRL.setVisibility(View.GONE);
        // The overlay is attached to the root layout asaRL; each task shows it in onPreExecute and
        // hides it in onPostExecute.
        loadingView = new LoadingView.Builder(this)
                .setProgressColorResource(R.color.colorAccent)
                .setBackgroundColorRes(R.color.colorPrimary)
                .setProgressStyle(LoadingView.ProgressStyle.CYCLIC)
                .attachTo(asaRL);

        recyclerViewScorer=(RecyclerView)findViewById(R.id.recyclerViewScorer);
        tAdapter=new TeamPlayerAdapter(scorerList,this);
        LinearLayoutManager mLayoutManager = new LinearLayoutManager(getApplicationContext());
        recyclerViewScorer.setLayoutManager(mLayoutManager);
        recyclerViewScorer.setItemAnimator(new DefaultItemAnimator());
        recyclerViewScorer.setAdapter(tAdapter);

        // RecyclerTouchListener turns touches on the list into row positions; only onClick does
        // anything, and long presses are ignored.
        recyclerViewScorer.addOnItemTouchListener(new RecyclerTouchListener(getApplicationContext(), recyclerViewScorer, new RecyclerTouchListener.ClickListener() {
            @Override
            public void onClick(final View view, int position) {

                // position indexes scorerList, the same list handed to the adapter, so both must
                // hold the same rows when a tap arrives.
                final TeamPlayerModel atm=scorerList.get(position);
                System.out.println("scorer id  "+atm.getUserID());

                // The popup is anchored to the tapped row's view, and Gravity.END aligns it with
                // that row's end edge.
                PopupMenu popup = new PopupMenu(AddScorerActivity.this, view);

                popup.inflate(R.menu.scorer_menu);
                popup.setGravity(Gravity.END);
                popup.setOnMenuItemClickListener(new PopupMenu.OnMenuItemClickListener() {
                    public boolean onMenuItemClick(MenuItem item) {
                        switch (item.getItemId()) {
                            case R.id.deleteScorer:

                                // The logged-in user owns the match and cannot remove themselves
                                if(atm.getUserID().compareToIgnoreCase(pref.getString(Constants.USER_ID,"0"))==0){
                                    FancyToast.makeText(AddScorerActivity.this,"Match owner cannot be deleted",FancyToast.LENGTH_LONG,FancyToast.INFO,false).show();
                                }
                                else{

                                    // The delete task only runs after a Yes here; the dialog is
                                    // cancelable, so tapping outside it or pressing back has the
                                    // same effect as No.
                                    AlertDialog.Builder alertDialog = new AlertDialog.Builder(AddScorerActivity.this);
                                    alertDialog.setMessage("Are you sure you want to delete?");
                                    alertDialog.setCancelable(true);
                                    alertDialog.setPositiveButton("Yes", new DialogInterface.OnClickListener() {
                                        @Override
                                        public void onClick(DialogInterface dialog, int which) {
                                            dialog.cancel();

                                            // The connection is checked when Yes is pressed;
                                            // without one an alert is shown, no request is sent
                                            // and the row stays in the list.
                                            if(Constants.isNetworkAvailable(AddScorerActivity.this)){
                                                new DeleteScorerFromMatchByIdTask(AddScorerActivity.this,atm.getUserID()).execute();
                                            }
                                            else{
                                                Constants.internetAlert(AddScorerActivity.this);
                                            }



                                        }
                                    });
                                    alertDialog.setNegativeButton("No", new DialogInterface.OnClickListener() {
                                        @Override
                                        public void onClick(DialogInterface dialog, int which) {
                                            dialog.cancel();
                                        }
                                    });

                                    alertDialog.create().show();

                                }

                                // The delete item counts as handled whichever branch ran; any
                                // other menu id returns false, so the click is reported as not
                                // consumed.
                                return true;
                            default:
                                return false;
                        }
                    }
                });
                popup.show();
            }

            @Override
            public void onLongClick(View view, int position) {

            }
        }));

        addScorerFAB.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // Adding scorers happens in the other activity; when the user comes back, onResume
                // here reloads the list, so no result callback is needed.
                Intent intent=new Intent(AddScorerActivity.this,SearchAndAddScorerActivity.class);
                intent.putExtra("matchId",matchId);
                intent.putExtra("tournamentID",tournamentID);
                startActivity(intent);
            }
        });



    }


    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // android.R.id.home is the up arrow enabled in onCreate; finishing simply returns to
        // whatever screen lies below in the back stack.
        if(item.getItemId() == android.R.id.home ){
            finish();
            return  true;
        }

        return super.onOptionsItemSelected(item);
    }


    @Override
    protected void onResume() {
        super.onResume();

        // Loading on every resume, not only in onCreate, refreshes the list after returning from
        // the add-scorer screen or after a network alert.
        if(Constants.isNetworkAvailable(this)){
            new MatchScorerAsyncTask(this).execute();
        }
        else{
            Constants.internetAlert(this);
        }

    }

    /**
     * Performs a blocking HTTPS POST, so it must run off the main thread, as it does from
     * MatchScorerAsyncTask.doInBackground. It returns the decompressed body text on HTTP 200, and
     * null for any other status or any exception; onPostExecute turns null into an error toast.
     */
    public String getMatchScorers() {


        String result = null;
        try {
            URL url = new URL(Constants.BASE_URL+"api/GetMatchScorer.php");

            HttpsURLConnection conn = (HttpsURLConnection) url.openConnection();

            // Passing null key and trust managers to init makes the SSLContext use the platform's
            // default managers.
            SSLContext sc;
            sc = SSLContext.getInstance("TLS");
            sc.init(null, null, new java.security.SecureRandom());

            conn.setSSLSocketFactory(sc.getSocketFactory());

            // Setting Accept-Encoding by hand pairs with the GZIPInputStream used below to decode
            // the reply; the three no-cache headers ask caches along the way not to return a
            // stored list.
            conn.setRequestProperty("Accept-Encoding", "gzip");
            conn.setRequestProperty("Pragma", "no-cache");
            conn.setRequestProperty("Cache-Control", "no-cache");
            conn.setRequestProperty("Expires", "-1");
            conn.setReadTimeout(Constants.timeOut);
            conn.setConnectTimeout(Constants.timeOut);
            conn.setRequestMethod("POST");
            conn.setDoInput(true);
            conn.setDoOutput(true);
            // Parameters are form-encoded and written as the POST body, not added to the URL; for
            // example, match_id 12 and id 5 become "match_id=12&id=5".
            Uri.Builder builder = new Uri.Builder()

                    .appendQueryParameter("match_id", matchId)
                    .appendQueryParameter("id", pref.getString(Constants.USER_ID, "0"));


            String query = builder.build().getEncodedQuery();

            // The whole body must be written and the stream closed before getResponseCode reads
            // the reply; getOutputStream has already opened the connection, so the connect call
            // after it changes nothing.
            OutputStream os = conn.getOutputStream();
            BufferedWriter writer = new BufferedWriter(
                    new OutputStreamWriter(os, "UTF-8"));
            writer.write(query);
            writer.flush();
            writer.close();
            os.close();
            conn.connect();

            int responseCode = conn.getResponseCode();
            System.out.println("responseCode "+responseCode);
            if (responseCode == HttpURLConnection.HTTP_OK) {

                // The server replies gzip-compressed
                String line;
                StringBuilder sb = new StringBuilder();
                InputStream inputStream = conn.getInputStream();
                GZIPInputStream gzipInputStream = new GZIPInputStream(inputStream);
                BufferedReader br = new BufferedReader(new InputStreamReader(gzipInputStream));
                // readLine drops line breaks, so a reply spread over several lines is joined into
                // one string before it is parsed as JSON.
                while ((line=br.readLine()) != null) {
                    sb.append(line);
                }
                String Response = sb.toString();
                System.out.println("##response "+Response);
                result = Response;
            } else {
                result = null;

            }
        } catch (Exception e) {
            System.out.println("Exception " + e.toString());
            result = null;
        }

        return result;

    }


    /**
     * Loads the scorer list and rebuilds scorerList on the main thread. The constructor argument is
     * unused; the task reads the outer activity's fields.
     */
    class MatchScorerAsyncTask extends AsyncTask<Void, Void, String> {


        public MatchScorerAsyncTask(AddScorerActivity aScorer) {

        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();

            // onPreExecute runs on the main thread before doInBackground starts, so the overlay is
            // visible for the whole request.
            loadingView.show();
        }

        @Override
        protected String doInBackground(Void... params) {


            // The string, or null, is delivered to onPostExecute on the main thread, where the
            // views may be touched.
            return getMatchScorers();
        }

        @Override
        protected void onPostExecute(String result) {
            super.onPostExecute(result);
            loadingView.hide();
            // The old rows are dropped before the result is checked, so a failed load leaves no
            // stale scorers in scorerList or on screen.
            scorerList.clear();
            tAdapter.notifyDataSetChanged();
            if (result != null) {
                try {
                    // The reply is parsed as a bare array of scorer objects; a JSON object or
                    // malformed text throws and ends in the first toast.
                    JSONArray response = new JSONArray(result);
                    // An empty array swaps the list for the no-data panel: "[]" makes
                    // nodatafoundRL visible and hides recyclerViewScorer.
                    if(response.length()==0){
                        nodatafoundRL.setVisibility(View.VISIBLE);
                        recyclerViewScorer.setVisibility(View.GONE);
                    }
                    else{
                        nodatafoundRL.setVisibility(View.GONE);
                        recyclerViewScorer.setVisibility(View.VISIBLE);
                        // getString throws when a key is missing, so one incomplete object stops
                        // the loop and jumps to the catch branch's toast.
                        for (int i = 0; i < response.length(); i++) {
                            TeamPlayerModel model = new TeamPlayerModel();
                            JSONObject object = response.getJSONObject(i);
                            model.setUserID(object.getString("user_profile_id"));
                            model.setTelephone(object.getString("telephone"));
                            // The display name joins the first and last name with a single space.
                            model.setName(object.getString("first_name")+" "+object.getString("last_name"));
                            model.setImagePath(object.getString("image_path"));
                            model.setIsPhoneVerfied(object.getString("phone_verified"));
                            scorerList.add(model);
                        }
                        // A single notify after the loop redraws all the new rows in one pass.
                        tAdapter.notifyDataSetChanged();
                    }



                } catch (Exception e) {

                    FancyToast.makeText(AddScorerActivity.this,"Something went wrong. Please try again",FancyToast.LENGTH_LONG,FancyToast.INFO,false).show();
                }

            } else {
                FancyToast.makeText(AddScorerActivity.this,"Something went wrong. Please try again!",FancyToast.LENGTH_LONG,FancyToast.INFO,false).show();
            }
        }
    }

    /**
     * Removes one scorer from the match by posting player_id together with the match id and the
     * user id, then reloads the list if the reply parses.
     */
    class DeleteScorerFromMatchByIdTask extends AsyncTask<Void, Void, String> {

        /**
         * User id of the row chosen in the popup, fixed when the task is built.
         */
        String playerId;
        public DeleteScorerFromMatchByIdTask(AddScorerActivity aScorer,String playerId) {
            this.playerId=playerId;
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();

            loadingView.show();
        }

        /**
         * Uses the same request steps as getMatchScorers against the delete endpoint: the
         * gzip-decoded body on HTTP 200, null on any other status or any exception.
         */
        @Override
        protected String doInBackground(Void... params) {

            String result = null;
            try {
                URL url = new URL(Constants.BASE_URL+"api/DeleteScorerFromMatch.php");

                HttpsURLConnection conn = (HttpsURLConnection) url.openConnection();

                SSLContext sc;
                sc = SSLContext.getInstance("TLS");
                sc.init(null, null, new java.security.SecureRandom());

                conn.setSSLSocketFactory(sc.getSocketFactory());

                conn.setRequestProperty("Accept-Encoding", "gzip");
                conn.setRequestProperty("Pragma", "no-cache");
                conn.setRequestProperty("Cache-Control", "no-cache");
                conn.setRequestProperty("Expires", "-1");
                conn.setReadTimeout(Constants.timeOut);
                conn.setConnectTimeout(Constants.timeOut);
                conn.setRequestMethod("POST");
                conn.setDoInput(true);
                conn.setDoOutput(true);
                Uri.Builder builder = new Uri.Builder()
                        .appendQueryParameter("player_id", playerId)
                        .appendQueryParameter("match_id", matchId)
                        .appendQueryParameter("id", pref.getString(Constants.USER_ID, "0"));


                String query = builder.build().getEncodedQuery();

                OutputStream os = conn.getOutputStream();
                BufferedWriter writer = new BufferedWriter(
                        new OutputStreamWriter(os, "UTF-8"));
                writer.write(query);
                writer.flush();
                writer.close();
                os.close();
                conn.connect();

                int responseCode = conn.getResponseCode();
                System.out.println("responseCode "+responseCode);
                if (responseCode == HttpURLConnection.HTTP_OK) {

                    String line;
                    StringBuilder sb = new StringBuilder();
                    InputStream inputStream = conn.getInputStream();
                    GZIPInputStream gzipInputStream = new GZIPInputStream(inputStream);
                    BufferedReader br = new BufferedReader(new InputStreamReader(gzipInputStream));
                    while ((line=br.readLine()) != null) {
                        sb.append(line);
                    }
                    String Response = sb.toString();
                    System.out.println("##response "+Response);
                    result = Response;
                } else {
                    result = null;

                }
            } catch (Exception e) {
                System.out.println("Exception " + e.toString());
                result = null;
            }




            return result;
        }

        @Override
        protected void onPostExecute(String result) {
            super.onPostExecute(result);
            loadingView.hide();
            if (result != null) {
                try {
                    // The reply must be a JSON object with a "msg" string, which is shown as a
                    // success toast; a non-object reply or a missing msg falls to the catch branch
                    // and no reload happens.
                    JSONObject object = new JSONObject(result);
                    FancyToast.makeText(AddScorerActivity.this,object.getString("msg"),FancyToast.LENGTH_LONG,FancyToast.SUCCESS,false).show();

                    // The reload refills scorerList and notifies the adapter; without it the rows
                    // stay as they are.
                    if(Constants.isNetworkAvailable(AddScorerActivity.this)){
                        scorerList.clear();
                        new MatchScorerAsyncTask(AddScorerActivity.this).execute();
                    }
                    else{
                        Constants.internetAlert(AddScorerActivity.this);
                    }


                } catch (Exception e) {

                    FancyToast.makeText(AddScorerActivity.this,"Something went wrong. Please try again",FancyToast.LENGTH_LONG,FancyToast.INFO,false).show();
                }

            } else {
                FancyToast.makeText(AddScorerActivity.this,"Something went wrong. Please try again!",FancyToast.LENGTH_LONG,FancyToast.INFO,false).show();
            }
        }
    }

}
