/*
 * Loads one team's players from the server, lets the user pick players and the captain,
 * vice-captain and wicket-keeper roles, and saves that choice as JSON in shared preferences.
 * onCreate wires the views and listeners, and each onResume starts MyTeamAsyncTask. That task runs
 * getMyTeam off the main thread, refills teamList, rebuilds the adapter and selects every player.
 * New players come from the contact picker (onActivityResult, then contactPicked) or from manual
 * entry (addNewContact); both go through AddPlayerTask, which appends the returned player to
 * teamList. The Done button and the toolbar Up arrow run the same checks, write the JSON under
 * TEAM1 or TEAM2 chosen by returnCode, then finish with returnCode as the result code.
 */
package com.lornevia.mindnotion.activity;

import android.Manifest;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.provider.ContactsContract;
import android.support.design.widget.FloatingActionButton;
import android.support.v4.app.ActivityCompat;
import android.support.v7.app.AlertDialog;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.DefaultItemAnimator;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.RadioGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.hbb20.CountryCodePicker;
import com.rw.loadingdialog.LoadingView;
import com.lornevia.mindnotion.adapter.LatestTeamAdapter;
import com.lornevia.mindnotion.constant.Constants;
import com.lornevia.mindnotion.model.TeamPlayerModel;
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
 * Implements the permission callback so that the READ_CONTACTS request made in permissionChecker
 * is answered in onRequestPermissionsResult.
 */
public class LatestTeamDetailsActivity extends AppCompatActivity implements ActivityCompat.OnRequestPermissionsResultCallback{

