/*
 * Sets up a match between two teams, validates the form, uploads it to the server and then opens
 * the toss screen. Team A is picked in SelectMyTeamActivity (request code 1) and team B in
 * ChooseTeamActivity (request code 2). onActivityResult stores each chosen id, name and logo, then
 * compares the two player rosters read as JSON from the TEAM1 and TEAM2 preference keys. The
 * submit button runs its checks in a fixed order and then starts InsertMatchTask, which posts the
 * form over HTTPS. On success the task saves the returned match id, clears both rosters and starts
 * TossCoinActivity. teamAId and teamBId hold "0" until a team is chosen, and the dialog field
 * always points at the most recently built dialog.
 */
package com.lornevia.mindnotion.activity;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v7.app.AlertDialog;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.DefaultItemAnimator;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.Spinner;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bumptech.glide.request.RequestOptions;
import com.rw.loadingdialog.LoadingView;
import com.lornevia.mindnotion.R;
import com.lornevia.mindnotion.adapter.TeamPlayerAdapter;
import com.lornevia.mindnotion.constant.Constants;
import com.lornevia.mindnotion.model.TeamPlayerModel;
import com.shashank.sony.fancytoastlib.FancyToast;

import de.hdodenhof.circleimageview.CircleImageView;

import io.blackbox_vision.datetimepickeredittext.view.DatePickerEditText;
import io.blackbox_vision.datetimepickeredittext.view.TimePickerEditText;

import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.io.OutputStreamWriter;
import java.net.URL;
import java.security.SecureRandom;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.zip.GZIPInputStream;

import javax.net.ssl.HttpsURLConnection;
import javax.net.ssl.SSLContext;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * The screen keeps its state in fields, so the click listeners, onActivityResult and
 * InsertMatchTask all read and write the same selections.
 */
