/*
 * Shows the players of one team, fetched from the server, and lets the team owner add or remove
 * players. On every resume a background task posts the team id and the stored user id, parses the
 * JSON array it gets back into teamList and refreshes the adapter that shares that list. An owner
 * can add a player in three ways: pick a phone contact, open a search screen, or type a name and
 * number by hand. The contact and manual paths end in an add request, after which the screen
 * restarts itself to reload. A delete is confirmed in a dialog and then triggers a fresh load.
 * Each network call runs on an AsyncTask whose loading overlay covers the root layout until its
 * result arrives.
 */
package com.lornevia.mindnotion.activity;

import android.Manifest;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.provider.ContactsContract;
import android.support.design.widget.FloatingActionButton;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.support.v7.app.AlertDialog;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.DefaultItemAnimator;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.PopupMenu;
import android.support.v7.widget.RecyclerView;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.widget.EditText;
import android.widget.RelativeLayout;

import com.hbb20.CountryCodePicker;
import com.rw.loadingdialog.LoadingView;
import com.lornevia.mindnotion.R;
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
import java.security.SecureRandom;
import java.util.ArrayList;
import java.util.List;
import java.util.zip.GZIPInputStream;

import javax.net.ssl.HttpsURLConnection;
import javax.net.ssl.SSLContext;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * The fields below are read both on the main thread and, inside getMyTeam and the tasks'
 * doInBackground, on background threads. teamId and pref are only read there, while teamList
 * changes only in main-thread callbacks.
 */
public class TeamDetailsActivity extends AppCompatActivity {

