/*
 * Lets the signed-in user search players by keyword and choose one as scorer for the match and
 * tournament passed in the launching intent. Tapping the search icon runs SearchPlayerAsyncTask,
 * which posts the keyword and stored user id, turns the JSON array it gets back into playerList
 * and refreshes the adapter. Tapping a row opens a dialog that asks for the last three digits of
 * that player's phone number. A correct entry runs AddScorerAsyncTask, which posts the player,
 * match and tournament ids, shows the server's message and closes the screen. Both tasks share
 * loadingView, pref and playerList with the activity, and they reach these through the enclosing
 * instance.
 */
package com.lornevia.mindnotion.activity;

import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.support.v7.app.AlertDialog;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.DefaultItemAnimator;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.rw.loadingdialog.LoadingView;
import com.lornevia.mindnotion.adapter.TeamSearchPlayerAdapter;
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
import java.net.URL;
import java.security.SecureRandom;
import java.util.ArrayList;
import java.util.List;
import java.util.zip.GZIPInputStream;

import javax.net.ssl.HttpsURLConnection;
import javax.net.ssl.SSLContext;

import org.json.JSONArray;
import org.json.JSONObject;

public class SearchAndAddScorerActivity extends AppCompatActivity {
    /**
     * The adapter, the row-tap handler and the search task all hold this one list instance, so it
     * is changed in place with clear and add, never reassigned; a tapped position indexes straight
     * into it.
     */
    private List<TeamPlayerModel> playerList = new ArrayList<>();
    private RecyclerView recyclerViewScorer;
    private TeamSearchPlayerAdapter tAdapter;
    private EditText keywordET;
    private ImageView searchTeam;
    private String teamId = new String();
    /**
     * Read from the launching intent's extras in onCreate and sent only by AddScorerAsyncTask as
     * match_id and tournament_id.
     */
    private String tournamentID, matchId;
    /**
     * Shown in onPreExecute and hidden in onPostExecute of both tasks, so it covers the screen for
     * the whole request.
     */
    private LoadingView loadingView;
    private RelativeLayout sapsRL;
    /**
     * Starts hidden and is shown only when a search returns an empty array; the list is hidden at
     * the same time.
     */
    private RelativeLayout nodatafoundRL;
    /**
     * Holds the user id under Constants.USER_ID, which both requests send as "id", falling back to
     * "0" when it is absent.
     */
    private SharedPreferences pref;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_search_and_add_scorer);
        // Must be assigned before either task can start, because both read it while building their
        // request bodies.
        pref = getSharedPreferences(Constants.PREFS_NAME, MODE_PRIVATE);

        Intent intent = getIntent();

        matchId = intent.getStringExtra("matchId");
        tournamentID = intent.getStringExtra("tournamentID");

        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setDisplayShowHomeEnabled(true);
        getSupportActionBar().setTitle("Add Scorers");

        sapsRL = (RelativeLayout) findViewById(R.id.sapsRL);
        nodatafoundRL = (RelativeLayout) findViewById(R.id.nodatafoundRL);

        nodatafoundRL.setVisibility(View.GONE);

        recyclerViewScorer = (RecyclerView) findViewById(R.id.recyclerViewScorer);


        // Built after sapsRL is looked up, since attachTo needs that layout as its host.
        loadingView = new LoadingView.Builder(SearchAndAddScorerActivity.this).setProgressColorResource(R.color.colorAccent).setBackgroundColorRes(R.color.colorPrimary)
                .setProgressStyle(LoadingView.ProgressStyle.CYCLIC).attachTo(sapsRL);

        // Receives playerList itself, so notifyDataSetChanged after list edits is enough to redraw
        // rows.
        tAdapter = new TeamSearchPlayerAdapter(playerList, SearchAndAddScorerActivity.this);

        keywordET = (EditText) findViewById(R.id.keywordET);
        searchTeam = (ImageView) findViewById(R.id.searchTeam);


        RecyclerView.LayoutManager mLayoutManager = new LinearLayoutManager(getApplicationContext());
        recyclerViewScorer.setLayoutManager(mLayoutManager);
        recyclerViewScorer.setItemAnimator(new DefaultItemAnimator());
        recyclerViewScorer.setAdapter(tAdapter);

        // Row taps arrive here with the adapter position, which matches playerList because the
        // adapter was built on that list.
        recyclerViewScorer.addOnItemTouchListener(new RecyclerTouchListener(getApplicationContext(), recyclerViewScorer, new RecyclerTouchListener.ClickListener() {
            @Override
            public void onClick(View view, final int position) {
                // Declared final so the dialog button handler below can still compare against this
                // player after onClick returns.
                final TeamPlayerModel atm = playerList.get(position);
                System.out.println("owner  " + atm.getUserID());

                    // A new dialog view is inflated on every tap, so the digit fields always start
                    // empty.
                    final View addPlayerDialogView = LayoutInflater.from(SearchAndAddScorerActivity.this).inflate(R.layout.phone_dialog_box, null);

                    final AlertDialog addPlayerDialog = new AlertDialog.Builder(SearchAndAddScorerActivity.this).create();
                    addPlayerDialog.setView(addPlayerDialogView);

                    addPlayerDialogView.findViewById(R.id.verifyPhoneBtn).setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {

                            EditText phoneDigit1, phoneDigit2, phoneDigit3;

                            phoneDigit1 = (EditText) addPlayerDialogView.findViewById(R.id.phoneDigit1);
                            phoneDigit2 = (EditText) addPlayerDialogView.findViewById(R.id.phoneDigit2);
                            phoneDigit3 = (EditText) addPlayerDialogView.findViewById(R.id.phoneDigit3);

                            // All three fields must be non-empty; if any is empty the dialog stays
                            // open and a toast asks for input.
                            if (phoneDigit1.getText().length() > 0 && phoneDigit2.getText().length() > 0 && phoneDigit3.getText().length() > 0) {
                                // The dialog closes before the digits are checked, so after a
                                // wrong entry the user must tap the row again.
                                addPlayerDialog.dismiss();
                                // Only numbers longer than three characters are checked; with a
                                // shorter number the dialog closes with no toast and no request.
                                if (atm.getTelephone().length() > 3) {
                                    // The selection is confirmed by the last three digits of the player's phone number
                                    String phoneLast3Digit = atm.getTelephone().substring(atm.getTelephone().length() - 3);

                                    String enteredDigit = phoneDigit1.getText().toString() + phoneDigit2.getText().toString() + phoneDigit3.getText().toString();

                                    // Zero from compareToIgnoreCase means the two strings are
                                    // equal apart from letter case.
                                    if(enteredDigit.compareToIgnoreCase(phoneLast3Digit)==0)
                                    {
                                        if (Constants.isNetworkAvailable(SearchAndAddScorerActivity.this)) {
                                            // Sends the full phone number along with the user id
                                            // so the server can check it too.
                                            new AddScorerAsyncTask(SearchAndAddScorerActivity.this, atm.getUserID(),atm.getTelephone()).execute();

                                        } else {
                                            Constants.internetAlert(SearchAndAddScorerActivity.this);
                                        }

                                    }
                                    else
                                    {
                                        FancyToast.makeText(SearchAndAddScorerActivity.this, "No match found", FancyToast.LENGTH_LONG, FancyToast.INFO, false).show();
                                    }
                                }
                            } else {
                                FancyToast.makeText(SearchAndAddScorerActivity.this, "Please enter empty fields", FancyToast.LENGTH_LONG, FancyToast.INFO, false).show();
                            }
                        }
                    });
                    addPlayerDialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
                    addPlayerDialog.show();


            }

            @Override
            public void onLongClick(View view, int position) {

            }
        }));



        searchTeam.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // EditText.length() counts the current text, so an empty box shows a toast and
                // returns focus instead of searching.
                if (keywordET.length() == 0) {

                    FancyToast.makeText(SearchAndAddScorerActivity.this, "Please enter name", FancyToast.LENGTH_LONG, FancyToast.INFO, false).show();
                    keywordET.requestFocus();
                } else {
                    if (Constants.isNetworkAvailable(SearchAndAddScorerActivity.this)) {
                        // The keyword is read inside doInBackground, not here, so the request uses
                        // whatever the box holds when the body is built.
                        new SearchPlayerAsyncTask(SearchAndAddScorerActivity.this).execute();
                    } else {
                        Constants.internetAlert(SearchAndAddScorerActivity.this);
                    }
                }
            }
        });




    }

    @Override
    public boolean onOptionsItemSelected(MenuItem menuItem) {
        int id = menuItem.getItemId();

        // The action-bar up arrow just finishes this activity and returns to the previous screen.
        if (id == android.R.id.home) {
            finish();
            return true;
        } else {
            return super.onOptionsItemSelected(menuItem);
        }
    }

    /**
     * Declared as an inner class, so it uses the activity's fields directly; the constructor
     * argument is not kept.
     */
    class SearchPlayerAsyncTask extends AsyncTask<Void, Void, String> {

        public SearchPlayerAsyncTask(SearchAndAddScorerActivity searchAndAddScorerActivity) {

        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            loadingView.show();
        }

        @Override
        protected String doInBackground(Void... voids) {

            String responseString = null;
            try {
                // The form is posted to this endpoint, and the reply is expected to be a
                // gzip-compressed JSON array of players.
                URL url = new URL(Constants.BASE_URL + "api/SearchScorerFromDB.php");

                HttpsURLConnection urlConnection = (HttpsURLConnection) url.openConnection();
                // Passing null key and trust managers makes the TLS context use the platform
                // defaults; the new socket factory replaces the connection's own.
                SSLContext context = SSLContext.getInstance("TLS");
                context.init(null, null, new SecureRandom());
                urlConnection.setSSLSocketFactory(context.getSocketFactory());
                // The reply is always unwrapped with GZIPInputStream below, so a body that is not
                // gzip throws there, the exception is caught, and the task returns null.
                urlConnection.setRequestProperty("Accept-Encoding", "gzip");
                // These three headers ask the server and any proxy not to serve a cached copy of
                // the results.
                urlConnection.setRequestProperty("Pragma", "no-cache");
                urlConnection.setRequestProperty("Cache-Control", "no-cache");
                urlConnection.setRequestProperty("Expires", "-1");
                urlConnection.setReadTimeout(Constants.timeOut);
                urlConnection.setConnectTimeout(Constants.timeOut);
                urlConnection.setRequestMethod("POST");
                urlConnection.setDoInput(true);
                urlConnection.setDoOutput(true);
                // Uri.Builder is used only to form-encode the body fields, not to build the URL.
                Uri.Builder builder2 = new Uri.Builder()

                        .appendQueryParameter("keyword", keywordET.getText().toString())
                        .appendQueryParameter("id", pref.getString(Constants.USER_ID, "0"));

                // For keyword "Ravi K" and id 42 this gives "keyword=Ravi%20K&id=42", with spaces
                // percent-encoded.
                String query = builder2.build().getEncodedQuery();

                OutputStream os = urlConnection.getOutputStream();
                BufferedWriter writer = new BufferedWriter(
                        new OutputStreamWriter(os, "UTF-8"));
                writer.write(query);
                writer.flush();
                writer.close();
                os.close();
                // Opening the output stream already connected, so this call has no further effect;
                // getResponseCode sends the request and waits for the reply.
                urlConnection.connect();
                int responseCode = urlConnection.getResponseCode();


                System.out.println("responseCode " + responseCode);
                // Any status other than 200 leaves the result null, which onPostExecute reports
                // with the generic toast ending in "!".
                if (responseCode == HttpsURLConnection.HTTP_OK) {
                    InputStream responseStream = urlConnection.getInputStream();
                    GZIPInputStream gzipInputStream = new GZIPInputStream(responseStream);
                    BufferedReader responseStreamReader = new BufferedReader(new InputStreamReader(gzipInputStream));
                    String line = "";
                    StringBuilder stringBuilder = new StringBuilder();
                    // readLine drops line breaks, so the lines are joined with nothing between
                    // them; that is harmless for JSON.
                    while ((line = responseStreamReader.readLine()) != null) {
                        stringBuilder.append(line);
                    }
                    responseStreamReader.close();

                    responseString = stringBuilder.toString();
                    System.out.println("##response " + responseString);
                } else {

                    responseString = null;
                }
            } catch (Exception e) {
                System.out.println("Exception " + e.toString());
            }
            return responseString;
        }

        @Override
        protected void onPostExecute(String reponseString) {
            super.onPostExecute(reponseString);
            loadingView.hide();

            // Old results are cleared and redrawn before the reply is checked, so a failed search
            // also leaves an empty list.
            playerList.clear();
            tAdapter.notifyDataSetChanged();
            if (reponseString != null) {
                try {
                    // A reply that is not a JSON array, such as an error object, throws here and
                    // shows the toast without "!".
                    JSONArray jsonArray = new JSONArray(reponseString);
                    if (jsonArray.length() == 0) {
                        nodatafoundRL.setVisibility(View.VISIBLE);
                        recyclerViewScorer.setVisibility(View.GONE);
                    } else {
                        nodatafoundRL.setVisibility(View.GONE);
                        recyclerViewScorer.setVisibility(View.VISIBLE);
                        for (int i = 0; i < jsonArray.length(); i++) {
                            TeamPlayerModel ppm = new TeamPlayerModel();

                            JSONObject jsonObject = jsonArray.getJSONObject(i);
                            // Each entry must have all six keys read here; a missing one throws
                            // JSONException and drops to the catch below.
                            ppm.setUserID(jsonObject.getString("user_profile_id"));
                            ppm.setTelephone(jsonObject.getString("telephone"));
                            // First and last names are joined with one space to form the displayed
                            // name.
                            ppm.setName(jsonObject.getString("first_name") + " " + jsonObject.getString("last_name"));
                            ppm.setImagePath(jsonObject.getString("image_path"));
                            ppm.setIsPhoneVerfied(jsonObject.getString("phone_verified"));
                            playerList.add(ppm);
                        }
                        tAdapter.notifyDataSetChanged();

                        AlertDialog.Builder builder;
                        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                            builder = new AlertDialog.Builder(SearchAndAddScorerActivity.this);
                        } else {
                            builder = new AlertDialog.Builder(SearchAndAddScorerActivity.this);
                        }
                        // Shown after every search that returns players, to explain the
                        // phone-digit check; its OK button only closes the dialog.
                        builder.setTitle("Info")
                                .setMessage("In order to select any player, you need to enter last 3 digits of phone number of any selected player.")
                                .setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
                                    public void onClick(DialogInterface dialog, int which) {

                                    }
                                })
                                .setIcon(android.R.drawable.ic_dialog_alert)
                                .show();
                    }
                } catch (Exception e) {
                    FancyToast.makeText(SearchAndAddScorerActivity.this, "Something went wrong. Please try again", FancyToast.LENGTH_LONG, FancyToast.INFO, false).show();
                }
            } else {

                FancyToast.makeText(SearchAndAddScorerActivity.this, "Something went wrong. Please try again!", FancyToast.LENGTH_LONG, FancyToast.INFO, false).show();

            }
        }
    }

    /**
     * Carries the chosen player's id and phone number; match, tournament and user ids come from
     * the activity when the body is built.
     */
    class AddScorerAsyncTask extends AsyncTask<Void, Void, String> {
        String playerID, playerPhone;

        /**
         * The activity argument is not stored; only the two player values are kept.
         */
        public AddScorerAsyncTask(SearchAndAddScorerActivity searchAndAddScorerActivity, String playerID, String playerPhone) {
            this.playerID = playerID;
            this.playerPhone = playerPhone;
        }


        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            loadingView.show();
        }

        @Override
        protected String doInBackground(Void... voids) {

            String responseString = null;
            try {
                // Same connection setup, headers and gzip reading as the search request, aimed at
                // the endpoint that records the scorer.
                URL url = new URL(Constants.BASE_URL + "api/AddScorer.php");

                HttpsURLConnection urlConnection = (HttpsURLConnection) url.openConnection();
                SSLContext context = SSLContext.getInstance("TLS");
                context.init(null, null, new SecureRandom());
                urlConnection.setSSLSocketFactory(context.getSocketFactory());
                urlConnection.setRequestProperty("Accept-Encoding", "gzip");
                urlConnection.setRequestProperty("Pragma", "no-cache");
                urlConnection.setRequestProperty("Cache-Control", "no-cache");
                urlConnection.setRequestProperty("Expires", "-1");
                urlConnection.setReadTimeout(Constants.timeOut);
                urlConnection.setConnectTimeout(Constants.timeOut);
                urlConnection.setRequestMethod("POST");
                urlConnection.setDoInput(true);
                urlConnection.setDoOutput(true);
                // Player, match and tournament ids go in one form body; null extras from the
                // intent are passed to the builder as they are.
                Uri.Builder builder2 = new Uri.Builder()


                        .appendQueryParameter("player_id", playerID)
                        .appendQueryParameter("player_phone", playerPhone)
                        .appendQueryParameter("match_id", matchId)
                        .appendQueryParameter("tournament_id", tournamentID)

                        .appendQueryParameter("id", pref.getString(Constants.USER_ID, "0"));


                String query = builder2.build().getEncodedQuery();

                OutputStream os = urlConnection.getOutputStream();
                BufferedWriter writer = new BufferedWriter(
                        new OutputStreamWriter(os, "UTF-8"));
                writer.write(query);
                writer.flush();
                writer.close();
                os.close();
                urlConnection.connect();
                int responseCode = urlConnection.getResponseCode();


                System.out.println("responseCode " + responseCode);
                // Only a 200 reply is read; any other status gives null and the generic toast.
                if (responseCode == HttpsURLConnection.HTTP_OK) {
                    InputStream responseStream = urlConnection.getInputStream();
                    GZIPInputStream gzipInputStream = new GZIPInputStream(responseStream);
                    BufferedReader responseStreamReader = new BufferedReader(new InputStreamReader(gzipInputStream));
                    String line = "";
                    StringBuilder stringBuilder = new StringBuilder();
                    while ((line = responseStreamReader.readLine()) != null) {
                        stringBuilder.append(line);
                    }
                    responseStreamReader.close();

                    responseString = stringBuilder.toString();
                    System.out.println("##response " + responseString);
                } else {

                    responseString = null;
                }
            } catch (Exception e) {
                System.out.println("Exception " + e.toString());
            }
            return responseString;
        }

        @Override
        protected void onPostExecute(String reponseString) {
            super.onPostExecute(reponseString);
            loadingView.hide();

            if (reponseString != null) {
                try {

                    // Any JSON object that has a "msg" string counts as success; its text is shown
                    // as-is and the screen closes.
                    JSONObject jsonObject = new JSONObject(reponseString);


                    FancyToast.makeText(SearchAndAddScorerActivity.this,jsonObject.getString("msg"), FancyToast.LENGTH_LONG, FancyToast.SUCCESS, false).show();

                    // Closing happens only after the message is shown; if "msg" is missing, the
                    // catch shows an error and the screen stays open for another try.
                    finish();


                } catch (Exception e) {
                    FancyToast.makeText(SearchAndAddScorerActivity.this, "Something went wrong. Please try again", FancyToast.LENGTH_LONG, FancyToast.INFO, false).show();
                }
            } else {

                // Reached when the request failed or the status was not 200, so nothing was parsed
                // and the screen stays open.
                FancyToast.makeText(SearchAndAddScorerActivity.this, "Something went wrong. Please try again!", FancyToast.LENGTH_LONG, FancyToast.INFO, false).show();

            }
        }
    }


}