public class StartMatchActivity extends AppCompatActivity {
    private TextView teamATitle, teamBTitle;
    private CircleImageView teamALogo, teamBLogo;
    /**
     * "0" means no team is chosen yet. The submit handler checks for it, and onActivityResult
     * never writes "0" back because it returns early on that id.
     */
    private String teamAId = new String("0");
    private String teamBId = new String("0");
    private SharedPreferences pref;
    private DatePickerEditText datePickerEditText;
    private TimePickerEditText timePickerEditText;
    private Button chooseTeamABtn, chooseTeamBBtn, submitStMatchBtn;
    private RelativeLayout smfRL;
    /**
     * Overlay attached to smfRL. It is shown for as long as the match upload runs.
     */
    LoadingView loadingView;
    private Spinner matchSpinner, ballSpinner;
    private EditText noofOvers, AddMatch;
    /**
     * The OK and Cancel listeners dismiss whatever dialog this field holds when they are clicked.
     * Building another dialog replaces the reference, so only the most recent one can be closed
     * through it.
     */
    private AlertDialog dialog = null;
    /**
     * Replaced with a new popup each time showTeam runs.
     */
    private PopupWindow pw;
    private TeamPlayerAdapter tAdapter2;
    private RecyclerView recyclerViewTeamSelection;
    /**
     * Shared roster buffer. Each logo tap clears it and refills it from one team's stored JSON,
     * then showTeam hands this same list to the adapter.
     */
    private List<TeamPlayerModel> teamList = new ArrayList<>();
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_start_match);

        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setDisplayShowHomeEnabled(true);
        getSupportActionBar().setTitle("Start Match");
        chooseTeamABtn = (Button) findViewById(R.id.chooseTeamABtn);
        chooseTeamBBtn = (Button) findViewById(R.id.chooseTeamBBtn);
        submitStMatchBtn = (Button) findViewById(R.id.submitStMatchBtn);
        // Both rosters are removed at startup, so rosters left from an earlier visit do not count.
        // Submit will then refuse until both keys hold data again. commit writes synchronously, so
        // later reads in this method see the removal.
        pref = getSharedPreferences(Constants.PREFS_NAME, MODE_PRIVATE);
        SharedPreferences.Editor edit=pref.edit();
        edit.remove(Constants.TEAM1);
        edit.remove(Constants.TEAM2);
        edit.commit();
        smfRL = (RelativeLayout) findViewById(R.id.smfRL);
        loadingView = new LoadingView.Builder(this)
                .setProgressColorResource(R.color.colorAccent)
                .setBackgroundColorRes(R.color.colorPrimary)
                .setProgressStyle(LoadingView.ProgressStyle.CYCLIC)
                .attachTo(smfRL);

        matchSpinner = (Spinner)findViewById(R.id.matchType);
        // getChildAt(0) is the view the spinner shows for its current choice. Its text is
        // recoloured to a near-white rgb(249, 249, 249) on every selection.
        matchSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> adapterView, View view, int i, long l) {
                ((TextView) adapterView.getChildAt(0)).setTextColor(Color.rgb(249, 249, 249));

            }

            @Override
            public void onNothingSelected(AdapterView<?> adapterView) {

            }
        });

        ballSpinner = (Spinner)findViewById(R.id.ballType);
        // Same recolouring for the ball-type spinner, whose selected text doInBackground later
        // maps to a numeric code.
        ballSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> adapterView, View view, int i, long l) {
                ((TextView) adapterView.getChildAt(0)).setTextColor(Color.rgb(249, 249, 249));
            }

            @Override
            public void onNothingSelected(AdapterView<?> adapterView) {

            }
        });


        teamATitle = (TextView) findViewById(R.id.teamATitle);
        teamBTitle = (TextView) findViewById(R.id.teamBTitle);
        teamALogo = (CircleImageView) findViewById(R.id.teamALogo);
        teamBLogo = (CircleImageView) findViewById(R.id.teamBLogo);
        noofOvers = (EditText)findViewById(R.id.noofOvers);
        AddMatch = (EditText)findViewById(R.id.AddMatch);
        // Tapping team A's logo shows its roster, but only when TEAM1 holds a non-empty string.
        // With the empty default the tap does nothing.
        teamALogo.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if(pref.getString(Constants.TEAM1,"").length()>0){
                    teamList.clear();
                  try{

                      // Each entry must have player_id, player_name and player_pic. A missing key
                      // throws, the exception is only printed, and no popup appears. Telephone and
                      // phone-verified are blanked because the JSON carries neither.
                      JSONArray jsonArray = new JSONObject(pref.getString(Constants.TEAM1,"")).getJSONArray("team_details");
                      for(int i=0;i<jsonArray.length();i++){
                          TeamPlayerModel playerModel = new TeamPlayerModel();
                          JSONObject jsonObject = jsonArray.getJSONObject(i);
                          playerModel.setUserID(jsonObject.getString("player_id"));
                          playerModel.setTelephone("");
                          playerModel.setName(jsonObject.getString("player_name"));
                          playerModel.setImagePath(jsonObject.getString("player_pic"));
                          playerModel.setIsPhoneVerfied("");
                          teamList.add(playerModel);
                      }
                      // Runs only after the whole array has parsed, so the popup never shows a
                      // partly filled list.
                      showTeam(teamALogo);
                  }catch (Exception e){
                      e.printStackTrace();
                  }
                }
            }
        });
        // Mirror of the team A handler, reading the TEAM2 roster instead.
        teamBLogo.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if(pref.getString(Constants.TEAM2,"").length()>0){
                    teamList.clear();
                    try{
                        JSONArray jsonArray = new JSONObject(pref.getString(Constants.TEAM2,"")).getJSONArray("team_details");
                        for(int i=0;i<jsonArray.length();i++){
                            TeamPlayerModel playerModel = new TeamPlayerModel();
                            JSONObject jsonObject = jsonArray.getJSONObject(i);
                            playerModel.setUserID(jsonObject.getString("player_id"));
                            playerModel.setTelephone("");
                            playerModel.setName(jsonObject.getString("player_name"));
                            playerModel.setImagePath(jsonObject.getString("player_pic"));
                            playerModel.setIsPhoneVerfied("");
                            teamList.add(playerModel);
                        }
                        showTeam(teamBLogo);
                    }catch (Exception e){
                        e.printStackTrace();
                    }
                }
            }
        });
        // Request code 1 sends the returned team into onActivityResult's team A branch.
        chooseTeamABtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intent1 = new Intent(StartMatchActivity.this, SelectMyTeamActivity.class);
                startActivityForResult(intent1, 1);
            }
        });

        // Request code 2 sends the result into the team B branch. Team B uses a different picker
        // screen than team A.
        chooseTeamBBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intent1 = new Intent(StartMatchActivity.this, ChooseTeamActivity.class);
                startActivityForResult(intent1, 2);
            }
        });

        submitStMatchBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The checks run in order and the first failure shows its message and stops. The
                // order is: both teams set, teams different, overs given, ground address given,
                // then both rosters stored. For example, teamAId "12" and teamBId "12" pass the
                // first check and stop at the second.
                if ((teamAId.compareToIgnoreCase("0") == 0) || (teamBId.compareToIgnoreCase("0") == 0)) {
                    showTeamSelectionNotification("Please select teams");
                } else if (teamAId.compareToIgnoreCase(teamBId) == 0) {
                    showTeamSelectionNotification("Match cannot be played between same team");
                }else if (noofOvers.getText().length() ==0) {
                showTeamSelectionNotification("Please add number of overs");
                    noofOvers.requestFocus();
                }
                else if (AddMatch.getText().length() ==0) {
                    showTeamSelectionNotification("Please add ground address");
                    AddMatch.requestFocus();
                }
                else if(pref.getString(Constants.TEAM1,"").length()==0){
                    showTeamSelectionNotification("Please team players for "+teamATitle.getText());
                }
                else if(pref.getString(Constants.TEAM2,"").length()==0){
                    showTeamSelectionNotification("Please team players for "+teamBTitle.getText());
                }

                else {
                    // The connection is checked before the upload starts; without one, the shared
                    // internet alert is shown instead.
                    if(Constants.isNetworkAvailable(StartMatchActivity.this)){
                        // A new task is built for every submit, because an AsyncTask instance can
                        // execute only once.
                        new InsertMatchTask().execute();
                    }
                    else{
                        Constants.internetAlert(StartMatchActivity.this);
                    }

                }
            }
        });

       // If USER_ID is missing it defaults to "1". A stored or defaulted value of "1" hides the
       // submit button and shows the non-cancelable login dialog.
       if (pref.getString(Constants.USER_ID,"1").compareToIgnoreCase("1")==0){
        submitStMatchBtn.setVisibility(View.GONE);
        loginNotification(StartMatchActivity.this);
    }

        datePickerEditText = (DatePickerEditText) findViewById(R.id.datePickerEditText);
        timePickerEditText = (TimePickerEditText) findViewById(R.id.timePickerEditText);

        // The date and time fields are prefilled with the current moment in "dd/MM/yyyy" and
        // "HH:mm". doInBackground parses exactly these two formats back into a date.
        Calendar c = Calendar.getInstance();
        Date date = c.getTime();
        String timeStr = new SimpleDateFormat("HH:mm").format(date);
        String dateStr = new SimpleDateFormat("dd/MM/yyyy").format(c.getTime());
        datePickerEditText.setText(dateStr);
        timePickerEditText.setText(timeStr);
    }
    /**
     * Builds a cancelable one-message dialog and stores it in the dialog field so its OK button
     * can dismiss it.
     */
    private void showTeamSelectionNotification(String message) {
        View getDialogBox = getLayoutInflater().inflate(R.layout.ok_button_dialog_box, null);

        Button okButton = (Button) getDialogBox.findViewById(R.id.okButton);
        TextView mesgTV = (TextView) getDialogBox.findViewById(R.id.messageTV);
        mesgTV.setText(message);

        okButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                dialog.dismiss();
            }
        });

        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setView(getDialogBox);
        builder.setCancelable(true);

        this.dialog = builder.create();
        // The window background is made transparent so that only the inflated layout's own
        // background shows.
        this.dialog.getWindow().setBackgroundDrawableResource(android.R.color.transparent);
        this.dialog.show();

    }


    /*show login notification*/
    public void loginNotification(final Context context) {
        // The login dialog cannot be cancelled. Login starts SignInActivity and finishes the given
        // context, which must therefore be an Activity. Cancel only closes the dialog, and the
        // submit button stays hidden.
        View getDialogBox = getLayoutInflater().inflate(R.layout.login_dialog_box, null);

        Button loginBtn = (Button) getDialogBox.findViewById(R.id.loginBtn);
        loginBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intent = new Intent(context, SignInActivity.class);
                // NEW_TASK together with CLEAR_TASK clears the current task, so back from sign-in
                // does not return here.
                intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                startActivity(intent);
                ((Activity) context).finish();
            }
        });

        Button cancelBtn = (Button) getDialogBox.findViewById(R.id.cancelBtn);
        cancelBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                dialog.dismiss();
            }
        });

        AlertDialog.Builder builder = new AlertDialog.Builder(context);
        builder.setView(getDialogBox);
        builder.setCancelable(false);

        this.dialog = builder.create();
        this.dialog.getWindow().setBackgroundDrawableResource(android.R.color.transparent);
        this.dialog.show();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();
        // The toolbar's up arrow simply closes this screen.
        if (id == android.R.id.home) {

            StartMatchActivity.this.finish();

            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        StartMatchActivity.this.finish();
    }
    /**
     * Parses both stored rosters and compares every pair of player ids, ignoring case. It shows an
     * error toast for each team-one player who also appears in team two. If either roster is
     * absent or malformed, the JSON parse throws, the exception is printed and no comparison runs.
     * The toast only warns; it does not block submit.
     */
    private void CheckSamePlayerInBothTeam(){
        ArrayList<TeamPlayerModel> teamPlayer1 = new ArrayList<TeamPlayerModel>();
        ArrayList<TeamPlayerModel> teamPlayer2 = new ArrayList<TeamPlayerModel>();
        try{

            JSONArray jsonArray = new JSONObject(pref.getString(Constants.TEAM1,"")).getJSONArray("team_details");
            for(int i=0;i<jsonArray.length();i++){
                TeamPlayerModel playerModel = new TeamPlayerModel();
                JSONObject jsonObject = jsonArray.getJSONObject(i);
                playerModel.setUserID(jsonObject.getString("player_id"));
                playerModel.setTelephone("");
                playerModel.setName(jsonObject.getString("player_name"));
                playerModel.setImagePath(jsonObject.getString("player_pic"));
                playerModel.setIsPhoneVerfied("");
                teamPlayer1.add(playerModel);
            }

            JSONArray jsonArray2 = new JSONObject(pref.getString(Constants.TEAM2,"")).getJSONArray("team_details");
            for(int i=0;i<jsonArray2.length();i++){
                TeamPlayerModel playerModel = new TeamPlayerModel();
                JSONObject jsonObject = jsonArray2.getJSONObject(i);
                playerModel.setUserID(jsonObject.getString("player_id"));
                playerModel.setTelephone("");
                playerModel.setName(jsonObject.getString("player_name"));
                playerModel.setImagePath(jsonObject.getString("player_pic"));
                playerModel.setIsPhoneVerfied("");
                teamPlayer2.add(playerModel);
            }

      for(int i=0;i<teamPlayer1.size();i++){
          for(int j=0;j<teamPlayer2.size();j++){
              // break leaves only the inner loop, so each team-one player is reported at most
              // once. For example, ids [5, 7] against [7, 9] give a single toast, for player 7.
              if(teamPlayer1.get(i).getUserID().compareToIgnoreCase(teamPlayer2.get(j).getUserID())==0){
                  FancyToast.makeText(this,teamPlayer1.get(i).getName()+" is present in both team",2000,FancyToast.ERROR,false).show();
                  break;
              }
          }
      }

        }catch (Exception e){
            e.printStackTrace();
        }
    }
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent intent) {
        super.onActivityResult(requestCode, resultCode, intent);
        // Only requestCode decides which team is updated; resultCode is not consulted.
        if (requestCode == 1) {
            // A null intent returns early, so the previous team A selection stays as it was.
            if (intent == null) return;
            String teamName = intent.getStringExtra("teamName");
            String teamId = intent.getStringExtra("teamID");
            String teamLogo = intent.getStringExtra("teamLogo");

            // An empty id or "0" also returns early, before any UI change. This keeps the "0"
            // sentinel meaning "unselected".
            if ((teamId.length()==0)||(teamId.compareTo("0")==0)) {
                return;
            }
            // An empty logo path or the literal text "null" gets the default team drawable.
            if ((teamLogo.length()==0)||(teamLogo.compareToIgnoreCase("null")==0)) {
                teamALogo.setImageResource(R.drawable.team_black);
            }
            else{
                // The logo is loaded from BASE_URL plus the relative path. Disk and memory caching
                // are both off, so each selection fetches the image again, with team_black shown
                // meanwhile.
                RequestOptions requestOptions = new RequestOptions();
                requestOptions.diskCacheStrategy(DiskCacheStrategy.NONE);
                requestOptions.skipMemoryCache(true);
                requestOptions.placeholder(R.drawable.team_black);
                Glide.with(this)
                        .asBitmap()
                        .load(Constants.BASE_URL+teamLogo)
                        .apply(requestOptions)
                        .into(teamALogo);
            }
            teamATitle.setText(teamName);

            // The id is stored before the duplicate check runs, and that check reads both stored
            // rosters.
            teamAId = teamId;
            CheckSamePlayerInBothTeam();
        } else if (requestCode == 2) {
            // Team B branch: the same steps as team A, writing to teamBLogo, teamBTitle and
            // teamBId.
            if (intent == null) return;
            String teamName = intent.getStringExtra("teamName");
            String teamId = intent.getStringExtra("teamID");
            String teamLogo = intent.getStringExtra("teamLogo");

            if ((teamId.length()==0)||(teamId.compareTo("0")==0)) {
                return;
            }
            if ((teamLogo.length()==0)||(teamLogo.compareToIgnoreCase("null")==0)) {
                teamBLogo.setImageResource(R.drawable.team_black);
            }

            else{
                RequestOptions requestOptions = new RequestOptions();
                requestOptions.diskCacheStrategy(DiskCacheStrategy.NONE);
                requestOptions.skipMemoryCache(true);
                requestOptions.placeholder(R.drawable.team_black);
                Glide.with(this)
                        .asBitmap()
                        .load(Constants.BASE_URL+teamLogo)
                        .apply(requestOptions)
                        .into(teamBLogo);
            }
            teamBTitle.setText(teamName);
            teamBId = teamId;
            // Checks for shared players again, now against team B's roster.
            CheckSamePlayerInBothTeam();
        }
        }

    /**
     * Shows the current contents of teamList in a focusable popup centred on screen.
     * TeamPlayerAdapter draws the rows.
     */
    private void showTeam(View view){
        LayoutInflater layoutInflater = (LayoutInflater) getSystemService(LAYOUT_INFLATER_SERVICE);

        View customView = layoutInflater.inflate(R.layout.team_selection_popupwindow, null);
        pw = new PopupWindow(customView, ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT, true);
         pw.setTouchable(true);
        pw.setFocusable(true);
        pw.setOutsideTouchable(true);



    pw.setAnimationStyle(R.style.Animation);
        // A touch outside the popup that arrives as ACTION_OUTSIDE dismisses it and consumes the
        // event. All other touches pass through to the popup's normal handling.
        pw.setTouchInterceptor(new View.OnTouchListener() {
                @Override
                public boolean onTouch(View v, MotionEvent event) {
                    // dismiss the popup when touched outside of it
                    if (event.getAction() == MotionEvent.ACTION_OUTSIDE) {
                        pw.dismiss();
                        return true;
                    }

                    return false;
                }
            });


            pw.setOutsideTouchable(false);

            pw.setContentView(customView);
            pw.showAtLocation(customView, Gravity.CENTER, 0, 0);

        // The adapter gets the shared teamList itself, and the RecyclerView is wired after the
        // popup is already showing.
        tAdapter2 = new TeamPlayerAdapter(teamList, this);

            recyclerViewTeamSelection = (RecyclerView)customView.findViewById(R.id.recyclerViewTeamSelection);
            LinearLayoutManager layoutManager = new LinearLayoutManager(this);
            recyclerViewTeamSelection.setLayoutManager(layoutManager);
            recyclerViewTeamSelection.setItemAnimator(new DefaultItemAnimator());
            recyclerViewTeamSelection.setAdapter(tAdapter2);


        }



    /**
     * Uploads the match form off the UI thread. It returns the server's body, or null on any
     * failure, and onPostExecute acts on that result.
     */
    class InsertMatchTask extends AsyncTask<Void,Void,String> {

        public InsertMatchTask() {

        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            // Runs on the UI thread before the upload, showing the overlay over the form.
            loadingView.show();

        }

        @Override
        protected String doInBackground(Void... voids) {
            try{
                String result = "";
                // The endpoint is resolved against BASE_URL, the same base used for logo images.
                URL url = new URL(Constants.BASE_URL+"api/AddMatch.php");
                HttpsURLConnection httpsURLConnection = (HttpsURLConnection) url.openConnection();
                SSLContext sc;
                // With null key and trust managers, SSLContext.init uses the platform defaults.
                // The connection is given this context's socket factory.
                sc = SSLContext.getInstance("TLS");
                sc.init(null, null, new SecureRandom());
                httpsURLConnection.setSSLSocketFactory(sc.getSocketFactory());

                // Gzip is requested, and a 200 response is always read through GZIPInputStream. A
                // body that is not gzip makes that stream throw, and the catch turns this into
                // null.
                httpsURLConnection.setRequestProperty("Accept-Encoding", "gzip");
                // These headers ask intermediaries not to serve a cached copy.
                httpsURLConnection.setRequestProperty("Pragma", "no-cache");
                httpsURLConnection.setRequestProperty("Cache-Control", "no-cache");
                httpsURLConnection.setRequestProperty("Expires", "-1");
                httpsURLConnection.setReadTimeout(Constants.timeOut);
                httpsURLConnection.setConnectTimeout(Constants.timeOut);
                httpsURLConnection.setRequestMethod("POST");
                httpsURLConnection.setDoInput(true);
                httpsURLConnection.setDoOutput(true);

                // Spinner text is mapped to codes: "Leather" gives ball "1" and anything else "0";
                // "Overarm" gives match "1" and anything else "0".
                String ballItem =ballSpinner.getSelectedItem().toString();
                String matchItem = matchSpinner.getSelectedItem().toString();
                String ball = "0";
                String match = "0";
                if(ballItem.compareTo("Leather")==0){
                    ball = "1";
                }
                else{
                    ball = "0";
                }
                if(matchItem.compareTo("Overarm")==0){
                    match = "1";
                }
                else{
                    match = "0";
                }
                SimpleDateFormat formatter = new SimpleDateFormat("dd/MM/yyyy HH:mm");

                // The pattern stops at minutes, and parse(String) need not consume the whole text,
                // so the appended ":00" is ignored. After the pattern switches, a time of "14:30"
                // comes out as "14:30:00". Text that does not match throws and aborts the upload.
                Date mDate = formatter.parse(datePickerEditText.getText()+" "+timePickerEditText.getText() + ":00");
                formatter.applyPattern("yyyy-MM-dd HH:mm:ss");
                String strDate = formatter.format(mDate);
                System.out.println("##currentDateTime " + strDate);
                // Builds the form fields. team1 and team2 carry the raw roster JSON strings, while
                // tournament and toss fields are fixed at "0". The owner fields come from the
                // TELEPHONE and USER_ID preferences, defaulting to "0".
                Uri.Builder builder = new Uri.Builder()
                        .appendQueryParameter("team1", pref.getString(Constants.TEAM1, ""))
                        .appendQueryParameter("team2", pref.getString(Constants.TEAM2, ""))
                        .appendQueryParameter("tournamentID", "0")
                        .appendQueryParameter("toss_winner_id",  "0")
                        .appendQueryParameter("is_toss_winner_bat_bowl", "0")
                        .appendQueryParameter("date_time", strDate)
                        .appendQueryParameter("ball_type", ball)
                        .appendQueryParameter("teamAId", teamAId)
                        .appendQueryParameter("teamBId", teamBId)
                        .appendQueryParameter("no_of_overs", noofOvers.getText().toString().trim())
                        .appendQueryParameter("grd_address", AddMatch.getText().toString().trim())
                        .appendQueryParameter("match_type", match)
                        .appendQueryParameter("ball_type", ball)
                        .appendQueryParameter("owner_telephone", pref.getString(Constants.TELEPHONE,"0"))
                        .appendQueryParameter("id", pref.getString(Constants.USER_ID,"0"));

                // getEncodedQuery yields the URL-encoded key=value&... string, which is written as
                // the POST body in UTF-8.
                String query = builder.build().getEncodedQuery();

                OutputStream os = httpsURLConnection.getOutputStream();
                BufferedWriter writer = new BufferedWriter(new OutputStreamWriter(os, "UTF-8"));
                writer.write(query);
                writer.flush();
                writer.close();
                os.close();
                httpsURLConnection.connect();

                int responseCode = httpsURLConnection.getResponseCode();
                System.out.println("responseCode "+ responseCode);

                // Only HTTP 200 reads a body. Any other code returns null, and the user sees the
                // generic retry toast.
                if (responseCode == HttpsURLConnection.HTTP_OK) {

                    InputStream inputStream = httpsURLConnection.getInputStream();
                    GZIPInputStream gZIPInputStream = new GZIPInputStream(inputStream);
                    BufferedReader bufferedReader = new BufferedReader(new InputStreamReader(gZIPInputStream));
                    String line = null;
                    // Lines are joined without separators, which is harmless for a JSON body.
                    while ((line = bufferedReader.readLine()) != null) {
                        result += line;
                    }
                    System.out.println("##response "+ result);
                    return result;
                } else {
                    return null;
                }

            }catch (Exception ex){
                System.out.println("Exception "+ ex.toString());
                return null;
            }
        }

        @Override
        protected void onPostExecute(String s) {
            super.onPostExecute(s);
            loadingView.hide();
            if(s!=null){
                try{
                    JSONObject jsonObject = new JSONObject(s);
                    String status = jsonObject.getString("status");
                    // Any status other than "0" counts as success, so "1" succeeds and "0" shows
                    // the server's msg as an error.
                    if(status.compareToIgnoreCase("0")!=0){
                        // Saves the new match id and removes both rosters before opening the toss
                        // screen. A later submit from this screen will then ask for rosters again.
                        SharedPreferences.Editor edit=pref.edit();
                        edit.putString(Constants.MATCH_ID, jsonObject.getString("match_id"));
                        edit.remove(Constants.TEAM1);
                        edit.remove(Constants.TEAM2);
                        edit.commit();
                        FancyToast.makeText(StartMatchActivity.this,jsonObject.getString("msg"),FancyToast.LENGTH_LONG, FancyToast.SUCCESS,false).show();
                        // The toss screen receives both team names and ids, the match id, and
                        // tournamentID "0". This activity is not finished, so it stays on the back
                        // stack.
                        Intent tossintent = new Intent(StartMatchActivity.this, TossCoinActivity.class);
                        tossintent.putExtra("teamAName", teamATitle.getText().toString());
                        tossintent.putExtra("teamBName", teamBTitle.getText().toString());
                        tossintent.putExtra("teamANameID", teamAId);
                        tossintent.putExtra("teamBNameID", teamBId);
                        tossintent.putExtra("matchId", jsonObject.getString("match_id"));
                        tossintent.putExtra("tournamentID", "0");
                        startActivity(tossintent);

                    }
                    else{
                        FancyToast.makeText(StartMatchActivity.this,jsonObject.getString("msg"),FancyToast.LENGTH_LONG, FancyToast.ERROR,false).show();
                    }
                }
                catch (Exception e){
                    FancyToast.makeText(StartMatchActivity.this,"Something went wrong. Please try again",FancyToast.LENGTH_LONG, FancyToast.INFO,false).show();
                }
            }
            else{
                FancyToast.makeText(StartMatchActivity.this,"Something went wrong. Please try again!",FancyToast.LENGTH_LONG, FancyToast.INFO,false).show();
            }
        }
    }

}
