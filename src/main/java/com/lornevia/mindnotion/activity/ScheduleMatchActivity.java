/*
 * Lets a user pick two teams from a popup grid, a round, a group and a start date, then posts them
 * to the server as a match schedule and closes the screen on success. Each time the popup opens,
 * FetchTeamsAsyncTask loads the tournament's teams over HTTPS into mainTeamList and into teamList,
 * the list the grid shows. Typing in the keyword box refilters teamList from mainTeamList. Tapping
 * cards toggles them in selectedTeamsList, and the second pick fills the A and B titles, logos and
 * ids and closes the popup. Submitting needs both ids nonzero and a date before
 * SetTeamsMacthScheduleAsyncTask runs; both tasks share the loadingView field, which each task's
 * onPostExecute sets to null.
 */
package com.lornevia.mindnotion.activity;

import android.app.Activity;
import android.app.DatePickerDialog;
import android.content.SharedPreferences;
import android.content.res.Resources;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.DefaultItemAnimator;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.Spinner;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bumptech.glide.request.RequestOptions;
import com.rw.loadingdialog.LoadingView;
import com.lornevia.mindnotion.R;
import com.lornevia.mindnotion.adapter.TeamSelectAdapter;
import com.lornevia.mindnotion.constant.Constants;
import com.lornevia.mindnotion.model.AddTeamModel;
import com.lornevia.mindnotion.util.GridSpacingItemDecoration;
import com.lornevia.mindnotion.util.RecyclerTouchListener;
import com.shashank.sony.fancytoastlib.FancyToast;

import de.hdodenhof.circleimageview.CircleImageView;

import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.io.OutputStreamWriter;
import java.net.HttpURLConnection;
import java.net.URL;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import java.util.zip.GZIPInputStream;

import javax.net.ssl.HttpsURLConnection;
import javax.net.ssl.SSLContext;

import org.json.JSONArray;
import org.json.JSONObject;

public class ScheduleMatchActivity extends AppCompatActivity {

    /**
     * asmRL is the screen's root container, where the submit task attaches its loader; tsRL is the
     * container inside the popup, where the team fetch shows its loader.
     */
    private RelativeLayout asmRL,tsRL;
    private Button chooseTeamBtn, submitTeamScheduleBtn;
    private CircleImageView teamALogo, teamBLogo;
    private Spinner roundMatch, groupMatch;
    private TextView teamATitle, teamBTitle;
    /**
     * Source of the TOURNAMENT_ID and USER_ID values sent with both requests, each falling back to
     * "0" when absent.
     */
    private SharedPreferences pref;
    private EditText startDate;
    /**
     * Holds the last picked date, starting at the current time; it seeds the date dialog so the
     * dialog reopens on the previous choice.
     */
    private Calendar myCalendar;
    /**
     * Shared by both tasks: whoever starts a request assigns it first, and each onPostExecute
     * hides it and sets it to null.
     */
    private LoadingView loadingView;
    private DatePickerDialog.OnDateSetListener date;
    /**
     * A new PopupWindow is built on every showChooseTeamPopup call; it closes on an outside touch
     * or once two teams are picked.
     */
    private PopupWindow pw;

    private RecyclerView recyclerViewTeamSelection;
    private TeamSelectAdapter tAdapter;

    /**
     * teamList is the filtered list the grid shows, and the adapter holds this same list, so
     * clearing and refilling it and then calling notifyDataSetChanged redraws the grid.
     */
    private List<AddTeamModel> teamList = new ArrayList<>();
    /**
     * The full fetched team set, which every filter pass reads from to rebuild teamList.
     */
    private List<AddTeamModel> mainTeamList = new ArrayList<>();
    /**
     * Picks in tap order, at most two before the popup closes; index 0 becomes team A and index 1
     * becomes team B.
     */
    private List<AddTeamModel> selectedTeamsList = new ArrayList<>();

