/*
 * Lets the user search players by keyword and add one to the team whose id arrives in the
 * launching intent's "team_id" extra. Tapping the search icon runs SearchPlayerAsyncTask, which
 * posts the keyword and the stored user id and rebuilds playerList from the JSON array it gets
 * back. Tapping a listed player opens a dialog asking for the last three digits of that player's
 * phone; a match starts AddPlayerTask, which posts the player, team and user ids and closes the
 * screen once the reply parses. Both tasks share loadingView, showing it before the request and
 * hiding it in onPostExecute on the main thread.
 */
package com.lornevia.mindnotion.activity;

import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v7.app.AlertDialog;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.DefaultItemAnimator;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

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
import java.net.HttpURLConnection;
import java.net.URL;
import java.security.SecureRandom;
import java.util.ArrayList;
import java.util.List;
import java.util.zip.GZIPInputStream;

import javax.net.ssl.HttpsURLConnection;
import javax.net.ssl.SSLContext;

import org.json.JSONArray;
import org.json.JSONObject;

public class SearchAndAddPlayerActivity extends AppCompatActivity {
    /**
     * nodatafoundRL replaces the list when the server returns an empty array; sapaRL is the
     * container the loading overlay is attached to.
     */
    private RelativeLayout nodatafoundRL, sapaRL;
    /**
     * The adapter and the click handler both read this same list instance, so it is changed in
     * place and each change must be followed by notifyDataSetChanged.
     */
    private List<TeamPlayerModel> playerList = new ArrayList<>();
    private RecyclerView recyclerViewPlayer;
    private ImageView searchTeam;
    private TeamSearchPlayerAdapter tAdapter;
    private EditText keywordET;
    private SharedPreferences pref;
    /**
     * Replaced in onCreate by the intent extra, which is null if the extra is absent; it is sent
     * as team_id by AddPlayerTask.
     */
    private String teamId = new String();
    private LoadingView loadingView;
    /**
     * Kept as a field so the OK button listener, which is created before the dialog exists, can
     * dismiss it; each non-empty search result replaces it.
     */
    private AlertDialog dialog = null;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_search_and_add_player);
        teamId = getIntent().getStringExtra("team_id");
        // Read by both tasks for the current user's id, sent with every request.
        pref = getSharedPreferences(Constants.PREFS_NAME, Context.MODE_PRIVATE);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setDisplayShowHomeEnabled(true);
        getSupportActionBar().setTitle("Search Player");
        sapaRL = (RelativeLayout) findViewById(R.id.sapaRL);
        nodatafoundRL = (RelativeLayout) findViewById(R.id.nodatafoundRL);
        nodatafoundRL.setVisibility(View.GONE);
        recyclerViewPlayer = (RecyclerView) findViewById(R.id.recyclerViewPlayer);
        // Attached to sapaRL so the tasks can cover it while a request runs.
        loadingView = new LoadingView.Builder(SearchAndAddPlayerActivity.this)
                .setProgressColorResource(R.color.colorAccent)
                .setBackgroundColorRes(R.color.colorPrimary)
                .setProgressStyle(LoadingView.ProgressStyle.CYCLIC)
                .attachTo(sapaRL);
        // The adapter gets the playerList reference itself, not a copy, so later clear and add
        // calls show up after a notify.
        tAdapter = new TeamSearchPlayerAdapter(playerList, this);
        keywordET = (EditText) findViewById(R.id.keywordET);
        searchTeam = (ImageView) findViewById(R.id.searchTeam);
        LinearLayoutManager mLayoutManager = new LinearLayoutManager(getApplicationContext());
        recyclerViewPlayer.setLayoutManager(mLayoutManager);
        recyclerViewPlayer.setItemAnimator(new DefaultItemAnimator());
        recyclerViewPlayer.setAdapter(tAdapter);
        // Taps are turned into adapter positions, which are used directly as indexes into
        // playerList.
        recyclerViewPlayer.addOnItemTouchListener(new RecyclerTouchListener(getApplicationContext(), recyclerViewPlayer, new RecyclerTouchListener.ClickListener() {
            @Override
            public void onClick(final View view, int position) {
                // Valid only because the adapter is built over playerList in the same order.
                final TeamPlayerModel atm = playerList.get(position);
                System.out.println("owner  " + atm.getUserID());

                // The dialog layout is inflated anew for each tap, so the digit fields always
                // start empty.
                final View addPlayerDialogView = LayoutInflater.from(SearchAndAddPlayerActivity.this).inflate(R.layout.phone_dialog_box, null);
                final AlertDialog addPlayerDialog = new AlertDialog.Builder(SearchAndAddPlayerActivity.this).create();
                addPlayerDialog.setView(addPlayerDialogView);
                addPlayerDialogView.findViewById(R.id.verifyPhoneBtn).setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        EditText digit1 = (EditText) addPlayerDialogView.findViewById(R.id.phoneDigit1);
                        EditText digit2 = (EditText) addPlayerDialogView.findViewById(R.id.phoneDigit2);
                        EditText digit3 = (EditText) addPlayerDialogView.findViewById(R.id.phoneDigit3);
                        // All three fields must be non-empty; otherwise the dialog stays open and
                        // a toast asks for the missing input.
                        if (digit1.getText().length() > 0 && digit2.getText().length() > 0 && digit3.getText().length() > 0) {
                            // The dialog is closed before the digits are checked, so a wrong entry
                            // needs a new tap on the player.
                            addPlayerDialog.dismiss();
                            // The player is confirmed by the last three digits of their phone number
                            if (atm.getTelephone().length() > 3) {
                                // For a telephone "5550147" (length 7) substring(4) gives "147". A
                                // number of three characters or fewer skips the whole check, so
                                // nothing happens after the dialog closes.
                                String number = atm.getTelephone().substring(atm.getTelephone().length() - 3);
                                // If any field holds more than one character, the joined string is
                                // longer than three and cannot match.
                                String input = digit1.getText().toString() + digit2.getText().toString() + digit3.getText().toString();
                                // For digit strings, ignoring case gives the same result as an
                                // exact comparison.
                                if (input.compareToIgnoreCase(number) == 0) {
                                    if (Constants.isNetworkAvailable(SearchAndAddPlayerActivity.this)) {
                                        // Only the chosen player's id is passed; the team id is
                                        // read from the activity field inside the task.
                                        new AddPlayerTask(SearchAndAddPlayerActivity.this, atm.getUserID()).execute();
                                    } else {
                                        Constants.internetAlert(SearchAndAddPlayerActivity.this);
                                    }
                                } else {
                                    FancyToast.makeText(SearchAndAddPlayerActivity.this, "No match found", FancyToast.LENGTH_LONG, FancyToast.INFO, false).show();
                                }
                            }
                        } else {
                            FancyToast.makeText(SearchAndAddPlayerActivity.this, "Please enter empty fields", FancyToast.LENGTH_LONG, FancyToast.INFO, false).show();
                        }
                    }
                });

                // A transparent window background lets the inflated layout's own background show
                // instead of the default dialog frame.
                addPlayerDialog.getWindow().setBackgroundDrawable(new ColorDrawable(android.graphics.Color.TRANSPARENT));
                addPlayerDialog.show();

            }

            @Override
            public void onLongClick(View view, int position) {

            }
        }));
        searchTeam.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // An empty keyword is rejected here, before any network check or request.
                if (keywordET.length() == 0) {
                    FancyToast.makeText(SearchAndAddPlayerActivity.this, "Please enter name", FancyToast.LENGTH_LONG, FancyToast.INFO, false).show();
                    keywordET.requestFocus();
                } else {
                    if (Constants.isNetworkAvailable(SearchAndAddPlayerActivity.this)) {
                        // The keyword is not passed in; the task reads keywordET when it builds
                        // the request body.
                        new SearchPlayerAsyncTask(SearchAndAddPlayerActivity.this).execute();
                    } else {
                        Constants.internetAlert(SearchAndAddPlayerActivity.this);
                    }
                }
            }
        });
    }


    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();
        // The action bar's up arrow closes this screen rather than navigating to a parent.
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

    /**
     * Runs one player search: onPreExecute shows the loader, doInBackground posts the form and
     * returns the raw body, and onPostExecute rebuilds the list on the main thread.
     */
    class SearchPlayerAsyncTask extends AsyncTask<Void, Void, String> {

        /**
         * The argument is not stored; the task reaches keywordET, pref and the list through the
         * enclosing activity instance.
         */
        public SearchPlayerAsyncTask(SearchAndAddPlayerActivity searchAndAddPlayerActivity) {
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            loadingView.show();
        }

        @Override
        protected String doInBackground(Void... params) {
            try {
                URL url = new URL(Constants.BASE_URL + "api/SearchPlayerFromDB.php");
                HttpsURLConnection urlConnection = (HttpsURLConnection) url.openConnection();
                SSLContext sslContext = SSLContext.getInstance("TLS");
                // Null key and trust managers make the context use the platform defaults, with a
                // new SecureRandom as its random source.
                sslContext.init(null, null, new SecureRandom());
                urlConnection.setSSLSocketFactory(sslContext.getSocketFactory());
                // Gzip is requested, and the body is always read through GZIPInputStream below, so
                // a body that is not gzip data makes the constructor throw and the method returns
                // null.
                urlConnection.setRequestProperty("Accept-Encoding", "gzip");
                // These headers ask that neither the device nor intermediate caches serve a stored
                // result, so each search hits the server.
                urlConnection.setRequestProperty("Pragma", "no-cache");
                urlConnection.setRequestProperty("Cache-Control", "no-cache");
                urlConnection.setRequestProperty("Expires", "-1");
                urlConnection.setReadTimeout(Constants.timeOut);
                urlConnection.setConnectTimeout(Constants.timeOut);
                // POST with output enabled is required before getOutputStream can be used to send
                // the form body.
                urlConnection.setRequestMethod("POST");
                urlConnection.setDoInput(true);
                urlConnection.setDoOutput(true);

                // Build the form-encoded request body

                Uri.Builder builder = new Uri.Builder()
                        .appendQueryParameter("keyword", keywordET.getText().toString())
                        .appendQueryParameter("id", pref.getString(Constants.USER_ID, "0"));
                // For keyword "ann lee" and a stored id 42 this gives "keyword=ann%20lee&id=42";
                // when no id is saved, "0" is sent.
                String query = builder.build().getEncodedQuery();

                // Open connection for sending data
                OutputStream os = urlConnection.getOutputStream();
                BufferedWriter writer = new BufferedWriter(
                        new OutputStreamWriter(os, "UTF-8"));
                // The whole body is written and the stream closed before getResponseCode, which is
                // what sends the request and waits for the reply.
                writer.write(query);
                writer.flush();
                writer.close();
                os.close();
                urlConnection.connect();
                int responseCode = urlConnection.getResponseCode();
                System.out.println("responseCode " + responseCode);

                BufferedReader streamReader;
                // Only exactly 200 is read; any other success code still returns null.
                if (responseCode == HttpURLConnection.HTTP_OK) {
                    InputStream inputStream = urlConnection.getInputStream();
                    GZIPInputStream gstream = new GZIPInputStream(inputStream);
                    streamReader = new BufferedReader(new InputStreamReader(gstream));
                    StringBuilder response = new StringBuilder();
                    String inputStr;
                    // readLine strips line breaks, so the lines are joined with no separator; this
                    // does not change how JSON parses.
                    while ((inputStr = streamReader.readLine()) != null)
                        response.append(inputStr);
                    System.out.println("##response " + response.toString());
                    return response.toString();
                } else {
                    return null;
                }
            } catch (Exception e) {
                System.out.println("Exception " + e.toString());
                return null;
            }

        }

        @Override
        protected void onPostExecute(String response) {
            super.onPostExecute(response);
            loadingView.hide();
            // The old results are cleared before parsing, so a failed request or bad reply leaves
            // an empty list rather than stale players.
            playerList.clear();
            tAdapter.notifyDataSetChanged();
            if (response != null) {

                try {
                    // The reply must be a top-level JSON array; an object or other text throws and
                    // leads to the toast without "!".
                    JSONArray responseJSONArray = new JSONArray(response);
                    if (responseJSONArray.length() == 0) {
                        nodatafoundRL.setVisibility(View.VISIBLE);
                        recyclerViewPlayer.setVisibility(View.GONE);
                    } else {
                        nodatafoundRL.setVisibility(View.GONE);
                        recyclerViewPlayer.setVisibility(View.VISIBLE);
                        // getString throws on a missing key, so every element must carry all six
                        // fields used here or the catch block runs.
                        for (int i = 0; i < responseJSONArray.length(); i++) {
                            TeamPlayerModel model = new TeamPlayerModel();
                            JSONObject subJSONObject = responseJSONArray.getJSONObject(i);
                            model.setUserID(subJSONObject.getString("user_profile_id"));
                            model.setTelephone(subJSONObject.getString("telephone"));
                            // First and last names are joined with one space, e.g. "Ann" and "Lee"
                            // give "Ann Lee".
                            model.setName(subJSONObject.getString("first_name") + " " + subJSONObject.getString("last_name"));
                            model.setImagePath(subJSONObject.getString("image_path"));
                            model.setIsPhoneVerfied(subJSONObject.getString("phone_verified"));
                            playerList.add(model);
                        }
                        // One notify after the loop refreshes the whole list at once.
                        tAdapter.notifyDataSetChanged();
                        LayoutInflater inflater = getLayoutInflater();
                        // This explanation dialog is built and shown after every search that
                        // returns at least one player.
                        View alertLayout = inflater.inflate(R.layout.ok_button_dialog_box, null);
                        TextView messageTV = (TextView) alertLayout.findViewById(R.id.messageTV);
                        messageTV.setText("In order to select any player, you need to enter last 3 digits of phone number of any selected player.");
                        Button okButton = (Button) alertLayout.findViewById(R.id.okButton);
                        okButton.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View view) {
                                dialog.dismiss();
                            }
                        });
                        AlertDialog.Builder alert = new AlertDialog.Builder(SearchAndAddPlayerActivity.this);
                        alert.setView(alertLayout);
                        // Not cancelable, so the OK button is the only way to close it.
                        alert.setCancelable(false);
                        dialog = alert.create();
                        dialog.getWindow().setBackgroundDrawableResource(android.R.color.transparent);
                        dialog.show();
                    }
                } catch (Exception e) {
                    // Reached when the reply is not valid JSON of the expected shape; the message
                    // without "!" tells this case apart from a failed request.
                    FancyToast.makeText(SearchAndAddPlayerActivity.this, "Something went wrong. Please try again", FancyToast.LENGTH_LONG, FancyToast.INFO, false).show();
                }
            } else {
                // Reached when doInBackground returned null: a non-200 status, a network or TLS
                // error, or an undecodable body.
                FancyToast.makeText(SearchAndAddPlayerActivity.this, "Something went wrong. Please try again!", FancyToast.LENGTH_LONG, FancyToast.INFO, false).show();
            }
        }
    }

    /**
     * Sends one add-player request for the chosen player and closes the activity when the reply
     * parses.
     */
    class AddPlayerTask extends AsyncTask<Void, Void, String> {

        /**
         * Set once in the constructor and read on the background thread.
         */
        String playerID;

        public AddPlayerTask(SearchAndAddPlayerActivity searchAndAddPlayerActivity, String userID) {
            playerID = userID;
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            loadingView.show();
        }

        @Override
        protected String doInBackground(Void... params) {
            try {
                // Connection setup matches SearchPlayerAsyncTask: same TLS context, headers,
                // timeouts, gzip decoding and null-on-failure rule.
                URL url = new URL(Constants.BASE_URL + "api/AddPlayerToTeam.php");
                HttpsURLConnection urlConnection = (HttpsURLConnection) url.openConnection();
                SSLContext sslContext = SSLContext.getInstance("TLS");
                sslContext.init(null, null, new SecureRandom());
                urlConnection.setSSLSocketFactory(sslContext.getSocketFactory());
                urlConnection.setRequestProperty("Accept-Encoding", "gzip");
                urlConnection.setRequestProperty("Pragma", "no-cache");
                urlConnection.setRequestProperty("Cache-Control", "no-cache");
                urlConnection.setRequestProperty("Expires", "-1");
                urlConnection.setReadTimeout(Constants.timeOut);
                urlConnection.setConnectTimeout(Constants.timeOut);
                urlConnection.setRequestMethod("POST");
                urlConnection.setDoInput(true);
                urlConnection.setDoOutput(true);

                // Build the form-encoded request body
                System.out.println("player_id " + playerID);
                System.out.println("team_id " + teamId);
                // For player "17", team "5" and stored user "42" the body is
                // "player_id=17&team_id=5&id=42"; a null teamId is passed to appendQueryParameter
                // as it stands.
                Uri.Builder builder = new Uri.Builder()
                        .appendQueryParameter("player_id", playerID)
                        .appendQueryParameter("team_id", teamId)
                        .appendQueryParameter("id", pref.getString(Constants.USER_ID, "0"));
                String query = builder.build().getEncodedQuery();

                // Open connection for sending data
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

                BufferedReader streamReader;
                // As in the search task, only status 200 yields a body; everything else returns
                // null.
                if (responseCode == HttpURLConnection.HTTP_OK) {
                    InputStream inputStream = urlConnection.getInputStream();
                    GZIPInputStream gstream = new GZIPInputStream(inputStream);
                    streamReader = new BufferedReader(new InputStreamReader(gstream));
                    StringBuilder response = new StringBuilder();
                    String inputStr;
                    while ((inputStr = streamReader.readLine()) != null)
                        response.append(inputStr);
                    System.out.println("##response " + response.toString());
                    return response.toString();
                } else {
                    return null;
                }
            } catch (Exception e) {
                System.out.println("Exception " + e.toString());
                return null;
            }
        }

        @Override
        protected void onPostExecute(String response) {
            super.onPostExecute(response);
            loadingView.hide();
            if (response != null) {
                try {
                    // The reply must be a JSON object with a "msg" string; a missing key or other
                    // shape throws and the screen stays open.
                    JSONObject jsonObject = new JSONObject(response);
                    // The server's message is shown as a success toast whatever it says, since its
                    // content is not inspected.
                    FancyToast.makeText(SearchAndAddPlayerActivity.this, jsonObject.getString("msg"), FancyToast.LENGTH_LONG, FancyToast.SUCCESS, false).show();
                    // The activity closes only after the reply has parsed and its message has been
                    // shown.
                    finish();
                } catch (Exception e) {
                    FancyToast.makeText(SearchAndAddPlayerActivity.this, "Something went wrong. Please try again", FancyToast.LENGTH_LONG, FancyToast.INFO, false).show();
                }
            } else {
                // Shown when the request failed outright, so the user stays here and can try the
                // same player again.
                FancyToast.makeText(SearchAndAddPlayerActivity.this, "Something went wrong. Please try again!", FancyToast.LENGTH_LONG, FancyToast.INFO, false).show();
            }
        }
    }

}