    /**
     * Backing list shared with the adapter. MyTeamAsyncTask clears and refills it, AddPlayerTask
     * appends to it, and the Done and Up handlers look up names and pictures in it by player id.
     */
    private List<TeamPlayerModel> teamList = new ArrayList<>();
    /**
     * Replaced by a new instance after every fetch that returns players, so code that needs the
     * current selection must read it through this field at the time of use and not keep an earlier
     * reference.
     */
    private LatestTeamAdapter tAdapter;
    private RecyclerView recyclerViewMyTeamPlayer;
    private RelativeLayout tdaRL;
    /**
     * Overlay attached to tdaRL; shown in onPreExecute and hidden in onPostExecute of both
     * background tasks.
     */
    private LoadingView loadingView;
    /**
     * Team id from the launching intent; sent as team_id in both server requests and written as
     * team_id in the saved JSON.
     */
    private String teamId = new String();
    private String teamName = new String();
    private String teamLogo = new String();
    private TextView title;
    private RadioGroup radio;
    /**
     * Role ids use the string "0" to mean no player chosen; the Done and Up checks compare against
     * "0" to detect a missing captain or keeper.
     */
    private String captainId = new String("0");
    private String vicecaptainId = new String("0");
    private String keepeId = new String("0");
    /**
     * Holds the most recently created dialog. The OK handlers dismiss whatever this field holds
     * when they are clicked, so opening a second dialog before the first is closed repoints them
     * at the newer one.
     */
    private AlertDialog dialog = null;
    /**
     * Comes from the intent extra. A value of 1 saves under Constants.TEAM1 and any other value
     * under TEAM2, and the same number is passed to setResult.
     */
    private int returnCode = 0;
    /**
     * Snapshot of the adapter's selection, taken at the start of each Done or Up handling.
     */
    private List<String> selectedIds = new ArrayList<>();
    private FrameLayout framelayout;
    private TextView playerCountTV;
    private SharedPreferences pref;
    private RelativeLayout nodatafoundRL;
    private FloatingActionButton addPlayerFAB;
    /**
     * Request code for the contact picker; onActivityResult matches it to route the result to
     * contactPicked.
     */
    private static final int RESULT_PICK_CONTACT = 2018;
    private Button doneBtn;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_latest_team_details);
        // Runs before the views are set up; the grant or denial arrives later through
        // onRequestPermissionsResult.
        permissionChecker();
        Intent in = getIntent();
        teamId = in.getStringExtra("teamID");
        // Defaults to 0 when the extra is missing, which sends the saved team to the TEAM2 key.
        returnCode = in.getIntExtra("returnCode",0);
        // Read by both request builders for the user id, which defaults to "0" when none is
        // stored.
        pref = getSharedPreferences(Constants.PREFS_NAME, MODE_PRIVATE);
        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        toolbar.setTitleTextColor(getResources().getColor(android.R.color.white));
        setSupportActionBar(toolbar);
        title = (TextView) toolbar.findViewById(R.id.title);
        title.setText("Teams Selection");
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setDisplayShowHomeEnabled(true);
        addPlayerFAB = (FloatingActionButton)findViewById(R.id.addPlayerFAB);
        addPlayerFAB.setVisibility(View.VISIBLE);
        tdaRL = (RelativeLayout)findViewById(R.id.tdaRL);
        nodatafoundRL = (RelativeLayout)findViewById(R.id.nodatafoundRL);
        // Hidden until a fetch returns an empty player array.
        nodatafoundRL.setVisibility(View.GONE);
        doneBtn = (Button)findViewById(R.id.doneBtn);
        radio = (RadioGroup) findViewById(R.id.radioGroupSelect);
        // Selects all or clears the whole selection depending on which radio button was chosen.
        radio.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(RadioGroup arg0, int arg1) {
                //get index of your RadioButton
                View radioButton = radio.findViewById(arg1);
                // Uses the child position rather than the view id, so the meaning of each case
                // depends on the order of the buttons in the layout.
                int idx = radio.indexOfChild(radioButton);
                switch (idx){
                    case 0:
                        // Index 0 selects everyone. With 14 players loaded, all 14 ids are passed
                        // to the adapter and the counter shows "14\nplayers".
                        List<String> listIds = new ArrayList<>();
                        for(int i =0; i < teamList.size(); i++){
                            listIds.add(teamList.get(i).getUserID());
                        }
                        tAdapter.setAllSelection(listIds);
                        tAdapter.notifyDataSetChanged();
                        setPlayerCount(String.valueOf(listIds.size()));
                        break;
                    case 1:
                        // Clearing also resets the captain and keeper to the "0" sentinel but
                        // leaves vicecaptainId as it was, so the Done checks will ask for a
                        // captain and keeper again.
                        captainId = "0";
                        keepeId = "0";
                        tAdapter.clearAllSelection();
                        tAdapter.notifyDataSetChanged();
                        setPlayerCount("0");
                        break;
                }
            }
        });
        framelayout = (FrameLayout)findViewById(R.id.framelayout);
        // The player counter stays hidden until setPlayerCount is first called, after the first
        // fetch or a radio choice.
        framelayout.setVisibility(View.GONE);
        playerCountTV = (TextView)findViewById(R.id.playerCountTV);
        playerCountTV.setVisibility(View.GONE);
        /**
         * Done Button Click
         */
        doneBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // The order of checks matters: a missing captain is reported before a missing
                // keeper, and both before an empty selection.
                selectedIds = tAdapter.getSelection();
                if(captainId.compareToIgnoreCase("0") == 0){
                    showTeamSelectionNotification("Please select team captain");
                    return;
                }
                if(keepeId.compareToIgnoreCase("0") == 0){
                    showTeamSelectionNotification("Please select team wicket keeper");
                    return;
                }
                // Rejects both an empty selection and a selection of exactly one player.
                if(selectedIds.size() <= 1){
                    showTeamSelectionNotification("No players are select. Please select player");
                    return;
                }
                boolean isCaptainExist = selectedIds.contains(captainId);
                boolean isKeeperExist = selectedIds.contains(keepeId);
                // flag is 2 when both captain and keeper are among the selected ids. It is 1 when
                // only the keeper is selected, and 3 whenever the keeper is missing, which
                // overrides the captain result. For example, selection [4,7,9] with captain 7 and
                // keeper 5 gives 2, then 3 because 5 is absent.
                int flag = isCaptainExist ? 2 : 1;
                if(!isKeeperExist){
                    flag = 3;
                }
                if(selectedIds.size() <= 1){
                    showTeamSelectionNotification("No players are select. Please select players");
                }
                if(flag == 1){
                    showTeamSelectionNotification("Captain should be from selected player list");
                    return;
                }
                if(flag == 3){
                    showTeamSelectionNotification("Wicket-Keeper should be from selected player list");
                    return;
                }

                try {
                    // Builds {"team_id":..., "team_details":[...]} with one object per selected
                    // id, in selection order.
                    JSONObject jObj = new JSONObject();
                    jObj.put("team_id",teamId);
                    JSONArray jsonPlayer = new JSONArray();
                    for(int i=0; i < selectedIds.size(); i++){

                        JSONObject jPlayer = new JSONObject();
                        jPlayer.put("player_id",String.valueOf(selectedIds.get(i)));
                        // Linear lookup of the player's display data. If an id has no match in
                        // teamList, that entry is saved without player_name and player_pic.
                        for(int j =0; j < teamList.size(); j++){
                            if(teamList.get(j).getUserID().compareToIgnoreCase(String.valueOf(selectedIds.get(i))) == 0 ){
                                jPlayer.put("player_name",teamList.get(j).getName());
                                jPlayer.put("player_pic",teamList.get(j).getImagePath());
                            }
                        }
                        // Each role is a "1"/"0" string. For example, with captain 7, vice-captain
                        // 9 and keeper 4, player 7 gets is_captain "1", is_vicecaptain "0" and
                        // is_keeper "0".
                        if(String.valueOf(selectedIds.get(i)).compareToIgnoreCase(captainId) == 0){
                            jPlayer.put("is_captain","1");
                        }else{
                            jPlayer.put("is_captain","0");
                        }
                        if(String.valueOf(selectedIds.get(i)).compareToIgnoreCase(vicecaptainId) == 0){
                            jPlayer.put("is_vicecaptain","1");
                        }else{
                            jPlayer.put("is_vicecaptain","0");
                        }
                        if(String.valueOf(selectedIds.get(i)).compareToIgnoreCase(keepeId) == 0){
                            jPlayer.put("is_keeper","1");
                        }else{
                            jPlayer.put("is_keeper","0");
                        }
                        jsonPlayer.put(jPlayer);
                    }
                    jObj.put("team_details",jsonPlayer);
                    // This local shadows the pref field but opens the same preferences file.
                    SharedPreferences pref = getApplicationContext().getSharedPreferences(Constants.PREFS_NAME, MODE_PRIVATE);
                    SharedPreferences.Editor editor = pref.edit();
                    if(returnCode == 1){
                        editor.putString(Constants.TEAM1,jObj.toString());
                    }else{
                        editor.putString(Constants.TEAM2,jObj.toString());
                    }

                    // commit writes synchronously, so the JSON is already stored by the time
                    // finish returns control to the caller.
                    editor.commit();
                    System.out.println("### JSON " + jObj.toString());
                    // Exactly 11 players finishes at once. Fewer or more players first shows a
                    // notice, and its OK button still saves and finishes with the same result, so
                    // 11 is advised but not enforced.
                    if(selectedIds.size() < 11){
                        LayoutInflater factory = getLayoutInflater();
                        final View alertDialog = factory.inflate(R.layout.ok_button_dialog_box, null);
                        final Button okButton = (Button) alertDialog.findViewById(R.id.okButton);
                        TextView messageTV = (TextView)alertDialog.findViewById(R.id.messageTV);
                        messageTV.setText("Team players are less than 11");
                        okButton.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                // Dismisses the dialog held in the field, which is the one created
                                // just below.
                                dialog.dismiss();
                                Intent intent = new Intent();
                                setResult(returnCode, intent);
                                finish();
                            }
                        });
                        AlertDialog.Builder adb = new AlertDialog.Builder(LatestTeamDetailsActivity.this);
                        adb.setView(alertDialog);
                        adb.setCancelable(true);
                        dialog = adb.create();
                        dialog.getWindow().setBackgroundDrawableResource(android.R.color.transparent);
                        dialog.show();
                    }
                    if(selectedIds.size() > 11){
                        LayoutInflater factory = getLayoutInflater();
                        final View alertDialog = factory.inflate(R.layout.ok_button_dialog_box, null);
                        final Button okButton = (Button) alertDialog.findViewById(R.id.okButton);
                        TextView messageTV = (TextView)alertDialog.findViewById(R.id.messageTV);
                        messageTV.setText("Team players are greater than 11");
                        okButton.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                dialog.dismiss();
                                Intent intent = new Intent();
                                setResult(returnCode, intent);
                                finish();
                            }
                        });
                        AlertDialog.Builder adb = new AlertDialog.Builder(LatestTeamDetailsActivity.this);
                        adb.setView(alertDialog);
                        adb.setCancelable(true);
                        dialog = adb.create();
                        dialog.getWindow().setBackgroundDrawableResource(android.R.color.transparent);
                        dialog.show();
                    }
                    if(selectedIds.size() == 11){
                        Intent intent = new Intent();
                        setResult(returnCode, intent);
                        finish();
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });
        // A single overlay on tdaRL serves both the team fetch and the add-player request.
        loadingView = new LoadingView.Builder(this)
                .setProgressColorResource(R.color.colorAccent)
                .setBackgroundColorRes(R.color.colorPrimary)
                .setProgressStyle(LoadingView.ProgressStyle.CYCLIC)
                .attachTo(tdaRL);
        recyclerViewMyTeamPlayer = (RecyclerView) findViewById(R.id.recyclerViewMyTeamPlayer);
        // An adapter over the still-empty list is installed at once, so the radio and Done
        // handlers have an adapter before the first fetch completes.
        tAdapter = new LatestTeamAdapter(teamList, LatestTeamDetailsActivity.this);
        LinearLayoutManager mLayoutManager = new LinearLayoutManager(getApplicationContext());
        recyclerViewMyTeamPlayer.setLayoutManager(mLayoutManager);
        recyclerViewMyTeamPlayer.setItemAnimator(new DefaultItemAnimator());
        recyclerViewMyTeamPlayer.setAdapter(tAdapter);

        // Offers two ways to add a player: picking a phone contact or typing the details by hand.
        addPlayerFAB.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                LayoutInflater li = LayoutInflater.from(LatestTeamDetailsActivity.this);
                View promptsView = li.inflate(R.layout.add_player_dialog_box, null);
                final AlertDialog alertDialog = new AlertDialog.Builder(LatestTeamDetailsActivity.this).create();
                alertDialog.setView(promptsView);
                /**
                 * Reading contact button click
                 */
                Button contactAddBtn = (Button)promptsView.findViewById(R.id.contactAddBtn);
                contactAddBtn.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        alertDialog.dismiss();
                        // The picker returns the URI of one phone-number row. It arrives in
                        // onActivityResult under RESULT_PICK_CONTACT and then in contactPicked.
                        // Returning from the picker also triggers onResume, which refetches the
                        // team.
                        Intent intent = new Intent(Intent.ACTION_PICK, ContactsContract.CommonDataKinds.Phone.CONTENT_URI);
                        startActivityForResult(intent, RESULT_PICK_CONTACT);
                    }
                });
                /**
                 * Searching the existing contact
                 */
                Button searchAndAddBtn = (Button)promptsView.findViewById(R.id.searchAndAddBtn);
                // The search option in the shared layout is hidden, so only the other two buttons
                // are offered.
                searchAndAddBtn.setVisibility(View.GONE);
                /**
                 * add new contact option here
                 */
                Button AddNewBtn = (Button)promptsView.findViewById(R.id.AddNewBtn);
                AddNewBtn.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        alertDialog.dismiss();
                        addNewContact();
                    }
                });

                alertDialog.show();
            }
        });

        // Creates the first dialog and stores it in the dialog field.
        showNotification();
    }

    /**
     * Prints some notification
     * @param message
     */
    private void showTeamSelectionNotification(String message){
        // Every notice reuses the OK-button layout and replaces the shared dialog field, so its OK
        // button closes this dialog.
        LayoutInflater factory = getLayoutInflater();
        final View alertDialog = factory.inflate(R.layout.ok_button_dialog_box, null);
        final Button okButton = (Button) alertDialog.findViewById(R.id.okButton);
        TextView messageTV = (TextView)alertDialog.findViewById(R.id.messageTV);
        messageTV.setText(message);
        okButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }
        });
        AlertDialog.Builder adb = new AlertDialog.Builder(LatestTeamDetailsActivity.this);
        adb.setView(alertDialog);
        adb.setCancelable(true);
        dialog = adb.create();
        // A transparent window background lets the inflated layout supply its own shape.
        dialog.getWindow().setBackgroundDrawableResource(android.R.color.transparent);
        dialog.show();
    }

    /**
     * Add new contact for player
     */
    private void addNewContact(){
        // Manual entry: the same details layout as the contact path, but with an editable phone
        // field.
        LayoutInflater factory = getLayoutInflater();
        final View alertDialog = factory.inflate(R.layout.player_phone_details_dialog_box, null);

        final EditText playerFirstName = (EditText) alertDialog.findViewById(R.id.playerFirstName);
        final EditText playerLastName = (EditText) alertDialog.findViewById(R.id.playerLastName);
        final EditText playerPhoneNumber = (EditText) alertDialog.findViewById(R.id.playerPhoneNumber);
        final CountryCodePicker ccp = (CountryCodePicker)alertDialog.findViewById(R.id.ccp);

        AlertDialog.Builder adb = new AlertDialog.Builder(LatestTeamDetailsActivity.this);
        adb.setTitle("Info");
        adb.setView(alertDialog);
        adb.setCancelable(true);
        adb.setPositiveButton("Done", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                // Strips every non-digit and keeps the last 10 digits. For example, "+1 (555)
                // 010-2345" becomes "15550102345" and then "5550102345". The whitespace pass finds
                // nothing left to remove.
                String cellNumber = playerPhoneNumber.getText().toString().replaceAll("\\D+","").replaceAll("\\s+","");
                cellNumber = getLastnCharacters(cellNumber,10);
                // An AlertDialog positive button closes the dialog after this listener returns, so
                // a failed check shows a toast and the user must open the dialog again.
                if(playerFirstName.getText().toString().length() == 0){
                    FancyToast.makeText(LatestTeamDetailsActivity.this,"First name of player is missing",FancyToast.LENGTH_LONG,FancyToast.INFO,false).show();
                    return;
                }
                if(playerLastName.getText().toString().length() == 0){
                    FancyToast.makeText(LatestTeamDetailsActivity.this,"Last name of player is missing",FancyToast.LENGTH_LONG,FancyToast.INFO,false).show();
                    return;
                }
                // Fewer than 10 digits after cleaning is rejected. Longer input was already cut to
                // its last 10.
                if(cellNumber.length() < 10){
                    FancyToast.makeText(LatestTeamDetailsActivity.this,"Phone number should be minimum 10 digits.",FancyToast.LENGTH_LONG,FancyToast.INFO,false).show();
                    return;
                }
                System.out.println("cellNumber "+ cellNumber);
                boolean isExist = false;
                // Duplicate test against the telephone values returned by the server. A match
                // stops the add and shows "Already added".
                for(int i = 0; i < teamList.size(); i++){
                    if(teamList.get(i).getTelephone().compareToIgnoreCase(cellNumber) == 0){
                        isExist = true;
                        System.out.println("Matching number");
                        break;
                    }
                }
                String name = playerFirstName.getText().toString() + " " +  playerLastName.getText().toString();
                if(!isExist){
                    // The country code is taken from the picker, for example "+44", and sent
                    // separately from the 10 local digits.
                    String countryCode = ccp.getSelectedCountryCodeWithPlus();
                    AddPlayerTask task = new AddPlayerTask(LatestTeamDetailsActivity.this,name,countryCode,cellNumber);
                    task.execute();
                }else{
                    FancyToast.makeText(LatestTeamDetailsActivity.this,"Already added",FancyToast.LENGTH_LONG,FancyToast.INFO,false).show();
                }

            }
        });

        // Stored in the shared field, replacing any earlier dialog reference.
        dialog = adb.create();
        dialog.show();
    }
    //verifying permisssion
    public void permissionChecker() {
        // Asks only when the permission is missing and no rationale is due. If Android says a
        // rationale should be shown, no request is made here.
        String permission = Manifest.permission.READ_CONTACTS;
        //checking if permission is available
        if (ActivityCompat.checkSelfPermission(this,permission) != PackageManager.PERMISSION_GRANTED &&
                !ActivityCompat.shouldShowRequestPermissionRationale(this,permission)) {
            ActivityCompat.requestPermissions(this, new String[]{permission}, MY_PERMISSIONS_REQUEST_READ_CONTACT);
        }
    }

    //This method will be called when the user will tap on allow or deny
    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        //Checking the request code of our request
        if (requestCode == MY_PERMISSIONS_REQUEST_READ_CONTACT) {
            //Displaying a toast if permission is not granted
            if (grantResults.length != 1 || grantResults[0] != PackageManager.PERMISSION_GRANTED) {
                // Also reached when grantResults is empty, which Android returns when the request
                // is interrupted.
                Toast.makeText(this, "No permission to receive sms", Toast.LENGTH_SHORT).show();
            }
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Refetches on every resume, including the first one after onCreate and every return from
        // the contact picker, so each return rebuilds the list and resets the selection to all
        // players.
        if(Constants.isNetworkAvailable(LatestTeamDetailsActivity.this)){
            MyTeamAsyncTask task = new MyTeamAsyncTask(LatestTeamDetailsActivity.this);
            task.execute();
        }else{
            Constants.internetAlert(LatestTeamDetailsActivity.this);
        }
    }

    /**
     * Request code shared by the permission request and its callback.
     */
    final int MY_PERMISSIONS_REQUEST_READ_CONTACT = 1;

    /**
     * This inner class fetches the team's players from the server and stores them into the list.
     */
    class MyTeamAsyncTask extends AsyncTask<Void,Void,String> {

        public MyTeamAsyncTask(LatestTeamDetailsActivity latestTeamDetailsActivity) {
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            // Covers the layout while the request runs.
            loadingView.show();
        }

        @Override
        protected String doInBackground(Void... params) {
            // Runs the blocking HTTP call on the background thread and returns its body, or null
            // on failure.
            return getMyTeam();
        }

        @Override
        protected void onPostExecute(String response) {
            super.onPostExecute(response);
            // The list is cleared before parsing, so a failed or unparseable response leaves it
            // empty.
            loadingView.hide();
            teamList.clear();
            // Notifies right after the clear so the RecyclerView does not keep showing rows from
            // the cleared list.
            if (tAdapter != null) tAdapter.notifyDataSetChanged();
            if(response != null ) {

                try {
                    JSONArray jsonArrayPlayers = new JSONArray(response);
                    // An empty array hides the list and shows the no-data view, and players bring
                    // the list back. The Done button keeps its earlier visibility.
                    if (jsonArrayPlayers.length() == 0) {
                       nodatafoundRL.setVisibility(View.VISIBLE);
                        recyclerViewMyTeamPlayer.setVisibility(View.GONE);
                    }else {
                        nodatafoundRL.setVisibility(View.GONE);
                        recyclerViewMyTeamPlayer.setVisibility(View.VISIBLE);
                        JSONArray jsonArrayDiscussion = new JSONArray();
                        for (int i = 0; i < jsonArrayPlayers.length(); i++) {
                            TeamPlayerModel list = new TeamPlayerModel();
                            JSONObject jsonObj = jsonArrayPlayers.getJSONObject(i);

                            list.setUserID(jsonObj.getString("player_id"));
                            // Only the first role flag that is "1" is read, checked in the order
                            // captain, vice-captain, keeper. Role ids that no player sets here
                            // keep their earlier values, including values left from an earlier
                            // fetch.
                            if(jsonObj.getString("is_captain").compareToIgnoreCase("1") == 0){
                                captainId = jsonObj.getString("player_id");
                            }else if(jsonObj.getString("is_vicecaptain").compareToIgnoreCase("1") == 0){
                                vicecaptainId = jsonObj.getString("player_id");
                            }else if(jsonObj.getString("is_keeper").compareToIgnoreCase("1") == 0){
                                keepeId = jsonObj.getString("player_id");
                            }
                            // Display name is first and last name joined by one space. Every key
                            // read here must exist, or getString throws.
                            list.setName(jsonObj.getString("first_name") + " "  + jsonObj.getString("last_name"));
                            list.setImagePath(jsonObj.getString("image_path"));
                            list.setTelephone(jsonObj.getString("telephone"));
                            list.setIsPhoneVerfied(jsonObj.getString("phone_verified"));
                            teamList.add(list);
                        }
                        // A new adapter is built and every player selected, so any selection made
                        // before this fetch is discarded. The startup notice tells the user to add
                        // players before choosing for this reason.
                        if(teamList.size() > 0){
                            doneBtn.setVisibility(View.VISIBLE);
                            tAdapter = new LatestTeamAdapter(teamList, LatestTeamDetailsActivity.this);
                            LinearLayoutManager mLayoutManager = new LinearLayoutManager(getApplicationContext());
                            recyclerViewMyTeamPlayer.setLayoutManager(mLayoutManager);
                            recyclerViewMyTeamPlayer.setItemAnimator(new DefaultItemAnimator());
                            recyclerViewMyTeamPlayer.setAdapter(tAdapter);
                            List<String> listIds = new ArrayList<String>();
                            for(int i =0; i < teamList.size(); i++){
                                listIds.add(teamList.get(i).getUserID());
                            }
                            tAdapter.setAllSelection(listIds);
                            tAdapter.notifyDataSetChanged();
                            setPlayerCount(String.valueOf(listIds.size()));
                        }
                        tAdapter.notifyDataSetChanged();
                    }
                } catch (Exception e) {
                    // A missing key stops the loop. Players parsed before it remain in teamList,
                    // but the adapter is not rebuilt and the selection is not refreshed.
                    FancyToast.makeText(LatestTeamDetailsActivity.this, "Something went wrong. Please try again", FancyToast.LENGTH_LONG,FancyToast.INFO,false).show();
                }
            }else{
                FancyToast.makeText(LatestTeamDetailsActivity.this,"Something went wrong. Please try again!",FancyToast.LENGTH_LONG,FancyToast.INFO,false).show();
            }
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // The Up arrow runs the Done validation and save, so leaving this way also stores the
        // team.
        if (item.getItemId() == android.R.id.home) {
            selectedIds = tAdapter.getSelection();
            // Here the order is captain, then player count, then keeper, which differs from the
            // Done button.
            if(captainId.compareToIgnoreCase("0") == 0){
                AlertDialog.Builder builder;
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                    builder = new AlertDialog.Builder(LatestTeamDetailsActivity.this);
                } else {
                    builder = new AlertDialog.Builder(LatestTeamDetailsActivity.this);
                }
                builder.setTitle("Team Selection Alert ")
                        .setMessage("Please select team captain")
                        .setPositiveButton(android.R.string.yes, new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int which) {

                            }
                        })
                        .setIcon(R.mipmap.ic_launcher)
                        .show();
                return true;
            }
            if(selectedIds.size() <= 1){
                AlertDialog.Builder builder;
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                    builder = new AlertDialog.Builder(LatestTeamDetailsActivity.this);
                } else {
                    builder = new AlertDialog.Builder(LatestTeamDetailsActivity.this);
                }
                builder.setTitle("Team Selection Alert ")
                        .setMessage("Please select players")
                        .setPositiveButton(android.R.string.yes, new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int which) {

                            }
                        })
                        .setIcon(R.mipmap.ic_launcher)
                        .show();
                return true;
            }
            if(keepeId.compareToIgnoreCase("0") == 0){
                AlertDialog.Builder builder;
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                    builder = new AlertDialog.Builder(LatestTeamDetailsActivity.this);
                } else {
                    builder = new AlertDialog.Builder(LatestTeamDetailsActivity.this);
                }
                builder.setTitle("Team Selection Alert ")
                        .setMessage("Please select team wicket keeper")
                        .setPositiveButton(android.R.string.yes, new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int which) {

                            }
                        })
                        .setIcon(R.mipmap.ic_launcher)
                        .show();
                return true;
            }
            boolean isCaptainExist = selectedIds.contains(captainId);
            boolean isKeeperExist = selectedIds.contains(keepeId);
            // Same flag scheme as the Done handler: 2 means both roles are among the selected ids,
            // 1 means only the captain is missing, and 3 means the keeper is missing.
            int flag = isCaptainExist ? 2 : 1;
            if(!isKeeperExist){
                flag = 3;
            }
            // Cannot trigger here, because the earlier count check already returned for one or no
            // players.
            if(selectedIds.size() <= 1){
                showTeamSelectionNotification("No players are select. Please select players");
                return true;
            }
            if(flag == 1){
                showTeamSelectionNotification("Captain should be from selected player list");
                return true;
            }
            if(flag == 3){
                showTeamSelectionNotification("Wicket-Keeper should be from selected player list");
                return true;
            }

            try {
                // Builds and stores the same JSON shape as the Done button, under the key chosen
                // by returnCode.
                JSONObject jObj = new JSONObject();
                jObj.put("team_id",teamId);
                JSONArray jsonPlayer = new JSONArray();
                for(int i=0; i < selectedIds.size(); i++){
                    JSONObject jPlayer = new JSONObject();
                    jPlayer.put("player_id",String.valueOf(selectedIds.get(i)));
                    for(int j =0; j < teamList.size(); j++){
                        if(teamList.get(j).getUserID().compareToIgnoreCase(String.valueOf(selectedIds.get(i))) == 0 ){
                            jPlayer.put("player_name",teamList.get(j).getName());
                            jPlayer.put("player_pic",teamList.get(j).getImagePath());
                        }
                    }
                    if(String.valueOf(selectedIds.get(i)).compareToIgnoreCase(captainId) == 0){
                        jPlayer.put("is_captain","1");
                    }else{
                        jPlayer.put("is_captain","0");
                    }
                    if(String.valueOf(selectedIds.get(i)).compareToIgnoreCase(vicecaptainId) == 0){
                        jPlayer.put("is_vicecaptain","1");
                    }else{
                        jPlayer.put("is_vicecaptain","0");
                    }
                    if(String.valueOf(selectedIds.get(i)).compareToIgnoreCase(keepeId) == 0){
                        jPlayer.put("is_keeper","1");
                    }else{
                        jPlayer.put("is_keeper","0");
                    }
                    jsonPlayer.put(jPlayer);
                }
                jObj.put("team_details",jsonPlayer);
                SharedPreferences pref = getApplicationContext().getSharedPreferences(Constants.PREFS_NAME, MODE_PRIVATE);
                SharedPreferences.Editor editor = pref.edit();
                if(returnCode == 1){
                    editor.putString(Constants.TEAM1,jObj.toString());
                }else{
                    editor.putString(Constants.TEAM2,jObj.toString());
                }

                // Synchronous write, finished before any size notice or finish.
                editor.commit();
                System.out.println("### JSON " + jObj.toString());
                // Each size case returns true. Fewer or more than 11 players waits for the
                // dialog's OK before finishing, and exactly 11 finishes at once.
                if(selectedIds.size() < 11){
                    AlertDialog.Builder builder;
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                        builder = new AlertDialog.Builder(LatestTeamDetailsActivity.this);
                    } else {
                        builder = new AlertDialog.Builder(LatestTeamDetailsActivity.this);
                    }
                    builder.setTitle("Team Selection Info")
                            .setMessage("Team players are less than 11")
                            .setPositiveButton(android.R.string.yes, new DialogInterface.OnClickListener() {
                                public void onClick(DialogInterface dialog, int which) {
                                    Intent intent = new Intent();
                                    setResult(returnCode, intent);
                                    finish();
                                }
                            })
                            .setIcon(R.mipmap.ic_launcher)
                            .show();
                    return true;
                }
                if(selectedIds.size() > 11){
                    AlertDialog.Builder builder;
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                        builder = new AlertDialog.Builder(LatestTeamDetailsActivity.this);
                    } else {
                        builder = new AlertDialog.Builder(LatestTeamDetailsActivity.this);
                    }
                    builder.setTitle("Team Selection Info")
                            .setMessage("Team players are greater than 11")
                            .setPositiveButton(android.R.string.yes, new DialogInterface.OnClickListener() {
                                public void onClick(DialogInterface dialog, int which) {
                                    Intent intent = new Intent();
                                    setResult(returnCode, intent);
                                    finish();
                                }
                            })
                            .setIcon(R.mipmap.ic_launcher)
                            .show();
                    return true;
                }
                if(selectedIds.size() == 11){
                    Intent intent = new Intent();
                    setResult(returnCode, intent);
                    finish();
                    return true;
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        // Reached for any other menu item, or for Up only when building or saving the JSON threw.
        return super.onOptionsItemSelected(item);
    }


    /**
     * Prints notification
     */
    private void showNotification(){
        // Shown once at startup, on top of the loading overlay, before the first fetch finishes.
        showTeamSelectionNotification("Please click to select player from list. Also select captain & keeper. " +
                "In case you want to add new player to this player list, add players prior to select in order to " +
                "avoid loosing player selection data");
    }

    /**
     * Reading contact numbers
     * @param requestCode
     * @param resultCode
     * @param data
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Any cancelled or failed result shows the contact-picker toast, whatever the request
        // code.
        if (resultCode == RESULT_OK) {
            switch (requestCode) {
                case RESULT_PICK_CONTACT:
                    contactPicked(data);
                    break;
                }
        } else {
            FancyToast.makeText(
                    LatestTeamDetailsActivity.this,
                    "Failed to pick contact. Please try again",
                    FancyToast.LENGTH_LONG,
                    FancyToast.INFO,
                    false
            ).show();
        }
    }

    /**
     * Reading phone numbers from the contact
     * @param data
     */
    private void contactPicked(Intent data) {
        try {
            //Method to handle contact picked data
            Cursor cursor = null;
            String phoneNo = null;
            String name = null;
            // The URI points to one phone row, so only the first cursor row is read for the number
            // and the display name.
            Uri uri = data.getData();
            cursor = getContentResolver().query(uri, null, null, null, null);
            cursor.moveToFirst();
            int phoneIndex = cursor.getColumnIndex(ContactsContract.CommonDataKinds.Phone.NUMBER);
            int nameIndex = cursor.getColumnIndex(ContactsContract.CommonDataKinds.Phone.DISPLAY_NAME);
            phoneNo = cursor.getString(phoneIndex);
            name = cursor.getString(nameIndex);
            cursor.close();
            System.out.println("phoneNo " + phoneNo);
            System.out.println("name " + name);


            // Every non-digit is removed before the length check, for example "+1 555-010-2345"
            // becomes "15550102345".
            String digits = phoneNo.replaceAll("\\D+","");
            System.out.println("added phone no 1111 " + digits);
            // Ten or more digits are accepted and trimmed to the last 10. Shorter numbers end here
            // with an error toast.
            if(digits.length() >= 10){
                final String cellNumber = getLastnCharacters(digits, 10);
                LayoutInflater factory = getLayoutInflater();
                final View alertDialog = factory.inflate(R.layout.player_phone_details_dialog_box, null);

                final EditText playerFirstName = (EditText) alertDialog.findViewById(R.id.playerFirstName);
                final EditText playerLastName = (EditText) alertDialog.findViewById(R.id.playerLastName);
                final EditText playerPhoneNumber = (EditText) alertDialog.findViewById(R.id.playerPhoneNumber);
                final CountryCodePicker ccp = (CountryCodePicker)alertDialog.findViewById(R.id.ccp);

                // Splits the display name on whitespace. "X Y Z" fills first name X and last name
                // Y and drops Z; a one-word name leaves the last name empty, which the Done check
                // later rejects.
                String[] nameArray = name.split("\\s+");
                if(nameArray.length >=2){
                    playerFirstName.setText(nameArray[0]);
                    playerLastName.setText(nameArray[1]);
                }else if(nameArray.length == 1){
                    playerFirstName.setText(nameArray[0]);
                    playerLastName.setText("");
                }else{
                    playerFirstName.setText("");
                    playerLastName.setText("");
                }
                playerPhoneNumber.setText(cellNumber);
                // The number is locked to the cleaned value from the contact, so only the names
                // can be edited.
                playerPhoneNumber.setEnabled(false);

                AlertDialog.Builder adb = new AlertDialog.Builder(LatestTeamDetailsActivity.this);
                adb.setTitle("Info");
                adb.setView(alertDialog);
                adb.setCancelable(true);
                // Same checks and duplicate test as manual entry, minus the length check, which
                // already ran above.
                adb.setPositiveButton("Done", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        if(playerFirstName.getText().toString().length() == 0){
                            FancyToast.makeText(LatestTeamDetailsActivity.this,"First name of player is missing",FancyToast.LENGTH_LONG,FancyToast.INFO,false).show();
                            return;
                        }
                        if(playerLastName.getText().toString().length() == 0){
                            FancyToast.makeText(LatestTeamDetailsActivity.this,"Last name of player is missing",FancyToast.LENGTH_LONG,FancyToast.INFO,false).show();
                            return;
                        }
                        System.out.println("cellNumber "+ cellNumber);
                        boolean isExist = false;
                        // Compares the 10-digit number with each loaded player's telephone, and a
                        // match blocks the request.
                        for(int i = 0; i < teamList.size(); i++){
                            if(teamList.get(i).getTelephone().compareToIgnoreCase(cellNumber) == 0){
                                isExist = true;
                                System.out.println("Matching number");
                                break;
                            }
                        }
                        String name = playerFirstName.getText().toString() + " " +  playerLastName.getText().toString();
                        if(!isExist){
                            String countryCode = ccp.getSelectedCountryCodeWithPlus();
                            AddPlayerTask task = new AddPlayerTask(LatestTeamDetailsActivity.this,name,countryCode,cellNumber);
                            task.execute();
                        }else{
                            FancyToast.makeText(LatestTeamDetailsActivity.this,"Already added",FancyToast.LENGTH_LONG,FancyToast.INFO,false).show();
                        }

                    }
                });

                // Replaces the shared dialog field with this details dialog.
                dialog = adb.create();
                dialog.show();
            }else{
                FancyToast.makeText(LatestTeamDetailsActivity.this,"Phone number should be minimum 10 digits",FancyToast.LENGTH_LONG,FancyToast.ERROR,false).show();
            }
        } catch (Exception e) {
            // Failures such as a missing cursor or a null number are only printed, and no dialog
            // appears.
            e.printStackTrace();
        }
    }

    /**
     * Returns the last characters of the text, or the whole text if it is not longer than the given length
     * @param text
     * @param length
     * @return
     */
    String getLastnCharacters(String text, int length){
        // Keeps the tail of the text. For example, "919876543210" with length 10 gives
        // substring(2, 12), which is "9876543210"; text of 10 or fewer characters is returned
        // unchanged.
        int textLength = text.length();
        if (textLength <= length){
            return text;
        }else{
            return text.substring(textLength - length, textLength);
        }
    }

    /**
     * Sets captain ID
     * @param id
     */
    public void setCaptainID(String id){
        // Role setters and getters expose the ids that the Done and Up handlers check and write
        // into the saved JSON. "0" means no player holds the role.
        this.captainId = id;
    }

    /**
     * Sets viceCaptain ID
     * @param id
     */
    public void setViceCaptainID(String id){
        // Setting the vice-captain only affects the is_vicecaptain flags written on save; no check
        // requires one.
        this.vicecaptainId = id;
    }

    /**
     * Sets Keeper ID
     * @param id
     */
    public void setKeeperID(String id){
        // A keeper id that is not among the selected players makes Done and Up refuse with the
        // Wicket-Keeper notice.
        this.keepeId = id;
    }

    /**
     * Reading captain ID
     * @return captainId
     */
    public String getCaptainID(){
        return captainId;
    }

    /**
     * Reading ViceCaptain ID
     * @return vicecaptainId
     */
    public String getViceCaptainID(){
        return vicecaptainId;
    }

    /**
     * Reading Keeper ID
     * @return keeperId
     */
    public String getKeeperID(){
        return keepeId;
    }

    /**
     * HTTP request to the server fetching team details
     * @return response
     */
    public String getMyTeam(){
        try {
            // Endpoint path is appended to Constants.BASE_URL. The body is form-encoded even
            // though the method is POST.
            URL url = new URL(Constants.BASE_URL + "api/GetLatestTeamByTeamId.php");
            HttpsURLConnection conn = (HttpsURLConnection) url.openConnection();
            //SSL code below
            SSLContext sc;
            // A TLS context created with null key and trust managers uses the platform defaults,
            // and its socket factory is set on this connection only.
            sc = SSLContext.getInstance("TLS");
            sc.init(null, null, new java.security.SecureRandom());
            conn.setSSLSocketFactory(sc.getSocketFactory());;
            //SSL code ends
            //get gzip
            conn.setRequestProperty("Accept-Encoding", "gzip");
            conn.setRequestProperty("Pragma", "no-cache");
            conn.setRequestProperty("Cache-Control", "no-cache");
            conn.setRequestProperty("Expires", "-1");
            // The same timeout constant limits both connecting and reading.
            conn.setReadTimeout(Constants.timeOut);
            conn.setConnectTimeout(Constants.timeOut);
            conn.setRequestMethod("POST");
            conn.setDoInput(true);
            conn.setDoOutput(true);
            System.out.println("teamId " + teamId);
            // Sends team_id and the stored user id. getEncodedQuery yields "team_id=...&id=..."
            // with the values percent-encoded.
            Uri.Builder builder = new Uri.Builder()
                    .appendQueryParameter("team_id", teamId)
                    .appendQueryParameter("id", pref.getString(Constants.USER_ID, "0"));
            String query = builder.build().getEncodedQuery();

            OutputStream os = conn.getOutputStream();
            BufferedWriter writer = new BufferedWriter(new OutputStreamWriter(os, "UTF-8"));
            writer.write(query);
            writer.flush();
            writer.close();
            os.close();

            conn.connect();

            // Any status other than 200 falls through to return null.
            int responseCode = conn.getResponseCode();
            System.out.println("responseCode " + responseCode);
            if (responseCode == HttpsURLConnection.HTTP_OK) {
                // fetch the message from server
                InputStream in = conn.getInputStream();

                // The body is always decoded as gzip. A reply without gzip encoding throws here
                // and ends in the catch, which returns null.
                GZIPInputStream gStream = new GZIPInputStream(in);
                BufferedReader r = new BufferedReader(new InputStreamReader(gStream));

                String line;
                String response = "";
                while ((line = r.readLine()) != null) {
                    // Lines are joined without separators, which is harmless for JSON but merges
                    // multi-line text.
                    response += line;
                }
                System.out.println("##response " + response);
                return response;
            }
        } catch (Exception e1) {

            System.out.println("Exception " + e1.toString());

        }

        // Null reaches onPostExecute, which shows the retry toast.
        return null;
    }

    /**
     * This set the player count
     * @param count
     */
    public void setPlayerCount(String count){
        // The count goes on one line and "players" below it, for example "11\nplayers". Both the
        // frame and the text are made visible.
        playerCountTV.setText(count + "\nplayers");
        framelayout.setVisibility(View.VISIBLE);
        playerCountTV.setVisibility(View.VISIBLE);
    }

    /**
     * This class is for adding new player
     */
    class AddPlayerTask extends AsyncTask<Void,Void,String> {

        /**
         * Form values for the add-player request, fixed when the task is created.
         */
        String playerName = new String();
        String countryCode = new String();
        String playerPhone = new String();
        public AddPlayerTask(LatestTeamDetailsActivity activity, String playerName, String countryCode, String playerPhone) {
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
        protected String doInBackground(Void... params) {
            try {
                // Separate endpoint for adding a player, using the same TLS, gzip and timeout
                // setup as getMyTeam.
                URL url = new URL(Constants.BASE_URL + "api/AddPlayerFromContact.php");
                HttpsURLConnection conn = (HttpsURLConnection) url.openConnection();
                //SSL code below
                SSLContext sc;
                sc = SSLContext.getInstance("TLS");
                sc.init(null, null, new java.security.SecureRandom());
                conn.setSSLSocketFactory(sc.getSocketFactory());;
                //SSL code ends
                //get gzip
                conn.setRequestProperty("Accept-Encoding", "gzip");
                conn.setRequestProperty("Pragma", "no-cache");
                conn.setRequestProperty("Cache-Control", "no-cache");
                conn.setRequestProperty("Expires", "-1");
                conn.setReadTimeout(Constants.timeOut);
                conn.setConnectTimeout(Constants.timeOut);
                conn.setRequestMethod("POST");
                conn.setDoInput(true);
                conn.setDoOutput(true);
                // The name is "first last", countryCode includes the plus, and telephone is the 10
                // local digits, sent with the team and user ids.
                Uri.Builder builder = new Uri.Builder()
                        .appendQueryParameter("name", playerName)
                        .appendQueryParameter("countryCode", countryCode)
                        .appendQueryParameter("telephone", playerPhone)
                        .appendQueryParameter("team_id",teamId)
                        .appendQueryParameter("id", pref.getString(Constants.USER_ID, "0"));
                String query = builder.build().getEncodedQuery();

                OutputStream os = conn.getOutputStream();
                BufferedWriter writer = new BufferedWriter(new OutputStreamWriter(os, "UTF-8"));
                writer.write(query);
                writer.flush();
                writer.close();
                os.close();

                conn.connect();

                int responseCode = conn.getResponseCode();
                System.out.println("responseCode " + responseCode);
                // Only a 200 reply is read; every other status returns null.
                if (responseCode == HttpsURLConnection.HTTP_OK) {
                    // fetch the message from server
                    InputStream in = conn.getInputStream();

                    GZIPInputStream gStream = new GZIPInputStream(in);
                    BufferedReader r = new BufferedReader(new InputStreamReader(gStream));

                    String line;
                    String response = "";
                    while ((line = r.readLine()) != null) {
                        response += line;
                    }
                    System.out.println("##response " + response);
                    return response;
                }
            } catch (Exception e1) {

                System.out.println("Exception " + e1.toString());

            }

            return null;
        }

        @Override
        protected void onPostExecute(String response) {
            super.onPostExecute(response);
            loadingView.hide();
            // A null body, caused by a network error, a non-200 status or a non-gzip body, gives
            // the retry toast.
            if(response != null ) {

                try {
                    JSONObject jObj = new JSONObject(response);
                    // Only status "1" adds a player. Any other status just shows the server's msg
                    // text.
                    if (jObj.getString("status").compareToIgnoreCase("1")==0) {
                        FancyToast.makeText(LatestTeamDetailsActivity.this, jObj.getString("msg"), FancyToast.LENGTH_LONG,FancyToast.SUCCESS,false).show();
                        TeamPlayerModel list = new TeamPlayerModel();
                        list.setUserID(jObj.getString("player_id"));
                        list.setName(jObj.getString("player_name"));

                        list.setTelephone(jObj.getString("player_telephone"));
                        list.setIsPhoneVerfied(jObj.getString("player_is_verified"));
                        list.setImagePath(jObj.getString("player_image_path"));
                        // The new player is appended and shown but not added to the selection, and
                        // the counter is left as it was.
                        teamList.add(list);
                        tAdapter.notifyDataSetChanged();
                    }else {
                        FancyToast.makeText(LatestTeamDetailsActivity.this, jObj.getString("msg"), FancyToast.LENGTH_LONG,FancyToast.SUCCESS,false).show();
                    }
                } catch (Exception e) {
                    FancyToast.makeText(LatestTeamDetailsActivity.this, "Something went wrong. Please try again", FancyToast.LENGTH_LONG,FancyToast.INFO,false).show();
                }
            }else{
                FancyToast.makeText(LatestTeamDetailsActivity.this,"Something went wrong. Please try again!",FancyToast.LENGTH_LONG,FancyToast.INFO,false).show();
            }
        }
    }
}