    /**
     * 0 means no team chosen; the submit handler requires both to be nonzero. Values come from
     * Integer.parseInt of the picked teams' team_id strings.
     */
    private int team_a_id = 0, team_b_id = 0;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_schedule_match);
        pref = getSharedPreferences(Constants.PREFS_NAME, MODE_PRIVATE);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setDisplayShowHomeEnabled(true);
        getSupportActionBar().setTitle("Set Match Schedule");

        asmRL=(RelativeLayout)findViewById(R.id.asmRL);
        chooseTeamBtn=(Button)findViewById(R.id.chooseTeamBtn);
        submitTeamScheduleBtn=(Button)findViewById(R.id.submitTeamScheduleBtn);
        teamATitle=(TextView)findViewById(R.id.teamATitle);
        teamBTitle=(TextView)findViewById(R.id.teamBTitle);

        roundMatch=(Spinner)findViewById(R.id.roundMatch);
        groupMatch=(Spinner)findViewById(R.id.groupMatch);
        // Both spinner listeners recolor the displayed selection to label_grey on every selection;
        // child 0 of the spinner is the view that shows the chosen item.
        groupMatch.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                ((TextView) parent.getChildAt(0)).setTextColor(getResources().getColor(R.color.label_grey));
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {

            }
        });
        roundMatch.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                ((TextView) parent.getChildAt(0)).setTextColor(getResources().getColor(R.color.label_grey));
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {

            }
        });
        startDate=(EditText)findViewById(R.id.startDate);
        teamALogo=(CircleImageView)findViewById(R.id.teamALogo);
        teamBLogo=(CircleImageView)findViewById(R.id.teamBLogo);

        chooseTeamBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showChooseTeamPopup(v);
            }
        });
        submitTeamScheduleBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The checks run in a fixed order: both teams first, then a non-empty date, then
                // network availability. Only when all three pass does the upload start.
                if(team_a_id!=0 && team_b_id!=0){
                    if(startDate.length()==0){
                        FancyToast.makeText(ScheduleMatchActivity.this,"Please match start date",
                                FancyToast.LENGTH_LONG,FancyToast.WARNING,false).show();
                        startDate.requestFocus();
                    }else{
                        if(Constants.isNetworkAvailable(ScheduleMatchActivity.this)) {
                            // The task reads startDate's text and parses it with the same "dd MMMM
                            // yyyy" pattern that onDateSet writes.
                            new SetTeamsMacthScheduleAsyncTask(ScheduleMatchActivity.this).execute();
                        }else{
                            Constants.internetAlert(ScheduleMatchActivity.this);
                        }
                    }
                }else{
                    FancyToast.makeText(ScheduleMatchActivity.this,"Please choose teams",
                            FancyToast.LENGTH_LONG,FancyToast.WARNING,false).show();
                }

            }
        });

        //date picker
        myCalendar = Calendar.getInstance();
        // monthOfYear from the picker is zero-based, like Calendar.MONTH, so it is stored without
        // adjustment. The stored calendar feeds the next dialog, and the formatted text is what
        // the submit task parses back.
        date = new DatePickerDialog.OnDateSetListener() {

            @Override
            public void onDateSet(DatePicker view, int year, int monthOfYear, int dayOfMonth) {
                myCalendar.set(Calendar.YEAR, year);
                myCalendar.set(Calendar.MONTH, monthOfYear);
                myCalendar.set(Calendar.DAY_OF_MONTH, dayOfMonth);


                String myFormat = "dd MMMM yyyy";
                // Locale.US keeps English month names, so the submit task's US-locale parser can
                // read the text on any device language.
                SimpleDateFormat sdf = new SimpleDateFormat(myFormat, Locale.US);

                startDate.setText(sdf.format(myCalendar.getTime()));
            }

        };
        startDate.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                DatePickerDialog datePickerDialog = new DatePickerDialog(ScheduleMatchActivity.this,
                        date, myCalendar.get(Calendar.YEAR), myCalendar
                        .get(Calendar.MONTH), myCalendar.get(Calendar.DAY_OF_MONTH));

                // Setting the minimum date to the current moment stops days before today from
                // being picked.
                datePickerDialog.getDatePicker().setMinDate(System.currentTimeMillis());
                datePickerDialog.show();
            }
        });
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // The action bar's up arrow closes the screen like a back press.
        if(item.getItemId()==android.R.id.home){
            finish();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    /**
     * Builds the team-picker popup under anchorView, wires search, filtering and card taps onto
     * the shared lists, then starts a fresh team fetch. Earlier picks are discarded, but team_a_id
     * and team_b_id keep their old values until a new pair is complete.
     */
    private void showChooseTeamPopup(View anchorView) {
        // A null parent means the popup layout's own root layout params are not applied; the size
        // comes from the setWidth and setHeight calls below.
        final ViewGroup nullParent = null;
        LayoutInflater layoutInflater = (LayoutInflater) getSystemService(Activity.LAYOUT_INFLATER_SERVICE);
        View popupView = layoutInflater.inflate(R.layout.team_selection_popupwindow, nullParent);
        pw = new PopupWindow(this);
        pw.setTouchable(true);
        pw.setFocusable(true);
        pw.setOutsideTouchable(true);
        pw.setAnimationStyle(R.style.Animation);
        // An ACTION_OUTSIDE event dismisses the popup and is consumed by returning true; any other
        // touch returns false and goes to the popup's own views.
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
        selectedTeamsList.clear();
        pw.setWidth(ViewGroup.LayoutParams.WRAP_CONTENT);
        pw.setHeight(ViewGroup.LayoutParams.WRAP_CONTENT);
        // This call comes after the one above, so outside-touchable is false when the popup is
        // shown.
        pw.setOutsideTouchable(false);
        pw.setContentView(popupView);
        pw.showAsDropDown(anchorView, 0, 0);
        // The adapter wraps teamList itself rather than a copy, so every later edit of teamList
        // followed by notifyDataSetChanged updates the grid.
        tAdapter=new TeamSelectAdapter(teamList,this);
        tsRL=(RelativeLayout)popupView.findViewById(R.id.tsRL);

        // The loader is attached inside the popup, and FetchTeamsAsyncTask's onPreExecute shows
        // it, so it must exist before that task is executed below.
        loadingView = new LoadingView.Builder(this)
                .setProgressColorResource(R.color.colorAccent)
                .setBackgroundColorRes(R.color.colorPrimary)
                .setProgressStyle(LoadingView.ProgressStyle.CYCLIC)
                .attachTo(tsRL);

        final EditText keywordET=(EditText)popupView.findViewById(R.id.keywordET);
        ImageView searchTeam=(ImageView)popupView.findViewById(R.id.searchTeam);
        keywordET.setVisibility(View.VISIBLE);
        searchTeam.setVisibility(View.VISIBLE);
        searchTeam.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if(keywordET.length()==0){
                    FancyToast.makeText(ScheduleMatchActivity.this,"Please enter name", FancyToast.LENGTH_LONG,
                            FancyToast.INFO,false).show();
                    keywordET.requestFocus();
                }else{
                    // The button filters only while the grid shows more than one team; with zero
                    // or one team shown the click does nothing.
                    if(teamList.size()>1){
                        teamList.clear();
                        for (int i=0;i<mainTeamList.size();i++){
                            // Case-insensitive substring match on the title: for example, the
                            // keyword "LIO" lowercases to "lio" and keeps a team titled "Lions".
                            if(mainTeamList.get(i).getTitle().toLowerCase().contains(keywordET.getText().
                                    toString().toLowerCase())){
                                teamList.add(mainTeamList.get(i));
                            }
                        }
                        tAdapter.notifyDataSetChanged();
                    }

                }
            }
        });
        keywordET.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {

                // Runs after every edit: an empty box copies all of mainTeamList back into
                // teamList, and any other text applies the same substring filter as the search
                // button.
                if(keywordET.length()==0){
                    teamList.clear();
                    for (int i=0;i<mainTeamList.size();i++){
                        teamList.add(mainTeamList.get(i));
                    }
                    tAdapter.notifyDataSetChanged();
                }else{
                        teamList.clear();
                        for (int i=0;i<mainTeamList.size();i++){
                            if(mainTeamList.get(i).getTitle().toLowerCase().contains(keywordET.getText().
                                    toString().toLowerCase())){
                                teamList.add(mainTeamList.get(i));
                            }
                        }
                        tAdapter.notifyDataSetChanged();

                }
            }
        });
        recyclerViewTeamSelection=(RecyclerView)popupView.findViewById(R.id.recyclerViewTeamSelection);
        // Two columns, with a 10dp gap converted to pixels; the true flag passed to
        // GridSpacingItemDecoration is handed on as given.
        GridLayoutManager layoutManager=new GridLayoutManager(this,2);
        recyclerViewTeamSelection.setLayoutManager(layoutManager);
        recyclerViewTeamSelection.addItemDecoration(new
                GridSpacingItemDecoration(2, dpToPx(10), true));
        recyclerViewTeamSelection.setItemAnimator(new DefaultItemAnimator());

        recyclerViewTeamSelection.setAdapter(tAdapter);
        recyclerViewTeamSelection.addOnItemTouchListener(new RecyclerTouchListener(getApplicationContext(),
                recyclerViewTeamSelection, new RecyclerTouchListener.ClickListener() {
            @Override
            public void onClick(View view, final int position1) {
                // position1 indexes the filtered teamList, so the model is the card the user
                // actually sees, not the entry at that index in mainTeamList.
                AddTeamModel add_team_model=teamList.get(position1);
                boolean teamPresent=false;
                for (int i=0;i<selectedTeamsList.size();i++){
                    // Ids are compared ignoring case. A match means this is a second tap on a
                    // picked team, so it is removed from the picks and its card goes back to the
                    // blue background.
                    if(selectedTeamsList.get(i).getTeam_id().compareToIgnoreCase(add_team_model.getTeam_id())==0){
                        selectedTeamsList.remove(i);
                        teamPresent=true;
                        RelativeLayout cRL=(RelativeLayout)recyclerViewTeamSelection
                                .findViewHolderForAdapterPosition(position1).
                                itemView.findViewById(R.id.cardRL);
                        cRL.setBackgroundResource(R.drawable.blue_round_corner_gradient_bkg);
                    }
                }
                // A team not already picked is appended and its card is turned turquoise; the
                // order of taps decides which team becomes A and which becomes B.
                if(teamPresent==false) {
                    selectedTeamsList.add(add_team_model);
                    RelativeLayout cRL=(RelativeLayout)recyclerViewTeamSelection.
                            findViewHolderForAdapterPosition(position1).itemView.findViewById(R.id.cardRL);
                    cRL.setBackgroundResource(R.drawable.turquoise_gradient_background);
                }
                // Fires only when the selection count reaches exactly two. A third tap is
                // impossible because the popup is dismissed here.
                if(selectedTeamsList.size()==2){
                    teamATitle.setText(selectedTeamsList.get(0).getTitle());
                    teamBTitle.setText(selectedTeamsList.get(1).getTitle());
                    team_a_id=Integer.parseInt(selectedTeamsList.get(0).getTeam_id());
                    team_b_id=Integer.parseInt(selectedTeamsList.get(1).getTeam_id());
                    // A logo loads only when its path is non-empty and is not the literal text
                    // "null". The URL is BASE_URL plus the path, and both caches are skipped so a
                    // changed logo is fetched again; otherwise the group drawable is shown.
                    if(selectedTeamsList.get(0).getLogoPath().length()!=0 &&
                            selectedTeamsList.get(0).getLogoPath().compareToIgnoreCase("null")!=0) {
                        Glide.with(ScheduleMatchActivity.this)
                                .asBitmap()
                                .load(Constants.BASE_URL + selectedTeamsList.get(0).getLogoPath())
                                .apply(RequestOptions.diskCacheStrategyOf(DiskCacheStrategy.NONE))
                                .apply(RequestOptions.skipMemoryCacheOf(true))
                                .apply(RequestOptions.placeholderOf(R.drawable.group))
                                .into(teamALogo);
                    }else{
                        teamALogo.setImageResource(R.drawable.group);
                    }
                    if(selectedTeamsList.get(1).getLogoPath().length()!=0 &&
                            selectedTeamsList.get(1).getLogoPath().compareToIgnoreCase("null")!=0) {
                        Glide.with(ScheduleMatchActivity.this)
                                .asBitmap()
                                .load(Constants.BASE_URL + selectedTeamsList.get(1).getLogoPath())
                                .apply(RequestOptions.diskCacheStrategyOf(DiskCacheStrategy.NONE))
                                .apply(RequestOptions.skipMemoryCacheOf(true))
                                .apply(RequestOptions.placeholderOf(R.drawable.group))
                                .into(teamBLogo);
                    }else{
                        teamBLogo.setImageResource(R.drawable.group);
                    }
                    // Closing here leaves the chosen pair in the fields, ready for submit.
                    pw.dismiss();
                }
            }
            @Override
            public void onLongClick(View view, int position) {
            }
        }));
        // A new fetch runs on every popup open, and its onPostExecute replaces both lists from the
        // response.
        if(Constants.isNetworkAvailable(ScheduleMatchActivity.this)) {
            new ScheduleMatchActivity.FetchTeamsAsyncTask(this).execute();
        }else{
            Constants.internetAlert(ScheduleMatchActivity.this);
        }
    }

    /**
     * Converts density-independent pixels to pixels for the current screen. For example, 10dp at a
     * density of 2.0 gives 20.0, which rounds to 20px.
     */
    private int dpToPx(int dp) {
        Resources r = getResources();
        return Math.round(TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dp, r.getDisplayMetrics()));
    }
    @Override
    public void onBackPressed() {
        // With exactly one back-stack entry, back sends the whole task to the background instead
        // of closing this screen; otherwise the default handling runs.
        if (getFragmentManager().getBackStackEntryCount() == 1)
            moveTaskToBack(false);
        else
            super.onBackPressed();
    }
    /**
     * Posts the tournament and user ids to GetTournamentTeams.php and, on the main thread, fills
     * mainTeamList and teamList from the JSON array it gets back.
     */
    class FetchTeamsAsyncTask extends AsyncTask<Void, Void, String> {
        /**
         * The argument is not kept; the task reaches the screen's fields through its enclosing
         * instance.
         */
        public FetchTeamsAsyncTask(Activity activity) {

        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            // Shows the loader that showChooseTeamPopup attached to the popup just before it
            // started this task.
            loadingView.show();
        }

        @Override
        protected String doInBackground(Void... params) {
            try {
                URL url = new URL(Constants.BASE_URL + "api/GetTournamentTeams.php");
                HttpsURLConnection httpsURLConnection = (HttpsURLConnection) url.openConnection();
                // Create the SSL connection
                SSLContext sc;
                // Passing null key and trust managers to init makes the TLS context use the
                // platform defaults.
                sc = SSLContext.getInstance("TLS");
                sc.init(null, null, new java.security.SecureRandom());
                httpsURLConnection.setSSLSocketFactory(sc.getSocketFactory());

                // The reader below always wraps the body in GZIPInputStream, so the request asks
                // for gzip; a body without a gzip header throws, and the catch then returns null.
                httpsURLConnection.setRequestProperty("Accept-Encoding", "gzip");
                httpsURLConnection.setRequestProperty("Pragma", "no-cache");
                httpsURLConnection.setRequestProperty("Cache-Control", "no-cache");
                httpsURLConnection.setRequestProperty("Expires", "-1");
                httpsURLConnection.setReadTimeout(Constants.timeOut);
                httpsURLConnection.setConnectTimeout(Constants.timeOut);
                httpsURLConnection.setRequestMethod("POST");
                httpsURLConnection.setDoInput(true);
                httpsURLConnection.setDoOutput(true);
                // The parameters are encoded as a form-style "a=b&c=d" string, which is written as
                // the POST body rather than added to the URL.
                Uri.Builder builder = new Uri.Builder()
                        .appendQueryParameter("tournament_id",pref.getString(Constants.TOURNAMENT_ID,"0"))
                        .appendQueryParameter("id",pref.getString(Constants.USER_ID,"0"));
                String query = builder.build().getEncodedQuery();

                OutputStream os = httpsURLConnection.getOutputStream();
                BufferedWriter writer = new BufferedWriter(
                        new OutputStreamWriter(os, "UTF-8"));
                writer.write(query);
                writer.flush();
                writer.close();
                os.close();

                httpsURLConnection.connect();
                int responseCode = httpsURLConnection.getResponseCode();
                System.out.println("responseCode " + responseCode);
                // Any status other than 200 returns null, which onPostExecute reports as a generic
                // error toast.
                if (responseCode == HttpURLConnection.HTTP_OK) {
                    //for GZIP support
                    InputStream inputStream = httpsURLConnection.getInputStream();
                    GZIPInputStream gzipInputStream = new GZIPInputStream(inputStream);

                    BufferedReader bufferedReader = new BufferedReader(
                            new InputStreamReader(gzipInputStream));
                    String line = "";
                    String response = "";
                    // Lines are joined with no separator, which is harmless for the JSON text that
                    // is parsed next.
                    while ((line = bufferedReader.readLine()) != null) {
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
            // Both lists are cleared before parsing, so reopening the popup does not duplicate
            // teams, and a failed fetch leaves the grid empty.
            teamList.clear();
            mainTeamList.clear();
            // The loading view is dropped after each task, so every later use builds a new one:
            // showChooseTeamPopup attaches one to the popup, and the schedule task attaches its
            // own to asmRL. A popup reopened before the first fetch came back runs a second
            // fetch, which finds the view already dropped.
            if (loadingView != null) loadingView.hide();
            loadingView = null;
            if (result != null) {
                try {
                    // Expects an array of objects that each carry team_name, team_logo and team_id
                    // strings. A missing key throws and shows the toast, and teams parsed before
                    // that point stay in both lists.
                    JSONArray jsonArray = new JSONArray(result);

                    for (int i = 0; i < jsonArray.length(); i++) {
                        AddTeamModel teamModel=new AddTeamModel();
                        JSONObject jsonObject = jsonArray.getJSONObject(i);

                        teamModel.setTitle(jsonObject.getString("team_name"));
                        teamModel.setLogoPath(jsonObject.getString("team_logo"));
                        teamModel.setTeam_id(jsonObject.getString("team_id"));
                        // The same model object goes into both lists, so filtering only changes
                        // which references teamList holds.
                        teamList.add(teamModel);
                        mainTeamList.add(teamModel);
                        tAdapter.notifyDataSetChanged();
                    }

                } catch (Exception e) {
                    FancyToast.makeText(ScheduleMatchActivity.this,"Something went wrong. Please try again",
                            FancyToast.LENGTH_LONG,FancyToast.INFO,false).show();
                }
            } else {
                FancyToast.makeText(ScheduleMatchActivity.this,"Something went wrong. Please try again!",FancyToast.LENGTH_LONG,FancyToast.INFO,false).show();
            }
        }
    }
    /**
     * Posts the chosen date, round, group and both team ids to AddTournamentMatchSchedule.php and
     * closes the screen when the reply's status is not "0".
     */
    class SetTeamsMacthScheduleAsyncTask extends AsyncTask<Void, Void, String> {
        public SetTeamsMacthScheduleAsyncTask(Activity activity) {

        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            // Builds its own loader on the screen's root layout with a white background, because
            // the popup's loader is cleared once the team fetch finishes.
            loadingView = new LoadingView.Builder(ScheduleMatchActivity.this)
                    .setProgressColorResource(R.color.colorAccent)
                    .setBackgroundColorRes(android.R.color.white)
                    .setProgressStyle(LoadingView.ProgressStyle.CYCLIC)
                    .attachTo(asmRL);
            loadingView.show();
        }

        @Override
        protected String doInBackground(Void... params) {
            try {
                URL url = new URL(Constants.BASE_URL + "api/AddTournamentMatchSchedule.php");
                HttpsURLConnection httpsURLConnection = (HttpsURLConnection) url.openConnection();
                // Create the SSL connection
                SSLContext sc;
                sc = SSLContext.getInstance("TLS");
                sc.init(null, null, new java.security.SecureRandom());
                httpsURLConnection.setSSLSocketFactory(sc.getSocketFactory());

                httpsURLConnection.setRequestProperty("Accept-Encoding", "gzip");
                httpsURLConnection.setRequestProperty("Pragma", "no-cache");
                httpsURLConnection.setRequestProperty("Cache-Control", "no-cache");
                httpsURLConnection.setRequestProperty("Expires", "-1");
                httpsURLConnection.setReadTimeout(Constants.timeOut);
                httpsURLConnection.setConnectTimeout(Constants.timeOut);
                httpsURLConnection.setRequestMethod("POST");
                httpsURLConnection.setDoInput(true);
                httpsURLConnection.setDoOutput(true);

                // The text written by onDateSet is parsed back into a Date and rewritten as a
                // four-digit year, then month and day, each two digits, joined by hyphens. A parse
                // failure lands in the catch, and the task returns null.
                SimpleDateFormat original = new SimpleDateFormat("dd MMMM yyyy", Locale.US);
                SimpleDateFormat target = new SimpleDateFormat("yyyy-MM-dd");

                Date result = original.parse(startDate.getText().toString());

                String start_date = target.format(result);

                // Round and group are the spinners' selected item text, the team ids are the
                // values set by the picker, and match_level is always "0".
                Uri.Builder builder = new Uri.Builder()
                        .appendQueryParameter("start_date",start_date)
                        .appendQueryParameter("match_round",roundMatch.getSelectedItem().toString())
                        .appendQueryParameter("match_group",groupMatch.getSelectedItem().toString())
                        .appendQueryParameter("team_id_a",String.valueOf(team_a_id))
                        .appendQueryParameter("team_id_b",String.valueOf(team_b_id))
                        .appendQueryParameter("match_level","0")
                        .appendQueryParameter("tournament_id",pref.getString(Constants.TOURNAMENT_ID,"0"))
                        .appendQueryParameter("id",pref.getString(Constants.USER_ID,"0"));
                String query = builder.build().getEncodedQuery();

                OutputStream os = httpsURLConnection.getOutputStream();
                BufferedWriter writer = new BufferedWriter(
                        new OutputStreamWriter(os, "UTF-8"));
                writer.write(query);
                writer.flush();
                writer.close();
                os.close();

                httpsURLConnection.connect();
                int responseCode = httpsURLConnection.getResponseCode();
                System.out.println("responseCode " + responseCode);
                if (responseCode == HttpURLConnection.HTTP_OK) {
                    //for GZIP support
                    InputStream inputStream = httpsURLConnection.getInputStream();
                    GZIPInputStream gzipInputStream = new GZIPInputStream(inputStream);

                    BufferedReader bufferedReader = new BufferedReader(
                            new InputStreamReader(gzipInputStream));
                    String line = "";
                    String response = "";
                    while ((line = bufferedReader.readLine()) != null) {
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
            // loadingView is non-null here because this task's own onPreExecute assigned it.
            loadingView.hide();
            loadingView = null;
            if (result != null) {
                try {
                    JSONObject jsonObject=new JSONObject(result);
                    String status=jsonObject.getString("status");
                    // Any status other than "0" counts as success: the server's msg is shown as a
                    // success toast and the screen closes. A status of "0" shows msg as an error
                    // and keeps the form open for another try.
                    if(status.compareToIgnoreCase("0")!=0) {
                        FancyToast.makeText(ScheduleMatchActivity.this, jsonObject.getString("msg"), FancyToast.LENGTH_LONG,
                                FancyToast.SUCCESS, false).show();
                        finish();
                    }else {
                        FancyToast.makeText(ScheduleMatchActivity.this, jsonObject.getString("msg"), FancyToast.LENGTH_LONG,
                                FancyToast.ERROR, false).show();
                    }
                } catch (Exception e) {
                    FancyToast.makeText(ScheduleMatchActivity.this,"Something went wrong. Please try again",
                            FancyToast.LENGTH_LONG,FancyToast.INFO,false).show();
                }
            } else {
                // A null result covers both a non-200 response and any exception thrown during the
                // request.
                FancyToast.makeText(ScheduleMatchActivity.this,"Something went wrong. Please try again!",FancyToast.LENGTH_LONG,FancyToast.INFO,false).show();
            }
        }
    }
}
