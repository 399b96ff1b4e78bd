/*
 * Shows the current user's teams in a two-column grid and hands the chosen team back to the
 * calling screen. On every resume, FetchTeamsAsyncTask POSTs the stored user id to the server,
 * reads a gzip-compressed JSON array, and refills the list that the adapter shares. Tapping a team
 * records its name, id and logo, then opens a dialog that starts either MakeTeamActivity or
 * LatestTeamDetailsActivity with request code 1. When that child returns, onActivityResult
 * finishes this screen with the recorded team. Back and Up instead finish with empty values and id
 * "0".
 */
package com.lornevia.mindnotion.activity;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Resources;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v7.app.AlertDialog;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.DefaultItemAnimator;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.TypedValue;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.RelativeLayout;

import com.rw.loadingdialog.LoadingView;
import com.lornevia.mindnotion.R;
import com.lornevia.mindnotion.adapter.TeamAdapter;
import com.lornevia.mindnotion.constant.Constants;
import com.lornevia.mindnotion.model.AddTeamModel;
import com.lornevia.mindnotion.util.GridSpacingItemDecoration;
import com.lornevia.mindnotion.util.RecyclerTouchListener;
import com.shashank.sony.fancytoastlib.FancyToast;

import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.io.OutputStreamWriter;
import java.net.URL;
import java.security.SecureRandom;
import java.util.ArrayList;
import java.util.List;
import java.util.zip.GZIPInputStream;

import javax.net.ssl.HttpsURLConnection;
import javax.net.ssl.SSLContext;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Callers always receive result code 1 with the extras teamName, teamID and teamLogo, whether a
 * team was chosen or not.
 */
public class SelectMyTeamActivity extends AppCompatActivity {

    /**
     * The adapter holds this same list instance, so the task changes it in place and then calls
     * notifyDataSetChanged rather than giving the adapter a new list.
     */
    private List<AddTeamModel> teamList = new ArrayList<>();
    private TeamAdapter tAdapter;
    private RecyclerView recyclerViewMyTeam;
    private AlertDialog.Builder builder;
    private SharedPreferences pref;
    private LoadingView loadingView;

    private RelativeLayout smtaRL;

