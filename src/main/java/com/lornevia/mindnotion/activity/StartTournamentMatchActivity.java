/*
 * Screen for setting up one scheduled tournament match between two teams that arrive as Intent
 * extras, then registering it with the server. On every resume FetchMatchesAsyncTask posts the
 * schedule id and user id, and fills in the ground address, spinner positions, team logos and
 * tournament_id from the reply. Tapping a team logo shows that team's players, read from the JSON
 * saved in SharedPreferences under TEAM1 or TEAM2. Whenever a team-selection screen returns, both
 * saved teams are checked for shared players. Submitting validates the form, and InsertMatchTask
 * posts the match, stores the returned match id and opens the toss screen.
 */
package com.lornevia.mindnotion.activity;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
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
import android.view.WindowManager;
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

public class StartTournamentMatchActivity extends AppCompatActivity {
    private EditText AddMatch,noofOvers;
    private SharedPreferences pref;
    private Spinner matchSpinner,ballSpinner;
    private Button chooseTeamABtn, chooseTeamBBtn,submitStMatchBtn;
    private TextView teamATitle, teamBTitle;
    private CircleImageView teamALogo, teamBLogo;
    /**
     * The value "0" in teamAId or teamBId means no team is set, and the submit handler rejects it.
     * onCreate overwrites these four fields with Intent extras. tournament_id stays "0" until
     * FetchMatchesAsyncTask parses a reply, and InsertMatchTask sends whatever value it holds at
     * that moment.
     */
    private String teamAId=new String("0"),teamBId=new String("0"), teamAName=new String(""),teamBName=new String(""),tournament_id=new String("0"),tournament_match_schedule_id;
    /**
     * Both logo click handlers clear and refill this one list before opening the popup, so it
     * always holds only the team most recently tapped.
     */
    private List<TeamPlayerModel> teamList = new ArrayList<>();
    private PopupWindow pw;
    private TeamPlayerAdapter tAdapter2;
    private RecyclerView recyclerViewTeamSelection;
    private RelativeLayout tsRL,smfRL;
    /**
     * This field is shared and can be replaced: onCreate attaches it to the main layout, and
     * showTeam swaps in a new one attached to the popup. Both tasks call show and hide on
     * whichever instance the field holds when they run.
     */
    LoadingView loadingView;
    /**
     * This field holds the latest notification dialog so that the OK button's listener, created
     * before the dialog exists, can dismiss it.
     */
    private AlertDialog dialog = null;
    private DatePickerEditText datePickerEditText;
    private TimePickerEditText timePickerEditText;
    public StartTournamentMatchActivity(){
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_start_tournament_match);
        pref = getSharedPreferences(Constants.PREFS_NAME, MODE_PRIVATE);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setDisplayShowHomeEnabled(true);
        getSupportActionBar().setTitle("Start Match");
        // The team names, team ids and schedule id come only from the launching Intent. The two
        // ids keep the extras' exact values, which replace the "0" defaults.
        Intent i=getIntent();
        teamAName=i.getStringExtra("teamAName");
        teamBName=i.getStringExtra("teamBName");
        teamAId=i.getStringExtra("teamANameID");
        teamBId=i.getStringExtra("teamBNameID");
        tournament_match_schedule_id =i.getStringExtra("tournament_match_schedule_id");
        chooseTeamABtn=findViewById(R.id.chooseTeamABtn);
       chooseTeamBBtn=findViewById(R.id.chooseTeamBBtn);
        submitStMatchBtn=findViewById(R.id.submitStMatchBtn);
        smfRL=findViewById(R.id.smfRL);
        // This overlay covers smfRL while either network task runs, until showTeam replaces the
        // field.
        loadingView = new LoadingView.Builder(this)
                .setProgressColorResource(R.color.colorAccent)
                .setBackgroundColorRes(R.color.colorPrimary)
                .setProgressStyle(LoadingView.ProgressStyle.CYCLIC)
                .attachTo(smfRL);
        matchSpinner=findViewById(R.id.matchType);
        // On each selection the spinner's first child, which is the view showing the chosen item,
        // is repainted in a near-white colour. Both spinners use the same code.
        matchSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int pos, long id) {
                ((TextView) parent.getChildAt(0)).setTextColor(Color.rgb(249, 249, 249));
            }

            @Override
            public void onNothingSelected(AdapterView<?> arg0) {

            }
        });
        ballSpinner=findViewById(R.id.ballType);
        ballSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int pos, long id) {
                ((TextView) parent.getChildAt(0)).setTextColor(Color.rgb(249, 249, 249));
            }

            @Override
            public void onNothingSelected(AdapterView<?> arg0) {

            }
        });
        teamATitle = findViewById(R.id.teamATitle);
        teamATitle.setText(teamAName);

        teamBTitle = findViewById(R.id.teamBTitle);
       teamBTitle.setText(teamBName);

        teamALogo = findViewById(R.id.teamALogo);
        teamBLogo =findViewById(R.id.teamBLogo);

        noofOvers=findViewById(R.id.noofOvers);
        AddMatch=findViewById(R.id.AddMatch);
        // Any non-empty TEAM1 value is parsed as an object whose "team_details" array lists
        // players with player_id, player_name and player_pic. Phone fields are set to empty
        // strings. If the key is empty nothing happens. If parsing fails partway, the stack trace
        // is printed and no popup opens, but teamList keeps the players read before the failure.
        teamALogo.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if(pref.getString(Constants.TEAM1,"").length()>0)
                {
                    teamList.clear();
                    try{
                        JSONObject jsonObject=new JSONObject(pref.getString(Constants.TEAM1,""));
                        JSONArray jArr=jsonObject.getJSONArray("team_details");
                        for (int i=0;i<jArr.length();i++)
                        {
                            TeamPlayerModel model = new TeamPlayerModel();
                            JSONObject jsonObject1=jArr.getJSONObject(i);
                            model.setUserID(jsonObject1.getString("player_id"));
                            model.setTelephone("");
                            model.setName(jsonObject1.getString("player_name"));
                            model.setImagePath(jsonObject1.getString("player_pic"));
                            model.setIsPhoneVerfied("");
                            teamList.add(model);
                        }
                        // The popup opens only after the whole array has parsed, and its adapter
                        // is built over the shared teamList.
                        showTeam(teamALogo);
                    }catch (Exception e)
                    {
                        e.printStackTrace();
                    }

                }
            }
        });

        // This mirrors the team A handler but reads TEAM2, so tapping a logo shows the players
        // saved for that side rather than anything loaded from the server.
        teamBLogo.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if(pref.getString(Constants.TEAM2,"").length()>0)
                {
                    teamList.clear();
                    try{
                        JSONObject jsonObject=new JSONObject(pref.getString(Constants.TEAM2,""));
                        JSONArray jArr=jsonObject.getJSONArray("team_details");
                        for (int i=0;i<jArr.length();i++)
                        {
                            TeamPlayerModel model = new TeamPlayerModel();
                            JSONObject jsonObject1=jArr.getJSONObject(i);
                            model.setUserID(jsonObject1.getString("player_id"));
                            model.setTelephone("");
                            model.setName(jsonObject1.getString("player_name"));
                            model.setImagePath(jsonObject1.getString("player_pic"));
                            model.setIsPhoneVerfied("");
                            teamList.add(model);
                        }
                        showTeam(teamBLogo);
                    }catch (Exception e)
                    {
                        e.printStackTrace();
                    }

                }
            }
        });

        // The team A id goes to MakeTeamActivity. Request code 1 routes the result to the
        // duplicate-player check in onActivityResult.
        chooseTeamABtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intent = new Intent(StartTournamentMatchActivity.this, MakeTeamActivity.class);
                intent.putExtra("teamID", teamAId);
                intent.putExtra("returnCode", 1);
                startActivityForResult(intent, 1);
            }
        });

        // This matches the team A button except that it passes teamBId, and both returnCode and
        // the request code are 2.
        chooseTeamBBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intent = new Intent(StartTournamentMatchActivity.this, MakeTeamActivity.class);
                intent.putExtra("teamID", teamBId);
                intent.putExtra("returnCode", 2);
                startActivityForResult(intent, 2);
            }
        });

        // Checks run in a fixed order and only the first failure is reported. The order is: both
        // ids set, the ids different (ignoring case), overs entered, address entered, TEAM1
        // players saved, TEAM2 players saved, and network available. Only when all pass does
        // InsertMatchTask start.
        submitStMatchBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if(teamAId.compareToIgnoreCase("0")==0||teamBId.compareToIgnoreCase("0")==0)
                {
                    showTeamSelectionNotification("Please select teams");
                } else if (teamAId.compareToIgnoreCase(teamBId)==0) {
                    showTeamSelectionNotification("Match cannot be played between same team");
                }else if(noofOvers.getText().length()==0){
                    showTeamSelectionNotification("Please add number of overs");
                    noofOvers.requestFocus();
                }else if(AddMatch.getText().length()==0){
                    showTeamSelectionNotification("Please add ground address");
                    AddMatch.requestFocus();
                } else{
                    // Player lists are checked after the form fields, so a user with an empty
                    // address hears about the address first, even if no players are saved.
                    if(pref.getString(Constants.TEAM1,"").length()==0)
                    {
                        showTeamSelectionNotification("Please team players for "+teamATitle.getText());
                        return;
                    } else if (pref.getString(Constants.TEAM2,"").length()==0)
                    {
                        showTeamSelectionNotification("Please team players for "+teamBTitle.getText());
                        return;
                    }else {
                        //post data on server
                        if(Constants.isNetworkAvailable(StartTournamentMatchActivity.this))
                        {
                            new InsertMatchTask().execute();
                        }else {
                            Constants.internetAlert(StartTournamentMatchActivity.this);
                        }
                    }

                }
            }
        });

        // The date field is filled as day/month/year without zero padding, for example 5/3/yyyy.
        // Calendar.MONTH is zero-based, so 1 is added. The time uses 24-hour HH:mm, for example
        // 14:30. InsertMatchTask later parses both fields with dd/MM/yyyy HH:mm, which accepts
        // unpadded numbers.
        datePickerEditText=findViewById(R.id.datePickerEditText);
        timePickerEditText=findViewById(R.id.timePickerEditText);
        Calendar cal = Calendar.getInstance();
        Date date = cal.getTime();
        String dateString = new SimpleDateFormat("HH:mm").format(date);
        String todayDate=cal.get(Calendar.DAY_OF_MONTH)+"/"+(cal.get(Calendar.MONTH)+1)+"/"+cal.get(Calendar.YEAR);
        datePickerEditText.setText(todayDate);
        timePickerEditText.setText(dateString);
    }

    /**
     * Each call inflates a new dialog view and replaces the dialog field, so the OK button always
     * dismisses the most recently shown dialog. The transparent window background lets the
     * inflated layout supply the visible frame.
     */
    private void showTeamSelectionNotification(String message) {
        LayoutInflater li = getLayoutInflater();
        final View notificationView = li.inflate(R.layout.ok_button_dialog_box, null);
        Button okButton = (Button) notificationView.findViewById(R.id.okButton);
        TextView notificationText = (TextView) notificationView.findViewById(R.id.messageTV);
        notificationText.setText(message);
        okButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                dialog.dismiss();
            }
        });

        AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(StartTournamentMatchActivity.this);
        alertDialogBuilder.setView(notificationView);
        alertDialogBuilder.setCancelable(true);
        dialog = alertDialogBuilder.create();
        dialog.getWindow().setBackgroundDrawableResource(android.R.color.transparent);
        dialog.show();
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

    /**
     * This runs on the first start and again every time the activity returns to the foreground,
     * including after MakeTeamActivity closes. Each successful reply therefore resets the address,
     * the spinner positions and the logos from the server.
     */
    @Override
    protected void onResume() {
        super.onResume();
        if(Constants.isNetworkAvailable(StartTournamentMatchActivity.this))
        {
            new FetchMatchesAsyncTask(StartTournamentMatchActivity.this).execute();
        }else {
            Constants.internetAlert(StartTournamentMatchActivity.this);
        }
    }

    /**
     * Both saved teams are parsed into local lists and every pair of player ids is compared,
     * ignoring case. If either key is empty or malformed, the JSON constructor throws, the
     * exception is caught and no message appears. For example, team 1 ids [7, 9] against team 2
     * ids [9, 7] give two error toasts, one per shared player.
     */
    private void CheckSamePlayerInBothTeam(){
        List<TeamPlayerModel> list1 = new ArrayList<>();
        List<TeamPlayerModel> list2 = new ArrayList<>();
        try{
            JSONObject jsonObject=new JSONObject(pref.getString(Constants.TEAM1,""));
            JSONArray jArr=jsonObject.getJSONArray("team_details");
            for (int t=0;t<jArr.length();t++)
            {
                TeamPlayerModel model = new TeamPlayerModel();
                JSONObject jsonObject1=jArr.getJSONObject(t);
                model.setUserID(jsonObject1.getString("player_id"));
                model.setTelephone("");
                model.setName(jsonObject1.getString("player_name"));
                model.setImagePath(jsonObject1.getString("player_pic"));
                model.setIsPhoneVerfied("");
                list1.add(model);
            }


            JSONObject jsonObject2=new JSONObject(pref.getString(Constants.TEAM2,""));
            JSONArray jArr2=jsonObject2.getJSONArray("team_details");
            for (int i=0;i<jArr2.length();i++)
            {
                TeamPlayerModel model = new TeamPlayerModel();
                JSONObject jsonObject1=jArr2.getJSONObject(i);
                model.setUserID(jsonObject1.getString("player_id"));
                model.setTelephone("");
                model.setName(jsonObject1.getString("player_name"));
                model.setImagePath(jsonObject1.getString("player_pic"));
                model.setIsPhoneVerfied("");
                list2.add(model);
            }

            // The outer loop walks team 1. The inner break leaves only the team 2 scan, so each
            // team 1 player produces at most one toast while the outer loop carries on.
            for(int i=0;i<list1.size();i++)
            {
                for (int j=0;j<list2.size();j++){
                    if(list1.get(i).getUserID().compareToIgnoreCase(list2.get(j).getUserID())==0)
                    {
                        FancyToast.makeText(StartTournamentMatchActivity.this, list1.get(i).getName()+" is present in both team" , 2000, FancyToast.ERROR, false).show();
                        break;
                    }
                }
            }

        }catch (Exception e)
        {
            e.printStackTrace();
        }
    }

    /**
     * Both request codes run the same check and resultCode is not looked at, so the check also
     * runs when the team screen was cancelled. Any other request code only reaches the superclass.
     */
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == 1) {
            CheckSamePlayerInBothTeam();
        }else if (requestCode == 2) {
            CheckSamePlayerInBothTeam();
        }
    }

    /**
     * The popup is centred on screen and fills its list from the shared teamList, so callers must
     * fill that list before calling. The passed view is not used to position it.
     */
    private void showTeam(View view) {
        LayoutInflater inflater = (LayoutInflater) this.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        View popupView = inflater.inflate(R.layout.team_selection_popupwindow, null);
        pw = new PopupWindow(popupView, WindowManager.LayoutParams.WRAP_CONTENT, WindowManager.LayoutParams.WRAP_CONTENT, true);
        pw.setTouchable(true);
        pw.setFocusable(true);
        pw.setOutsideTouchable(true);
        pw.setAnimationStyle(R.style.Animation);
        // An ACTION_OUTSIDE event closes the popup and is consumed. All other touches return false
        // so the popup's own views handle them.
        pw.setTouchInterceptor(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                if (event.getAction() == MotionEvent.ACTION_OUTSIDE) {
                    pw.dismiss();
                    return true;
                }
                return false;
            }
        });
        pw.setOutsideTouchable(false);
        pw.setContentView(popupView);
        pw.showAtLocation(popupView, Gravity.CENTER, 0, 0);
        tAdapter2 = new TeamPlayerAdapter(teamList, StartTournamentMatchActivity.this);
        tsRL=popupView.findViewById(R.id.tsRL);
        // This reassigns the shared loadingView to an overlay on the popup's tsRL with a white
        // background. Tasks started after this show their progress there instead of on smfRL.
        loadingView = new LoadingView.Builder(StartTournamentMatchActivity.this)
                .setProgressColorResource(R.color.colorAccent)
                .setBackgroundColorRes(android.R.color.white)
                .setProgressStyle(LoadingView.ProgressStyle.CYCLIC)
                .attachTo(tsRL);
        recyclerViewTeamSelection = (RecyclerView) popupView.findViewById(R.id.recyclerViewTeamSelection);
        LinearLayoutManager mLayoutManager = new LinearLayoutManager(StartTournamentMatchActivity.this);
        recyclerViewTeamSelection.setLayoutManager(mLayoutManager);
        recyclerViewTeamSelection.setItemAnimator(new DefaultItemAnimator());
        recyclerViewTeamSelection.setAdapter(tAdapter2);
    }

    /**
     * This task loads the stored details for the scheduled match and shows its progress on the
     * shared loadingView. The constructor argument is not kept; the task reaches the activity
     * through the outer-class reference.
     */
    class FetchMatchesAsyncTask extends AsyncTask<Void, Void, String> {
        public FetchMatchesAsyncTask(Activity activity) {
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            loadingView.show();
        }

        @Override
        protected String doInBackground(Void... voids) {
            try {
                // The request is a form-encoded POST to the BASE_URL endpoint. It sets no-cache
                // headers and uses Constants.timeOut for both the connect and the read timeout.
                URL url1 = new URL(Constants.BASE_URL + "api/FetchTournamentMatchDetailsById.php");
                HttpsURLConnection conn1 = (HttpsURLConnection) url1.openConnection();
                SSLContext sc;
                sc = SSLContext.getInstance("TLS");
                // Null key and trust managers make SSLContext.init fall back to the platform
                // defaults. A new context and socket factory are built for each request.
                sc.init(null, null, new java.security.SecureRandom());
                conn1.setSSLSocketFactory(sc.getSocketFactory());
                conn1.setRequestProperty("Accept-Encoding", "gzip");
                conn1.setRequestProperty("Pragma", "no-cache");
                conn1.setRequestProperty("Cache-Control", "no-cache");
                conn1.setRequestProperty("Expires", "-1");
                conn1.setReadTimeout(Constants.timeOut);
                conn1.setConnectTimeout(Constants.timeOut);
                conn1.setRequestMethod("POST");
                conn1.setDoInput(true);
                conn1.setDoOutput(true);
                // The schedule id from the Intent and the stored USER_ID are sent; the user id is
                // "0" if none is stored. getEncodedQuery returns the percent-encoded key=value
                // pairs joined by &, which is written as the request body.
                Uri.Builder builder = new Uri.Builder()
                        .appendQueryParameter("tournament_match_schedule_id", tournament_match_schedule_id)
                        .appendQueryParameter("id", pref.getString(Constants.USER_ID, "0"));
                String query = builder.build().getEncodedQuery();
                OutputStream os = conn1.getOutputStream();
                BufferedWriter writer = new BufferedWriter(
                        new OutputStreamWriter(os, "UTF-8"));
                writer.write(query);
                writer.flush();
                writer.close();
                os.close();
                conn1.connect();
                int responseCode = conn1.getResponseCode();
                System.out.println("responseCode " + responseCode);
                if (responseCode == HttpsURLConnection.HTTP_OK) {
                    String line;
                    InputStream inputStream = conn1.getInputStream();
                    // Only a 200 response is read, and its body is always unwrapped as gzip. A
                    // body that is not gzip makes GZIPInputStream throw, the catch returns null,
                    // and onPostExecute shows the generic toast.
                    GZIPInputStream gstream = new GZIPInputStream(inputStream);
                    BufferedReader br = new BufferedReader(new InputStreamReader(gstream));
                    String response = "";
                    // readLine strips line breaks, so the lines are joined with no separator. That
                    // is harmless for JSON, where newlines are only whitespace between tokens.
                    while ((line = br.readLine()) != null) {
                        response += line;
                    }

                    System.out.println("##response " + response);

                    return response;
                } else {
                    return null;
                }
            } catch (Exception e) {
                System.out.println("Exception " + e.toString());
                return null;
            }
        }

        @Override
        protected void onPostExecute(String result) {
            super.onPostExecute(result);
            loadingView.hide();
            if (result != null) {
                try {
                    JSONObject jsonObject = new JSONObject(result);
                    String logo_URL= jsonObject.getString("team_a_logo");
                    // Storing tournament_id here is what gives InsertMatchTask a real tournament
                    // id instead of the "0" default.
                    tournament_id = jsonObject.getString("tournament_id");
                    AddMatch.setText(jsonObject.getString("ground_address"));
                    // Only 0 selects the first spinner entry; any other integer selects the
                    // second. The ball spinner below uses the same rule.
                    if(jsonObject.getInt("type_of_match")==0)
                    {
                        matchSpinner.setSelection(0);
                    }else {
                        matchSpinner.setSelection(1);
                    }
                    if(jsonObject.getInt("type_of_ball")==0)
                    {
                        ballSpinner.setSelection(0);
                    }else {
                        ballSpinner.setSelection(1);
                    }
                    // An empty path or the literal text "null", in any case, falls back to the
                    // bundled team_black drawable. Otherwise the path is appended to BASE_URL.
                    // Disk and memory caching are both off, so the logo is downloaded on every
                    // resume.
                    if(logo_URL.length()!=0&&logo_URL.compareToIgnoreCase("null")!=0){
                        Glide.with(StartTournamentMatchActivity.this)
                                .asBitmap()
                                .load(Constants.BASE_URL+logo_URL)
                                .apply(RequestOptions.diskCacheStrategyOf(DiskCacheStrategy.NONE))
                                .apply(RequestOptions.skipMemoryCacheOf(true))
                                .apply(RequestOptions.placeholderOf(R.drawable.team_black))
                                .into(teamALogo);
                    } else {
                        teamALogo.setImageResource(R.drawable.team_black);
                    }

                    String logo_URL2= jsonObject.getString("team_b_logo");

                    if(logo_URL2.length()!=0&&logo_URL2.compareToIgnoreCase("null")!=0){
                        Glide.with(StartTournamentMatchActivity.this)
                                .asBitmap()
                                .load(Constants.BASE_URL+logo_URL2)
                                .apply(RequestOptions.diskCacheStrategyOf(DiskCacheStrategy.NONE))
                                .apply(RequestOptions.skipMemoryCacheOf(true))
                                .apply(RequestOptions.placeholderOf(R.drawable.team_black))
                                .into(teamBLogo);
                    } else {
                        teamBLogo.setImageResource(R.drawable.team_black);
                    }
                    // Any is_created value other than "0" means the match already exists. The
                    // submit button is hidden for the rest of this screen's life, because nothing
                    // here makes it visible again. The dialog's OK button only closes the dialog.
                    if(jsonObject.getString("is_created").compareToIgnoreCase("0")!=0)
                    {
                        submitStMatchBtn.setVisibility(View.GONE);
                        AlertDialog.Builder builder;
                        // Both branches build the same AlertDialog, so the SDK version has no
                        // effect on the result.
                        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                            builder = new AlertDialog.Builder(StartTournamentMatchActivity.this);
                        } else {
                            builder =  new AlertDialog.Builder(StartTournamentMatchActivity.this);
                        }
                        builder.setTitle("Info")
                                .setMessage("This match details are already added. Go to Scorer in menu to score the match")
                                .setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
                                    public void onClick(DialogInterface dialog, int which) {
                                    }
                                })
                                .setIcon(R.mipmap.ic_launcher)
                                .show();
                    }
                } catch (Exception e) {
                    FancyToast.makeText(StartTournamentMatchActivity.this, "Something went wrong. Please try again" , FancyToast.LENGTH_LONG, FancyToast.INFO, false).show();
                }

            } else {
                FancyToast.makeText(StartTournamentMatchActivity.this, "Something went wrong. Please try again!" , FancyToast.LENGTH_LONG, FancyToast.INFO, false).show();
            }

        }
    }

    /**
     * This task posts the new match to the server and, if the server accepts it, stores the match
     * id and moves on to the toss screen. It is started only from the submit handler after every
     * validation passes.
     */
    class InsertMatchTask extends AsyncTask<Void, Void, String> {

        public InsertMatchTask() {
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            loadingView.show();
        }

        @Override
        protected String doInBackground(Void... voids) {
            try {
                // The response builder starts empty and gathers the body lines. It is returned
                // only for a 200 response; any other code returns null.
                String response="";
                URL url1 = new URL(Constants.BASE_URL + "api/AddMatch.php");
                HttpsURLConnection conn1 = (HttpsURLConnection) url1.openConnection();
                SSLContext sc;
                sc = SSLContext.getInstance("TLS");
                sc.init(null, null, new java.security.SecureRandom());
                conn1.setSSLSocketFactory(sc.getSocketFactory());
                conn1.setRequestProperty("Accept-Encoding", "gzip");
                conn1.setRequestProperty("Pragma", "no-cache");
                conn1.setRequestProperty("Cache-Control", "no-cache");
                conn1.setRequestProperty("Expires", "-1");
                conn1.setReadTimeout(Constants.timeOut);
                conn1.setConnectTimeout(Constants.timeOut);
                conn1.setRequestMethod("POST");
                conn1.setDoInput(true);
                conn1.setDoOutput(true);
                // ballItem holds the ball spinner's text and matchItem holds the match spinner's
                // text. Only the exact strings "Leather" and "Overarm" map to "1"; any other entry
                // maps to "0".
                String ballItem=ballSpinner.getSelectedItem().toString();
                String matchItem=matchSpinner.getSelectedItem().toString();
                String ballType,matchType;
                if(ballItem.compareTo("Leather")==0)
                {
                    ballType="1";
                }else {
                    ballType="0";
                }
                if(matchItem.compareTo("Overarm")==0){
                    matchType="1";
                }else{
                    matchType="0";
                }


                // The parse string is built as date, a space, time and ":00". For example, the
                // time 14:30 yields "…14:30:00". The pattern stops at minutes and parse(String)
                // ignores trailing text, so the ":00" is dropped. An unparseable field throws
                // ParseException, which the catch turns into a null result.
                SimpleDateFormat simpleDateFormat=new SimpleDateFormat("dd/MM/yyyy HH:mm");
                Date date = simpleDateFormat.parse(datePickerEditText.getText()+" "+timePickerEditText.getText()+":00");
                // The same instant is reformatted as yyyy-MM-dd HH:mm:ss. The seconds always come
                // out as 00 because the parse pattern reads no seconds.
                simpleDateFormat=new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");

                String currentDateTime = simpleDateFormat.format(date);
                System.out.println("currentDateTime " + currentDateTime);
                // team1 and team2 carry the raw saved team JSON strings. The toss fields are sent
                // as "0" because the toss happens later in TossCoinActivity. The overs and address
                // are trimmed, and the telephone and user id default to "0" when not stored.
                Uri.Builder builder = new Uri.Builder()
                        .appendQueryParameter("team1", pref.getString(Constants.TEAM1, ""))
                        .appendQueryParameter("team2", pref.getString(Constants.TEAM2, ""))
                        .appendQueryParameter("tournamentID", tournament_id)
                        .appendQueryParameter("toss_winner_id", "0")
                        .appendQueryParameter("is_toss_winner_bat_bowl", "0")
                        .appendQueryParameter("date_time", currentDateTime)
                        .appendQueryParameter("ball_type", ballType)
                        .appendQueryParameter("teamAId", teamAId)
                        .appendQueryParameter("teamBId", teamBId)
                        .appendQueryParameter("no_of_overs", noofOvers.getText().toString().trim())
                        .appendQueryParameter("grd_address", AddMatch.getText().toString().trim())
                        .appendQueryParameter("match_type", matchType)
                        .appendQueryParameter("ball_type",ballType)
                        .appendQueryParameter("tournament_match_schedule_id", tournament_match_schedule_id)
                        .appendQueryParameter("owner_telephone", pref.getString(Constants.TELEPHONE, "0"))
                        .appendQueryParameter("id", pref.getString(Constants.USER_ID, "0"));
                // Uri.Builder percent-encodes each value, so the JSON team strings and the address
                // travel safely in the form body.
                String query = builder.build().getEncodedQuery();
                OutputStream os = conn1.getOutputStream();
                BufferedWriter writer = new BufferedWriter(
                        new OutputStreamWriter(os, "UTF-8"));
                writer.write(query);
                writer.flush();
                writer.close();
                os.close();
                conn1.connect();
                int responseCode = conn1.getResponseCode();
                System.out.println("responseCode " + responseCode);
                // This handles the response the same way as FetchMatchesAsyncTask: only a 200
                // reply is read, it is unwrapped as gzip, and its lines are joined without
                // separators.
                if (responseCode == HttpsURLConnection.HTTP_OK) {
                    String line;
                    InputStream inputStream = conn1.getInputStream();
                    GZIPInputStream gstream = new GZIPInputStream(inputStream);
                    BufferedReader br = new BufferedReader(new InputStreamReader(gstream));
                    while ((line = br.readLine()) != null) {
                        response += line;
                    }

                    System.out.println("##response " + response);
                    return response;
                } else {
                    return null;
                }
            } catch (Exception e) {
                System.out.println("Exception " + e.toString());
                return null;
            }
        }

        @Override
        protected void onPostExecute(String result) {
            super.onPostExecute(result);
            loadingView.hide();
            if (result != null) {
                try {
                    JSONObject jsonObject = new JSONObject(result);
                    if (jsonObject.getString("status").compareToIgnoreCase("0") != 0) {
                        SharedPreferences.Editor editor = pref.edit();
                        editor.putString(Constants.MATCH_ID, jsonObject.getString("match_id"));
                        editor.putString(Constants.TOURNAMENT_ID, tournament_id);
                        // The saved team JSON is removed after a successful insert, so the submit
                        // checks on the TEAM1 and TEAM2 keys fail until new players are saved
                        // again. commit writes synchronously, so the values are stored before
                        // TossCoinActivity starts.
                        editor.remove(Constants.TEAM1);
                        editor.remove(Constants.TEAM2);
                        editor.commit();
                        FancyToast.makeText(StartTournamentMatchActivity.this, jsonObject.getString("msg"), FancyToast.LENGTH_LONG, FancyToast.SUCCESS, false).show();
                        // The toss screen gets the names currently shown in the title views, the
                        // team ids, the new match id and the tournament id. This activity is not
                        // finished, so it stays on the back stack below the toss screen.
                        Intent myIntent = new Intent(StartTournamentMatchActivity.this, TossCoinActivity.class);
                        myIntent.putExtra("teamAName", teamATitle.getText().toString());
                        myIntent.putExtra("teamBName", teamBTitle.getText().toString());
                        myIntent.putExtra("teamANameID", teamAId);
                        myIntent.putExtra("teamBNameID", teamBId);
                        myIntent.putExtra("matchId", jsonObject.getString("match_id"));
                        myIntent.putExtra("tournamentID", tournament_id);
                        startActivity(myIntent);

                    } else {
                        // On a "0" status nothing is stored, the saved teams are kept, and the
                        // server's msg is shown as an error toast so the user can correct the form
                        // and submit again.
                        FancyToast.makeText(StartTournamentMatchActivity.this, jsonObject.getString("msg"), FancyToast.LENGTH_LONG, FancyToast.ERROR, false).show();
                    }
                } catch (Exception e) {
                    FancyToast.makeText(StartTournamentMatchActivity.this, "Something went wrong. Please try again" , FancyToast.LENGTH_LONG, FancyToast.INFO, false).show();
                }
            } else {
                FancyToast.makeText(StartTournamentMatchActivity.this, "Something went wrong. Please try again!" , FancyToast.LENGTH_LONG, FancyToast.INFO, false).show();
            }
        }
    }

}