    private RelativeLayout tdaRL;
    private RecyclerView recyclerViewMyTeamPlayer;
    /**
     * The adapter gets this same list object in onCreate, so every clear or add here must be
     * followed by notifyDataSetChanged before the rows on screen match. Tap positions index
     * straight into it, and the duplicate-number checks scan it.
     */
    private List<TeamPlayerModel> teamList = new ArrayList<>();
    private TeamPlayerAdapter tAdapter;
    private SharedPreferences pref;
    /**
     * Replaced in onCreate by the "team_id" extra; sent with every request and passed on to the
     * search screen.
     */
    private String teamId = new String();
    private RelativeLayout nodatafoundRL;
    private LoadingView loadingView;
    private FloatingActionButton addPlayerFAB;
    /**
     * 1 marks the current user as owner, which shows the add button and the edit/delete popup; any
     * other value gives a read-only list.
     */
    private int isOwner = 0;
    /**
     * Request code for the contact picker; onActivityResult only routes a result carrying this
     * code to contactPicked.
     */
    private static final int RESULT_PICK_CONTACT = 2018;
    /**
     * Holds whichever player-details dialog was built last, by contactPicked or addNewContact;
     * each new one replaces the reference.
     */
    private AlertDialog dialog = null;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_team_details);

        // Runtime permission is only needed from API 23 on. The result is not awaited here, so the
        // contact picker may open before the user has answered.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M && ContextCompat.checkSelfPermission(TeamDetailsActivity.this, Manifest.permission.READ_CONTACTS) != PackageManager.PERMISSION_GRANTED) {
            ActivityCompat.requestPermissions(TeamDetailsActivity.this, new String[]{Manifest.permission.READ_CONTACTS}, 0);
        }

        Intent i = getIntent();
        // Both extras come from the launching screen. AddPlayerTask later relaunches with
        // getIntent(), so the same team id and owner flag carry over to the new instance.
        teamId = i.getStringExtra("team_id");
        isOwner = i.getIntExtra("is_owner", 0);
        pref = getSharedPreferences(Constants.PREFS_NAME, MODE_PRIVATE);

        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setDisplayShowHomeEnabled(true);
        getSupportActionBar().setTitle("Teams Details");

        addPlayerFAB = (FloatingActionButton) findViewById(R.id.addPlayerFAB);
        // The add button exists only for owners; for others it is GONE, so it takes no layout
        // space.
        if (isOwner == 1){
            addPlayerFAB.setVisibility(View.VISIBLE);
        }else{
            addPlayerFAB.setVisibility(View.GONE);
        }
        tdaRL = (RelativeLayout) findViewById(R.id.tdaRL);
        nodatafoundRL = (RelativeLayout) findViewById(R.id.nodatafoundRL);
        nodatafoundRL.setVisibility(View.GONE);
        // One overlay, attached over tdaRL, is shared by all three tasks: each shows it in
        // onPreExecute and hides it in onPostExecute.
        loadingView = new LoadingView.Builder(TeamDetailsActivity.this)
                .setProgressColorResource(R.color.colorAccent)
                .setBackgroundColorRes(R.color.colorPrimary)
                .setProgressStyle(LoadingView.ProgressStyle.CYCLIC)
                .attachTo(tdaRL);

        recyclerViewMyTeamPlayer = (RecyclerView) findViewById(R.id.recyclerViewMyTeamPlayer);
        // The adapter wraps teamList itself rather than a copy of it.
        tAdapter = new TeamPlayerAdapter(teamList, TeamDetailsActivity.this);
        LinearLayoutManager mLayoutManager = new LinearLayoutManager(getApplicationContext());
        recyclerViewMyTeamPlayer.setLayoutManager(mLayoutManager);
        recyclerViewMyTeamPlayer.setItemAnimator(new DefaultItemAnimator());
        recyclerViewMyTeamPlayer.setAdapter(tAdapter);

        // A tap on a row takes one of two paths depending on isOwner; long presses are ignored.
        recyclerViewMyTeamPlayer.addOnItemTouchListener(new RecyclerTouchListener(getApplicationContext(), recyclerViewMyTeamPlayer, new RecyclerTouchListener.ClickListener() {
            @Override
            public void onClick(View view, final int position) {

                // final so the menu and dialog listeners below can still use this player after the
                // tap handler returns.
                final TeamPlayerModel atm = teamList.get(position);
                System.out.println("owner  " + atm.getUserID());

                // Owners get a popup menu with view and delete; everyone else goes straight to the
                // player details screen.
                if (isOwner == 1) {

                    PopupMenu popup = new PopupMenu(TeamDetailsActivity.this, view);
                    popup.inflate(R.menu.player_menu);
                    popup.setGravity(Gravity.END);
                    popup.setOnMenuItemClickListener(new PopupMenu.OnMenuItemClickListener() {
                        public boolean onMenuItemClick(MenuItem item) {
                            switch (item.getItemId()) {
                                // Opens the same details screen as the non-owner path, keyed by
                                // the player's user id.
                                case R.id.viewPlayer:
                                    Intent i = new Intent(TeamDetailsActivity.this, PlayerDetailsActivity.class);
                                    i.putExtra("player_id", atm.getUserID());
                                    startActivity(i);
                                    return true;


                                // Deleting asks for confirmation first; nothing is sent until
                                // "Yes" is pressed.
                                case R.id.deletePlayer:

                                    final AlertDialog.Builder builder = new AlertDialog.Builder(TeamDetailsActivity.this);
                                    builder.setMessage("Are you sure you want to delete?");
                                    builder.setCancelable(true);

                                    builder.setPositiveButton(
                                            "Yes",
                                            new DialogInterface.OnClickListener() {
                                                // The parameter named dialog here is the one passed
                                                // to the click listener, not the activity's dialog
                                                // field.
                                                public void onClick(final DialogInterface dialog, int id) {
                                                    dialog.cancel();
                                                    // The connectivity check runs at confirm time, so a
                                                    // dropped connection shows the app's alert instead
                                                    // of starting a request that would fail.
                                                    if (Constants.isNetworkAvailable(TeamDetailsActivity.this)) {
                                                        new DeletePlayerFromTeamByIdTask(TeamDetailsActivity.this, atm.getUserID()).execute();
                                                    } else {
                                                        Constants.internetAlert(TeamDetailsActivity.this);
                                                    }
                                                }
                                            });

                                    builder.setNegativeButton(
                                            "No",
                                            new DialogInterface.OnClickListener() {
                                                public void onClick(DialogInterface dialog, int id) {
                                                    dialog.cancel();
                                                }
                                            });

                                    final AlertDialog alert = builder.create();
                                    alert.show();

                                    return true;
                                // Returning false leaves any other menu item to the default
                                // handling.
                                default:
                                    return false;
                            }
                        }
                    });
                    popup.show();
                } else {
                    // Non-owners can only view a player, never edit one.
                    Intent i = new Intent(TeamDetailsActivity.this, PlayerDetailsActivity.class);
                    i.putExtra("player_id", atm.getUserID());
                    startActivity(i);
                }
            }

            @Override
            public void onLongClick(View view, int position) {

            }
        }));

        addPlayerFAB.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                // The dialog layout is inflated fresh on each tap, so each click listener below
                // belongs to this one dialog instance.
                View dialoglayout = LayoutInflater.from(TeamDetailsActivity.this).inflate(R.layout.add_player_dialog_box, null);

                final AlertDialog addPlayerDialog = new AlertDialog.Builder(TeamDetailsActivity.this).create();
                addPlayerDialog.setView(dialoglayout);

                // Each of the three buttons first dismisses the chooser and then starts its own
                // flow.
                View contactAdd = dialoglayout.findViewById(R.id.contactAddBtn);
                View searchAndAdd = dialoglayout.findViewById(R.id.searchAndAddBtn);
                View addNewBtn = dialoglayout.findViewById(R.id.AddNewBtn);

                contactAdd.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        addPlayerDialog.dismiss();
                        // Picks from phone-number rows rather than whole contacts, so the returned
                        // Uri points at one number row whose NUMBER and DISPLAY_NAME columns
                        // contactPicked reads.
                        Intent contactPickerIntent = new Intent(Intent.ACTION_PICK, ContactsContract.CommonDataKinds.Phone.CONTENT_URI);
                        startActivityForResult(contactPickerIntent, RESULT_PICK_CONTACT);
                    }
                });

                searchAndAdd.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        addPlayerDialog.dismiss();
                        Intent i = new Intent(TeamDetailsActivity.this, SearchAndAddPlayerActivity.class);
                        // The search screen gets the team id so it can add to this team; the list
                        // refreshes when onResume runs on return.
                        i.putExtra("team_id", teamId);
                        startActivity(i);
                    }
                });

                addNewBtn.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        addPlayerDialog.dismiss();
                        addNewContact();
                    }
                });

                // A transparent window background lets the inflated layout's own shape and corners
                // show instead of the default dialog frame.
                addPlayerDialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
                addPlayerDialog.show();
            }
        });
    }


    @Override
    protected void onResume() {
        super.onResume();

        // Runs on first start and again whenever the user comes back from the details or search
        // screens, so the list always reflects the server.
        if (Constants.isNetworkAvailable(TeamDetailsActivity.this)) {
            new MyTeamAsyncTask(TeamDetailsActivity.this).execute();
        } else {
            Constants.internetAlert(TeamDetailsActivity.this);
        }
    }


    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();

        // The action-bar up arrow just closes this screen.
        if (id == android.R.id.home) {
            finish();
            return true;
        }

        return super.onOptionsItemSelected(item);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // check whether the result is ok
        if (resultCode == RESULT_OK) {
            // Check for the request code
            switch (requestCode) {
                // Only the contact-picker code is handled; an OK result with any other code is
                // ignored.
                case RESULT_PICK_CONTACT:
                    contactPicked(data);
                    break;
            }
        } else {
            // Any non-OK result, whatever its request code, shows this toast, including a user who
            // simply backed out of the picker.
            FancyToast.makeText(this, "Failed to pick contact. Please try again", FancyToast.LENGTH_LONG, FancyToast.INFO, false).show();
        }
    }

    /**
     * Reads the picked phone row, normalises its number to its last 10 digits and, if at least 10
     * digits were present, opens an editable name dialog that leads to AddPlayerTask. Any
     * exception, such as a failed query, is printed and the flow stops silently.
     */
    private void contactPicked(Intent data) {
        try {
            Cursor cursor = null;

            String phoneNo = null;
            String name = null;
            Uri uri = data.getData();
            cursor = this.getContentResolver().query(uri, null, null, null, null);
            // The picked Uri names a single row, so only the first row is read.
            cursor.moveToFirst();
            int phoneIndex = cursor.getColumnIndex(ContactsContract.CommonDataKinds.Phone.NUMBER);
            int nameIndex = cursor.getColumnIndex(ContactsContract.CommonDataKinds.Phone.DISPLAY_NAME);
            phoneNo = cursor.getString(phoneIndex);
            name = cursor.getString(nameIndex);
            cursor.close();
            System.out.println("phoneNo " + phoneNo);
            System.out.println("name " + name);

            // Removes every non-digit: "+91 98765-43210" becomes "919876543210".
            String phoneno = phoneNo.replaceAll("\\D+", "");
            System.out.println("added phone no 1111 " + phoneno);

            // Fewer than 10 digits, e.g. "12345", skips the dialog and shows the error toast.
            if (phoneno.length() >= 10) {

                // Continuing the example, "919876543210" (12 digits) keeps its last 10,
                // "9876543210". A country prefix is dropped here and taken from the picker
                // instead.
                final String cellNumber = getLastnCharacters(phoneno, 10);

                View view = getLayoutInflater().inflate(R.layout.player_phone_details_dialog_box, null);
                final EditText playerFirstName = (EditText) view.findViewById(R.id.playerFirstName);
                final EditText playerLastName = (EditText) view.findViewById(R.id.playerLastName);
                final EditText playerPhoneNumber = (EditText) view.findViewById(R.id.playerPhoneNumber);

                final CountryCodePicker ccp = (CountryCodePicker) view.findViewById(R.id.ccp);

                // The display name is split on runs of whitespace: "Ann Marie Lee" gives first
                // "Ann" and last "Marie", with "Lee" discarded; "Prince" gives an empty last name
                // that the user must fill in.
                String parts[] = name.split("\\s+");
                if (parts.length >= 2) {
                    playerFirstName.setText(parts[0]);
                    playerLastName.setText(parts[1]);
                } else if (parts.length == 1) {
                    playerFirstName.setText(parts[0]);
                    playerLastName.setText("");
                } else {
                    playerFirstName.setText("");
                    playerLastName.setText("");
                }
                playerPhoneNumber.setText(cellNumber);
                // The number comes from the contact and cannot be edited; only the names and the
                // country code can change.
                playerPhoneNumber.setEnabled(false);

                AlertDialog.Builder builder = new AlertDialog.Builder(TeamDetailsActivity.this);
                builder.setTitle("Info");
                builder.setView(view);
                builder.setCancelable(true);

                builder.setPositiveButton(
                        "Done",
                        new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int id) {

                                // Both names are required; either one being empty stops the add
                                // with a toast.
                                if (playerFirstName.getText().toString().length() == 0) {
                                    FancyToast.makeText(TeamDetailsActivity.this, "First name of player is missing", FancyToast.LENGTH_LONG, FancyToast.INFO, false).show();
                                    return;
                                }

                                if (playerLastName.getText().toString().length() == 0) {
                                    FancyToast.makeText(TeamDetailsActivity.this, "Last name of player is missing", FancyToast.LENGTH_LONG, FancyToast.INFO, false).show();
                                    return;
                                }

                                System.out.println("cellNumber " + cellNumber);

                                // Duplicates are matched on the 10-digit number against each
                                // loaded player's telephone, so the check only works if the server
                                // stores numbers in the same 10-digit form.
                                boolean exists = false;
                                for (int i = 0; i < teamList.size(); i++) {
                                    if ((teamList.get(i)).getTelephone().compareToIgnoreCase(cellNumber) == 0) {
                                        System.out.println("Matching number");
                                        exists = true;
                                        break;
                                    }
                                }

                                // The two names are joined with one space and sent as a single
                                // "name" field.
                                String playerName = (playerFirstName.getText().toString() + " " + playerLastName.getText().toString());
                                if (exists == false) {
                                    // The country code picked in the dialog, with its leading "+",
                                    // is sent apart from the 10-digit number.
                                    String countryCode = ccp.getSelectedCountryCodeWithPlus();
                                    new AddPlayerTask(TeamDetailsActivity.this, playerName, countryCode, cellNumber).execute();
                                } else {
                                    FancyToast.makeText(TeamDetailsActivity.this, "Already added", FancyToast.LENGTH_LONG, FancyToast.INFO, false).show();
                                }
                            }
                        });

                dialog = builder.create();
                dialog.show();
            } else {
                FancyToast.makeText(TeamDetailsActivity.this, "Phone number should be minimum 10 digits", FancyToast.LENGTH_LONG, FancyToast.ERROR, false).show();
            }

        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Manual entry: the same details dialog as the contact flow, but empty and with an editable
     * number. It is validated and checked for duplicates the same way before AddPlayerTask runs.
     */
    private void addNewContact() {

        View view = getLayoutInflater().inflate(R.layout.player_phone_details_dialog_box, null);
        final EditText playerFirstName = (EditText) view.findViewById(R.id.playerFirstName);
        final EditText playerLastName = (EditText) view.findViewById(R.id.playerLastName);
        final EditText playerPhoneNumber = (EditText) view.findViewById(R.id.playerPhoneNumber);

        final CountryCodePicker ccp = (CountryCodePicker) view.findViewById(R.id.ccp);

        final AlertDialog.Builder builder = new AlertDialog.Builder(TeamDetailsActivity.this);

        builder.setView(view);
        builder.setCancelable(true);

        builder.setPositiveButton(
                "Done",
                new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int id) {

                        String number = playerPhoneNumber.getText().toString();
                        // Non-digits are stripped before the length rule, so "(987) 654-3210"
                        // becomes "9876543210".
                        String phoneno = number.replaceAll("\\D+", "");
                        phoneno = phoneno.replaceAll("\\s+", "");
                        // Longer input keeps only its last 10 digits, so "00919876543210" is sent
                        // as "9876543210".
                        String cellNumber = getLastnCharacters(phoneno, 10);

                        if (playerFirstName.getText().toString().length() == 0) {
                            FancyToast.makeText(TeamDetailsActivity.this, "First name of player is missing", FancyToast.LENGTH_LONG, FancyToast.INFO, false).show();
                            return;
                        }

                        if (playerLastName.getText().toString().length() == 0) {
                            FancyToast.makeText(TeamDetailsActivity.this, "Last name of player is missing", FancyToast.LENGTH_LONG, FancyToast.INFO, false).show();
                            return;
                        }

                        // Checked after the names; shorter input such as "98765 4321" (9 digits)
                        // is rejected here.
                        if (cellNumber.length() < 10) {
                            FancyToast.makeText(TeamDetailsActivity.this, "Phone number should be minimum 10 digits.", FancyToast.LENGTH_LONG, FancyToast.INFO, false).show();
                            return;
                        }

                        System.out.println("cellNumber " + cellNumber);

                        boolean exists = false;
                        for (int i = 0; i < teamList.size(); i++) {
                            if ((teamList.get(i)).getTelephone().compareToIgnoreCase(cellNumber) == 0) {
                                System.out.println("Matching number");
                                exists = true;
                                break;
                            }
                        }

                        String playerName = (playerFirstName.getText().toString() + " " + playerLastName.getText().toString());
                        if (exists == false) {
                            String countryCode = ccp.getSelectedCountryCodeWithPlus();
                            new AddPlayerTask(TeamDetailsActivity.this, playerName, countryCode, cellNumber).execute();
                        } else {
                            FancyToast.makeText(TeamDetailsActivity.this, "Already added", FancyToast.LENGTH_LONG, FancyToast.INFO, false).show();
                        }
                    }
                });

        dialog = builder.create();
        dialog.show();
    }

    /**
     * Returns the last subStringLength characters, or the whole string when it is no longer than
     * that. For "919876543210" and 10, startIndex is 12 - 10 = 2, giving "9876543210"; "12345" is
     * returned unchanged.
     */
    String getLastnCharacters(String inputString, int subStringLength) {
        int length = inputString.length();
        if (length <= subStringLength) {
            return inputString;
        }
        int startIndex = length - subStringLength;
        return inputString.substring(startIndex);
    }

    /**
     * Blocking HTTPS POST for the team's players, called from MyTeamAsyncTask.doInBackground. It
     * returns the raw gzip-decoded body only for HTTP 200; any other status, or any exception
     * along the way, gives null.
     */
    public String getMyTeam() {
        URL url;
        HttpsURLConnection connection = null;
        try {
            url = new URL(Constants.BASE_URL + "api/GetTeamPlayerById.php");
            // The cast needs BASE_URL to use https; any other scheme throws into the catch and
            // returns null.
            connection = (HttpsURLConnection) url.openConnection();

            SSLContext sc = SSLContext.getInstance("TLS");
            // Null key and trust managers make the TLS context use the platform defaults.
            sc.init(null, null, new SecureRandom());
            connection.setSSLSocketFactory(sc.getSocketFactory());

            // Asks for a gzip body and no cached reply. The read below always decodes gzip, so a
            // plain-text reply throws in the GZIPInputStream constructor and ends as null.
            connection.setRequestProperty("Accept-Encoding", "gzip");
            connection.setRequestProperty("Pragma", "no-cache");
            connection.setRequestProperty("Cache-Control", "no-cache");
            connection.setRequestProperty("Expires", "-1");

            connection.setReadTimeout(Constants.timeOut);
            connection.setConnectTimeout(Constants.timeOut);
            connection.setRequestMethod("POST");
            connection.setDoInput(true);
            connection.setDoOutput(true);
            // The parameters are built with Uri.Builder only to get form-encoded text; the query
            // string is written as the POST body, not appended to the URL.
            Uri uri = new Uri.Builder()
                    .appendQueryParameter("team_id", teamId)
                    .appendQueryParameter("id", pref.getString(Constants.USER_ID, "0"))
                    .build();

            String url_params = uri.getEncodedQuery();
            OutputStream os = connection.getOutputStream();
            BufferedWriter writer = new BufferedWriter(new OutputStreamWriter(os, "UTF-8"));
            writer.write(url_params);
            writer.flush();
            writer.close();
            os.close();
            // The body was already written, which opens the connection, so this call has no
            // further effect; getResponseCode waits for the reply.
            connection.connect();

            int responseCode = connection.getResponseCode();
            System.out.println("responseCode " + responseCode);

            if (responseCode == HttpURLConnection.HTTP_OK) {

                InputStream is = connection.getInputStream();
                GZIPInputStream gzis = new GZIPInputStream(is);
                BufferedReader reader = new BufferedReader(new InputStreamReader(gzis));
                String payload = "";
                // Lines are joined with no separator, which is harmless for JSON but drops line
                // breaks inside string values.
                for (String temp = reader.readLine(); temp != null; temp = reader.readLine()) {
                    payload += temp;
                }
                System.out.println("##response " + payload);
                return payload;
            } else {
                return null;
            }

        } catch (Exception e) {
            System.out.println("Exception " + e.toString());
            return null;
        }
    }


    /**
     * Sends a delete for one player of this team and, when the reply parses, reloads the list. The
     * activity argument is unused; the task reads the outer activity's fields directly.
     */
    class DeletePlayerFromTeamByIdTask extends AsyncTask<Void, Void, String> {

        String playerId;

        public DeletePlayerFromTeamByIdTask(TeamDetailsActivity teamDetailsActivity, String playerId) {
            this.playerId = playerId;
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            loadingView.show();
        }

        @Override
        protected String doInBackground(Void... voids) {
            URL url;
            HttpsURLConnection connection = null;
            try {
                url = new URL(Constants.BASE_URL + "api/DeletePlayerFromTeamById.php");
                connection = (HttpsURLConnection) url.openConnection();

                SSLContext sc = SSLContext.getInstance("TLS");
                sc.init(null, null, new SecureRandom());
                connection.setSSLSocketFactory(sc.getSocketFactory());

                connection.setRequestProperty("Accept-Encoding", "gzip");
                connection.setRequestProperty("Pragma", "no-cache");
                connection.setRequestProperty("Cache-Control", "no-cache");
                connection.setRequestProperty("Expires", "-1");

                connection.setReadTimeout(Constants.timeOut);
                connection.setConnectTimeout(Constants.timeOut);
                connection.setRequestMethod("POST");
                connection.setDoInput(true);
                connection.setDoOutput(true);
                // The three fields are player, team and the acting user, posted like in getMyTeam.
                Uri uri = new Uri.Builder()
                        .appendQueryParameter("player_id", playerId)
                        .appendQueryParameter("team_id", teamId)
                        .appendQueryParameter("id", pref.getString(Constants.USER_ID, "0"))
                        .build();

                String url_params = uri.getEncodedQuery();
                OutputStream os = connection.getOutputStream();
                BufferedWriter writer = new BufferedWriter(new OutputStreamWriter(os, "UTF-8"));
                writer.write(url_params);
                writer.flush();
                writer.close();
                os.close();
                connection.connect();

                int responseCode = connection.getResponseCode();
                System.out.println("responseCode " + responseCode);

                if (responseCode == HttpURLConnection.HTTP_OK) {

                    InputStream is = connection.getInputStream();
                    GZIPInputStream gzis = new GZIPInputStream(is);
                    BufferedReader reader = new BufferedReader(new InputStreamReader(gzis));
                    String payload = "";
                    for (String temp = reader.readLine(); temp != null; temp = reader.readLine()) {
                        payload += temp;
                    }
                    System.out.println("##response " + payload);
                    return payload;
                } else {
                    return null;
                }

            } catch (Exception e) {
                System.out.println("Exception " + e.toString());
                return null;
            }
        }

        @Override
        protected void onPostExecute(String payload) {
            super.onPostExecute(payload);
            loadingView.hide();
            // After a successful delete the list is emptied and a fresh MyTeamAsyncTask refills it
            // from the server; otherwise the rows stay as they are.
            if (payload != null) {
                try {
                    // Only the presence of a "msg" field is checked; whatever it says is shown as
                    // a success toast, and a reply without it falls into the catch.
                    JSONObject jsonObj = new JSONObject(payload);

                    FancyToast.makeText(TeamDetailsActivity.this, jsonObj.getString("msg"), FancyToast.LENGTH_LONG, FancyToast.SUCCESS, false).show();

                    // A reload needs the network again; without it the list is cleared in memory
                    // but the rows on screen stay until the next resume.
                    if (Constants.isNetworkAvailable(TeamDetailsActivity.this)) {
                        teamList.clear();
                        new MyTeamAsyncTask(TeamDetailsActivity.this).execute();
                    } else {
                        Constants.internetAlert(TeamDetailsActivity.this);
                    }

                } catch (Exception e) {
                    FancyToast.makeText(TeamDetailsActivity.this, "Something went wrong. Please try again", FancyToast.LENGTH_LONG, FancyToast.INFO, false).show();
                }
            } else {
                // This message, with "!", marks a null payload (non-200 or an exception); the one
                // without "!" above marks a reply that did not parse.
                FancyToast.makeText(TeamDetailsActivity.this, "Something went wrong. Please try again!", FancyToast.LENGTH_LONG, FancyToast.INFO, false).show();
            }
        }
    }

    /**
     * Posts a new player's name, country code and 10-digit number for this team, then restarts the
     * screen to show the updated list.
     */
    class AddPlayerTask extends AsyncTask<Void, Void, String> {

        String playerName;
        String playerPhone;
        String countryCode;

        /**
         * Argument order is name, country code, phone, while the fields are assigned phone before
         * country code; both callers pass them in this order.
         */
        public AddPlayerTask(TeamDetailsActivity teamDetailsActivity, String playerName, String countryCode, String playerPhone) {
            this.playerName = playerName;
            this.playerPhone = playerPhone;
            this.countryCode = countryCode;
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            loadingView.show();
        }

        @Override
        protected String doInBackground(Void... voids) {
            URL url;
            HttpsURLConnection connection = null;
            try {
                url = new URL(Constants.BASE_URL + "api/AddPlayerFromContact.php");
                connection = (HttpsURLConnection) url.openConnection();

                SSLContext sc = SSLContext.getInstance("TLS");
                sc.init(null, null, new SecureRandom());
                connection.setSSLSocketFactory(sc.getSocketFactory());

                connection.setRequestProperty("Accept-Encoding", "gzip");
                connection.setRequestProperty("Pragma", "no-cache");
                connection.setRequestProperty("Cache-Control", "no-cache");
                connection.setRequestProperty("Expires", "-1");

                connection.setReadTimeout(Constants.timeOut);
                connection.setConnectTimeout(Constants.timeOut);
                connection.setRequestMethod("POST");
                connection.setDoInput(true);
                connection.setDoOutput(true);
                // The number goes in "telephone" and the code with its "+" in "countryCode",
                // alongside the team and acting user ids.
                Uri uri = new Uri.Builder()
                        .appendQueryParameter("name", playerName)
                        .appendQueryParameter("countryCode", countryCode)
                        .appendQueryParameter("telephone", playerPhone)
                        .appendQueryParameter("team_id", teamId)
                        .appendQueryParameter("id", pref.getString(Constants.USER_ID, "0"))
                        .build();

                String url_params = uri.getEncodedQuery();
                OutputStream os = connection.getOutputStream();
                BufferedWriter writer = new BufferedWriter(new OutputStreamWriter(os, "UTF-8"));
                writer.write(url_params);
                writer.flush();
                writer.close();
                os.close();
                connection.connect();

                int responseCode = connection.getResponseCode();
                System.out.println("responseCode " + responseCode);

                if (responseCode == HttpURLConnection.HTTP_OK) {

                    InputStream is = connection.getInputStream();
                    GZIPInputStream gzis = new GZIPInputStream(is);
                    BufferedReader reader = new BufferedReader(new InputStreamReader(gzis));
                    String payload = "";
                    for (String temp = reader.readLine(); temp != null; temp = reader.readLine()) {
                        payload += temp;
                    }
                    System.out.println("##response " + payload);
                    return payload;
                } else {
                    return null;
                }

            } catch (Exception e) {
                System.out.println("Exception " + e.toString());
                return null;
            }
        }

        @Override
        protected void onPostExecute(String payload) {
            super.onPostExecute(payload);
            loadingView.hide();
            // As in the delete task, the list is emptied only when the reply says the player went in.
            if (payload != null) {
                try {
                    JSONObject jsonObj = new JSONObject(payload);

                    // Any reply holding a "msg" string is treated as success, whatever that
                    // message says.
                    FancyToast.makeText(TeamDetailsActivity.this, jsonObj.getString("msg"), FancyToast.LENGTH_LONG, FancyToast.SUCCESS, false).show();
                    teamList.clear();
                    // Restart the activity so the list is reloaded
                    finish();
                    // getIntent() still carries team_id and is_owner, so the new instance opens on
                    // the same team and loads it in onResume.
                    startActivity(getIntent());

                } catch (Exception e) {
                    FancyToast.makeText(TeamDetailsActivity.this, "Something went wrong. Please try again", FancyToast.LENGTH_LONG, FancyToast.INFO, false).show();
                }
            } else {
                FancyToast.makeText(TeamDetailsActivity.this, "Something went wrong. Please try again!", FancyToast.LENGTH_LONG, FancyToast.INFO, false).show();
            }
        }
    }


    /**
     * Loads the team's players through getMyTeam and rebuilds teamList, switching between the list
     * and the "no data" layout.
     */
    class MyTeamAsyncTask extends AsyncTask<Void, Void, String> {

        /**
         * The argument is unused; the task works on the outer activity's fields.
         */
        public MyTeamAsyncTask(TeamDetailsActivity teamDetailsActivity) {
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            loadingView.show();
        }

        @Override
        protected String doInBackground(Void... voids) {
            return getMyTeam();
        }

        @Override
        protected void onPostExecute(String payload) {
            super.onPostExecute(payload);
            loadingView.hide();
            // The list is emptied and the adapter notified before parsing, so a failed load leaves
            // an empty list on screen.
            teamList.clear();
            tAdapter.notifyDataSetChanged();
            if (payload != null) {
                try {
                    JSONArray jsonArray = new JSONArray(payload);

                    // An empty array shows the "no data" layout in place of the list.
                    if (jsonArray.length() == 0) {
                        nodatafoundRL.setVisibility(View.VISIBLE);
                        recyclerViewMyTeamPlayer.setVisibility(View.GONE);
                    } else {
                        nodatafoundRL.setVisibility(View.GONE);
                        recyclerViewMyTeamPlayer.setVisibility(View.VISIBLE);

                        // Each element must carry all six keys read below; a missing one throws
                        // and stops the loop, leaving the rows added so far in teamList without a
                        // second adapter refresh.
                        for (int i = 0; i < jsonArray.length(); i++) {
                            TeamPlayerModel team = new TeamPlayerModel();
                            JSONObject jsonObject = jsonArray.getJSONObject(i);

                            team.setUserID(jsonObject.getString("user_profile_id"));
                            team.setTelephone(jsonObject.getString("telephone"));
                            // The display name is first and last name joined with one space, the
                            // same form the add flows send.
                            team.setName(jsonObject.getString("first_name") + " " + jsonObject.getString("last_name"));
                            team.setImagePath(jsonObject.getString("image_path"));
                            team.setIsPhoneVerfied(jsonObject.getString("phone_verified"));

                            teamList.add(team);
                        }

                        tAdapter.notifyDataSetChanged();
                    }

                } catch (Exception e) {
                    // Reached when the body is not a JSON array or an element lacks a key.
                    FancyToast.makeText(TeamDetailsActivity.this, "Something went wrong. Please try again", FancyToast.LENGTH_LONG, FancyToast.INFO, false).show();
                }
            } else {
                FancyToast.makeText(TeamDetailsActivity.this, "Something went wrong. Please try again!", FancyToast.LENGTH_LONG, FancyToast.INFO, false).show();
            }
        }
    }
}