    /**
     * These hold the team last tapped in the grid; onActivityResult sends them back, so they must
     * be set before a child activity starts.
     */
    private String teamName = new String();
    private String teamID = new String();
    private String teamLogo = new String();
    private AlertDialog dialog = null;



    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_select_my_team);
        // The fetch task reads the user id from these preferences.
        pref = getSharedPreferences(Constants.PREFS_NAME, Context.MODE_PRIVATE);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setDisplayShowHomeEnabled(true);
        getSupportActionBar().setTitle("Select My Team");
        smtaRL = findViewById(R.id.smtaRL);
        builder = new AlertDialog.Builder(this);
        recyclerViewMyTeam = findViewById(R.id.recyclerViewSelectTeam);
        tAdapter = new TeamAdapter(teamList, this);
        // The span count of 2 here must match the 2 given to GridSpacingItemDecoration, or the
        // spacing is computed for the wrong number of columns.
        RecyclerView.LayoutManager mLayoutManager = new GridLayoutManager(this, 2);
        recyclerViewMyTeam.setLayoutManager(mLayoutManager);
        // dpToPx(10) turns the 10 dp gap into pixels for the current screen density.
        recyclerViewMyTeam.addItemDecoration(new GridSpacingItemDecoration(2, dpToPx(10), true));
        recyclerViewMyTeam.setItemAnimator(new DefaultItemAnimator());
        recyclerViewMyTeam.setAdapter(tAdapter);
        recyclerViewMyTeam.addOnItemTouchListener(new RecyclerTouchListener(getApplicationContext(), recyclerViewMyTeam, new RecyclerTouchListener.ClickListener() {
            @Override
            public void onClick(View view, int position) {
                // Position indexes teamList directly, which works because the adapter shows that
                // same list in the same order.
                AddTeamModel atm = teamList.get(position);
                System.out.println("Team id " + atm.getTeam_id());
                System.out.println("owner  " + atm.getOwner_id());
                teamName = atm.getTitle();
                teamID = atm.getTeam_id();
                teamLogo = atm.getLogoPath();

                // The inflated dialog offers two buttons, one for a new team and one for the
                // latest team; each starts its screen for a result.
                View pView = getLayoutInflater().inflate(R.layout.new_latest_team_dialog_box, null);
                Button newTeamBtn = (Button) pView.findViewById(R.id.newTeamBtn);
                newTeamBtn.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        Intent in = new Intent(SelectMyTeamActivity.this, MakeTeamActivity.class);
                        in.putExtra("teamID", atm.getTeam_id());
                        in.putExtra("returnCode", 1);
                        // Request code 1 is what onActivityResult checks before it returns the
                        // tapped team.
                        startActivityForResult(in, 1);
                    }
                });
                Button latestTeamBtn = (Button) pView.findViewById(R.id.latestTeamBtn);
                latestTeamBtn.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        Intent in = new Intent(SelectMyTeamActivity.this, LatestTeamDetailsActivity.class);
                        in.putExtra("teamID", atm.getTeam_id());
                        in.putExtra("returnCode", 1);
                        startActivityForResult(in, 1);
                    }
                });
                AlertDialog.Builder builders = new AlertDialog.Builder(SelectMyTeamActivity.this);
                builders.setView(pView);
                builders.setCancelable(true);
                dialog = builders.create();
                // The transparent window background lets the dialog layout's own shape show
                // without the default dialog frame.
                dialog.getWindow().setBackgroundDrawableResource(android.R.color.transparent);
                dialog.show();


            }

            @Override
            public void onLongClick(View view, int position) {

            }
        }));
        // The loading overlay is attached to smtaRL. The fetch task shows it before the request
        // and hides it once the result arrives.
        loadingView = new LoadingView.Builder(SelectMyTeamActivity.this)
                .setProgressColorResource(R.color.colorAccent)
                .setBackgroundColorRes(R.color.colorPrimary)
                .setProgressStyle(LoadingView.ProgressStyle.CYCLIC)
                .attachTo(smtaRL);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Either child activity returns here with request code 1. resultCode and data are ignored,
        // and the team stored at tap time is sent back.
        if (requestCode == 1) {

            Intent i = new Intent();
            i.putExtra("teamName", teamName);
            i.putExtra("teamID", teamID);
            i.putExtra("teamLogo", teamLogo);
            setResult(1, i);
            finish();

        }
    }

    /**
     * Scales dp by the display density and rounds, e.g. 10 dp at density 2.0 gives 20 px and at
     * 1.5 gives 15 px.
     */
    private int dpToPx(int dp) {
        Resources r = getResources();
        return Math.round(TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dp, r.getDisplayMetrics()));
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // The Up button returns the same empty team values as onBackPressed, so both exits look
        // alike to the caller.
        if (item.getItemId() == android.R.id.home) {
            Intent in = new Intent();
            in.putExtra("teamName", "");
            in.putExtra("teamID", "0");
            in.putExtra("teamLogo", "");
            setResult(1, in);
            finish();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onBackPressed() {
        // The result must be set before the activity finishes, so finish() is called here instead of super
        Intent in = new Intent();
        in.putExtra("teamName", "");
        in.putExtra("teamID", "0");
        in.putExtra("teamLogo", "");
        setResult(1, in);
        finish();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // The list is fetched again on every resume, including after returning from a child
        // screen. Without a network, only the alert is shown and the list keeps its previous
        // contents.
        if (Constants.isNetworkAvailable(this)) {
            new FetchTeamsAsyncTask(this).execute();
        } else {
            Constants.internetAlert(SelectMyTeamActivity.this);
        }
    }

    /**
     * Runs the team request off the main thread. doInBackground returns the raw response text, or
     * null on any failure, and onPostExecute parses it on the main thread.
     */
    class FetchTeamsAsyncTask extends AsyncTask<Void, Void, String> {

        public FetchTeamsAsyncTask(Activity activity) {
        }


        @Override
        protected void onPreExecute() {
            super.onPreExecute();

            loadingView.show();
        }

        @Override
        protected String doInBackground(Void... strings) {
            try {
                // The endpoint is taken from Constants.BASE_URL and called with POST, the form
                // body carrying the user id.
                HttpsURLConnection myConnection =
                        (HttpsURLConnection) new URL(Constants.BASE_URL + "api/GetOwnershipTeam.php").openConnection();
                // Passing null key and trust managers to init makes the TLS context use the
                // platform defaults.
                SSLContext sc = SSLContext.getInstance("TLS");
                sc.init(null, null, new java.security.SecureRandom());
                myConnection.setSSLSocketFactory(sc.getSocketFactory());

                // gzip is requested because the response stream below is always read through a
                // GZIPInputStream.
                myConnection.setRequestProperty("Accept-Encoding", "gzip");
                myConnection.setRequestProperty("Pragma", "no-cache");
                myConnection.setRequestProperty("Cache-Control", "no-cache");
                myConnection.setRequestProperty("Expires", "-1");

                myConnection.setReadTimeout(Constants.timeOut);
                myConnection.setConnectTimeout(Constants.timeOut);
                myConnection.setRequestMethod("POST");
                myConnection.setDoInput(true);
                myConnection.setDoOutput(true);

                // The body is form-encoded, e.g. a stored id of 42 gives "id=42"; if no id is
                // stored, "id=0" is sent.
                Uri.Builder builder = new Uri.Builder()
                        .appendQueryParameter("id", pref.getString(Constants.USER_ID, "0"));
                String query = builder.build().getEncodedQuery();


                OutputStream os = myConnection.getOutputStream();
                BufferedWriter writer = new BufferedWriter(
                        new OutputStreamWriter(os, "UTF-8"));
                writer.write(query);
                writer.flush();
                writer.close();
                os.close();
                myConnection.connect();

                int responseCode = myConnection.getResponseCode();
                System.out.println("responseCode " + responseCode);
                // Any status other than 200 returns null, which onPostExecute reports as an error
                // toast.
                if (responseCode == HttpsURLConnection.HTTP_OK) {

                    InputStream responseBody = myConnection.getInputStream();

                    // The stream is always decompressed. A body that is not gzip makes this
                    // constructor throw, and the catch then yields null.
                    InputStream responseBodyCoded = new GZIPInputStream(responseBody);

                    BufferedReader responseBodyReader =
                            new BufferedReader(new InputStreamReader(responseBodyCoded));
                    String line = "";
                    String response = "";
                    while ((line = responseBodyReader.readLine()) != null) {
                        // Lines are joined without separators, which does not matter for JSON.
                        response = response + line;
                    }
                    System.out.println("##response " + response);
                    return response;
                } else {
                    return null;
                }

            } catch (Exception e) {
                System.out.println("Exception " + e.toString());
            }
            // Reached only after an exception, which the catch prints before falling through.
            return null;
        }

        @Override
        protected void onPostExecute(String s) {
            super.onPostExecute(s);
            // The list is emptied before the result is checked. A failed or empty fetch therefore
            // leaves the list empty.
            teamList.clear();
            tAdapter.notifyDataSetChanged();
            loadingView.hide();
            // A null result covers network errors, timeouts, non-200 statuses and decompression
            // failures alike.
            if (s != null) {
                try {
                    JSONArray jsonArray = new JSONArray(s);
                    // An empty array "[]" leaves the already-cleared grid empty and shows "No Data
                    // Found".
                    if (jsonArray.length() > 0) {
                        for (int i = 0; i < jsonArray.length(); i++) {
                            AddTeamModel addTeamModel = new AddTeamModel();
                            JSONObject jsonObject = jsonArray.getJSONObject(i);
                            // Every element must contain title, image_path, team_id and owner_id;
                            // getString throws when one is missing, which jumps to the catch
                            // below.
                            String title = jsonObject.getString("title");
                            String image_path = jsonObject.getString("image_path");
                            addTeamModel.setTitle(title);
                            addTeamModel.setLogoPath(image_path);
                            addTeamModel.setTeam_id(jsonObject.getString("team_id"));
                            addTeamModel.setOwner_id(jsonObject.getString("owner_id"));
                            teamList.add(addTeamModel);
                        }
                        tAdapter.notifyDataSetChanged();
                    } else {
                        FancyToast.makeText(SelectMyTeamActivity.this, "No Data Found", FancyToast.LENGTH_LONG, FancyToast.INFO, false).show();
                    }
                } catch (Exception e) {
                    // Reached when the text is not a JSON array or an element lacks a required
                    // key.
                    FancyToast.makeText(SelectMyTeamActivity.this, "Something went wrong. Please try again", FancyToast.LENGTH_LONG, FancyToast.INFO, false).show();
                }
            } else {
                // The trailing "!" is what separates this toast (no response at all) from the
                // parse-error toast above.
                FancyToast.makeText(SelectMyTeamActivity.this, "Something went wrong. Please try again!", FancyToast.LENGTH_LONG, FancyToast.INFO, false).show();
            }
        }
    }


}
