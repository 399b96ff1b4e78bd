/*
 * Searches teams by name, lets the user pick one from a two-column grid, and then asks for the
 * last three digits of the phone number of one of that team's players. A search button runs
 * SearchTeamsAsyncTask, which POSTs the keyword and refills teamList. Tapping a team copies its
 * name, id and logo into fields and opens a popup, where FetchPlayersAsyncTask calls getMyTeam to
 * load that team's players into playerList. A matching phone suffix starts MakeTeamActivity, and
 * its return under request code 2 sends the saved team fields back to the host activity and
 * finishes it. The tap must happen before getMyTeam and onActivityResult run, because they read
 * the fields it writes.
 */
package com.lornevia.mindnotion.fragment;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Resources;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.DefaultItemAnimator;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;

import com.rw.loadingdialog.LoadingView;
import com.lornevia.mindnotion.activity.MakeTeamActivity;
import com.lornevia.mindnotion.activity.R;
import com.lornevia.mindnotion.adapter.TeamAdapter;
import com.lornevia.mindnotion.adapter.TeamSearchPlayerAdapter;
import com.lornevia.mindnotion.constant.Constants;
import com.lornevia.mindnotion.model.AddTeamModel;
import com.lornevia.mindnotion.model.TeamPlayerModel;
import com.lornevia.mindnotion.util.GridSpacingItemDecoration;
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

public class SearchTeamFragment extends Fragment {

    private RecyclerView recyclerViewSelectTeam,recyclerViewTeamSelection;
    private TeamAdapter tAdapter;
    private TeamSearchPlayerAdapter tAdapter2;
    /**
     * Shared by tAdapter and SearchTeamsAsyncTask, and cleared and refilled in place so the
     * adapter always sees this same list instance; the tap handler indexes it by adapter position.
     */
    private List<AddTeamModel> teamList=new ArrayList<>();
    /**
     * Backs every TeamSearchPlayerAdapter built by showChooseTeamPopup, and FetchPlayersAsyncTask
     * clears and refills it in place.
     */
    private List<TeamPlayerModel> playerList=new ArrayList<>();
    private View rootView;
    private ImageView searchTeam;
    private EditText keywordET;
    private SharedPreferences pref;
    /**
     * teamID starts as "0" and keeps the last tapped team's id afterwards, so getMyTeam and
     * onActivityResult use whatever team was tapped most recently.
     */
    private String teamName=new String(),teamID=new String("0"),teamLogo=new String();
    private AlertDialog.Builder builder;
    /**
     * Rebuilt on each team tap; the phone dialog dismisses whichever popup this currently holds.
     */
    private PopupWindow pw;
    private RelativeLayout stfRL,tsRL;
    private LoadingView loadingView;
    // The players' popup has its own loader, so the team search keeps the one on stfRL.
    private LoadingView popupLoadingView;

    public SearchTeamFragment()
    {

    }

    /**
     * Takes no arguments; the user id comes from preferences and the keyword from the screen.
     */
    public static SearchTeamFragment newInstance()
    {
        return new SearchTeamFragment();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Read only for Constants.USER_ID in both requests, which fall back to "0" when the key is
        // absent.
        pref=getActivity().getSharedPreferences(Constants.PREFS_NAME,getActivity().MODE_PRIVATE);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        rootView=inflater.inflate(R.layout.fragment_search_team,container,false);
        recyclerViewSelectTeam=(RecyclerView) rootView.findViewById(R.id.recyclerViewSearchTeam);
        tAdapter=new TeamAdapter(teamList,getActivity());
        stfRL=(RelativeLayout)rootView.findViewById(R.id.stfRL);
        keywordET=(EditText) rootView.findViewById(R.id.keywordET);
        searchTeam=(ImageView) rootView.findViewById(R.id.searchTeam);
        GridLayoutManager mLayoutManager = new GridLayoutManager(getActivity(), 2);
        recyclerViewSelectTeam.setLayoutManager(mLayoutManager);
        // dpToPx converts the 10 dp spacing to pixels for the current screen density before the
        // decoration gets it.
        recyclerViewSelectTeam.addItemDecoration(new GridSpacingItemDecoration(2, dpToPx(10), true));
        recyclerViewSelectTeam.setItemAnimator(new DefaultItemAnimator());
        recyclerViewSelectTeam.setAdapter(tAdapter);
        recyclerViewSelectTeam.addOnItemTouchListener(new RecyclerTouchListener(getContext(), recyclerViewSelectTeam, new RecyclerTouchListener.ClickListener() {
            @Override
            public void onClick(View view, int position) {
                // The adapter position indexes teamList directly, which works because the adapter
                // was built over this same list.
                final AddTeamModel team=teamList.get(position);
                System.out.println("Team id "+team.getTeam_id());
                System.out.println("owner  "+team.getOwner_id());
                // The selected team is stored before showChooseTeamPopup runs, because the player
                // fetch it starts posts teamID.
                teamName=team.getTitle();
                teamID=team.getTeam_id();
                teamLogo=team.getLogoPath();
                // Closes the soft keyboard opened for keywordET before the popup and info dialog
                // appear.
                InputMethodManager inputMethodManager = (InputMethodManager) getActivity().getSystemService(Activity.INPUT_METHOD_SERVICE);
                inputMethodManager.hideSoftInputFromWindow(keywordET.getWindowToken(), 0);
                showChooseTeamPopup(view);
                if(Build.VERSION.SDK_INT>=Build.VERSION_CODES.LOLLIPOP)
                {
                    builder = new AlertDialog.Builder(getActivity());
                }
                else
                {
                    builder = new AlertDialog.Builder(getActivity());
                }
                // This dialog is shown after the popup has opened, so it appears over it; its OK
                // button only closes it.
                builder.setTitle("Info")
                        .setMessage("In order to select opponent team, you need to enter last 3 digits of phone number of any selected opponent team player." )
                        .setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int which) {
                            }
                        })
                        .setIcon(android.R.drawable.ic_dialog_alert)
                        .show();
            }

            @Override
            public void onLongClick(View view, int position) {

            }
        }));

        // Attached to stfRL and shown and hidden only by SearchTeamsAsyncTask, separate from the
        // popup's loader.
        loadingView = new LoadingView.Builder(getActivity())
                .setProgressColorResource(R.color.colorAccent)
                .setBackgroundColorRes(R.color.colorPrimary)
                .setProgressStyle(LoadingView.ProgressStyle.CYCLIC)
                .attachTo(stfRL);

        searchTeam.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // An empty keyword sends no request; the user gets a toast and focus goes back to
                // the field.
                if(keywordET.length() == 0)
                {
                    FancyToast.makeText(getActivity(), "Please enter team name", FancyToast.LENGTH_LONG, FancyToast.INFO, false).show();
                    keywordET.requestFocus();
                }
                else
                {
                    // Each tap with network available starts a new search task; without network
                    // only the alert is shown.
                    if(Constants.isNetworkAvailable(getActivity()))
                    {
                        new SearchTeamsAsyncTask(getActivity()).execute();
                    }
                    else
                    {
                        Constants.internetAlert(getActivity());
                    }
                }
            }
        });

        return rootView;
    }

    /**
     * Converts density-independent pixels to whole pixels by rounding; at density 1.5, 10 dp gives
     * 15.0 and returns 15, and at density 2.0 it returns 20.
     */
    private int dpToPx(int dp) {
        Resources r = getResources();
        return Math.round(TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dp, r.getDisplayMetrics()));
    }


    /**
     * Builds the player-selection popup for the team stored in teamID, then starts the player
     * fetch. The adapter and popupLoadingView must be created before FetchPlayersAsyncTask starts,
     * since its onPreExecute shows that loader and its onPostExecute notifies that adapter.
     */
    private void showChooseTeamPopup(View view)
    {
        LayoutInflater layoutInflater
                = (LayoutInflater)getActivity().getSystemService(getActivity().LAYOUT_INFLATER_SERVICE);
        View popupView = layoutInflater.inflate(R.layout.team_selection_popupwindow, null);

        // Passing true makes the popup focusable from construction, so it takes key input while
        // open.
        pw = new PopupWindow(popupView, ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT, true);

        pw.setTouchable(true);
        pw.setFocusable(true);
        pw.setOutsideTouchable(true);

        pw.setAnimationStyle(R.style.Animation);

        // A touch outside the popup's bounds dismisses it and is consumed by returning true; any
        // other touch returns false and is handled normally.
        pw.setTouchInterceptor(new View.OnTouchListener() {
            public boolean onTouch(View v, MotionEvent event) {
                if(event.getAction() == MotionEvent.ACTION_OUTSIDE) {
                    pw.dismiss();
                    return true;
                }
                return false;
            }
        });
        pw.setOutsideTouchable(false);
        pw.setContentView(popupView);
        // Shown centred with no offset.
        pw.showAtLocation(popupView, Gravity.CENTER, 0, 0);
        // Each popup gets a new adapter, but all of them wrap the single playerList field.
        tAdapter2=new TeamSearchPlayerAdapter(playerList,getActivity());
        tsRL=(RelativeLayout) popupView.findViewById(R.id.tsRL);
        popupLoadingView = new LoadingView.Builder(getActivity())
                .setProgressColorResource(R.color.colorAccent)
                .setBackgroundColorRes(android.R.color.white)
                .setProgressStyle(LoadingView.ProgressStyle.CYCLIC)
                .attachTo(tsRL);
        recyclerViewTeamSelection=(RecyclerView) popupView.findViewById(R.id.recyclerViewTeamSelection);
        LinearLayoutManager llm = new LinearLayoutManager(getActivity().getApplicationContext());
        recyclerViewTeamSelection.setLayoutManager(llm);
        recyclerViewTeamSelection.setItemAnimator(new DefaultItemAnimator());
        recyclerViewTeamSelection.setAdapter(tAdapter2);
        recyclerViewTeamSelection.addOnItemTouchListener(new RecyclerTouchListener(getActivity().getApplicationContext(),
                recyclerViewTeamSelection, new RecyclerTouchListener.ClickListener() {
            @Override
            public void onClick(View view, int position) {
                // The player is captured here, so the dialog compares the digits against the row
                // that was tapped.
                final TeamPlayerModel player=playerList.get(position);
                final View addPlayerDialogView = LayoutInflater.from(getActivity()).inflate(R.layout.phone_dialog_box,null);

                // The dialog is created first and given the inflated view afterwards, so the
                // button listener below can close it through the final reference.
                AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
                final AlertDialog addPlayerDialog = builder.create();
                addPlayerDialog.setView(addPlayerDialogView);
                addPlayerDialogView.findViewById(R.id.verifyPhoneBtn).setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        EditText digit1=(EditText) addPlayerDialogView.findViewById(R.id.phoneDigit1);
                        EditText digit2=(EditText) addPlayerDialogView.findViewById(R.id.phoneDigit2);
                        EditText digit3=(EditText) addPlayerDialogView.findViewById(R.id.phoneDigit3);
                        // All three digit fields must hold text; otherwise a toast is shown and
                        // both the dialog and the popup stay open.
                        if(digit1.getText().length() > 0 && digit2.getText().length() > 0 && digit3.getText().length() > 0)
                        {
                            // The dialog and popup close before the comparison, so after a
                            // mismatch the user is back at the team grid and must tap the team
                            // again.
                            addPlayerDialog.dismiss();
                            pw.dismiss();
                            // A telephone of three characters or fewer skips the comparison and
                            // shows no message.
                            if(player.getTelephone().length() > 3)
                            {
                                // The entered digits must match the last three digits of the player's phone number
                                String lastThreeDigit=player.getTelephone().substring(player.getTelephone().length() - 3);
                                // The three fields are joined in order; "4", "5", "6" gives "456",
                                // which matches a telephone ending in "456", such as "5550123456".
                                String enteredDigit=digit1.getText().toString()+digit2.getText().toString()+digit3.getText().toString();
                                if (enteredDigit.compareToIgnoreCase(lastThreeDigit) == 0)
                                {
                                    Intent intent=new Intent(getActivity(), MakeTeamActivity.class);
                                    intent.putExtra("teamID",teamID);
                                    intent.putExtra("returnCode",2);
                                    // Request code 2 is the value onActivityResult checks before
                                    // returning the team to the host activity.
                                    startActivityForResult(intent,2);

                                }
                                else
                                {
                                    FancyToast.makeText(getActivity(), "No match found", FancyToast.LENGTH_LONG, FancyToast.INFO,false).show();
                                }
                            }
                        }
                        else
                        {
                            FancyToast.makeText(getActivity(), "Please enter empty fields", FancyToast.LENGTH_LONG, FancyToast.INFO,false).show();
                        }
                    }
                });
                // A transparent window background means only the inflated layout's own drawing is
                // visible around the content.
                addPlayerDialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
                addPlayerDialog.show();
            }

            @Override
            public void onLongClick(View view, int position) {

            }
        }));
        if(Constants.isNetworkAvailable(getActivity()))
        {
            new FetchPlayersAsyncTask().execute();
        }
        else
        {
            Constants.internetAlert(getActivity());
        }
    }

    /**
     * Runs the keyword search. It shows loadingView, POSTs the user id and keyword as a form body
     * from a background thread, and parses the JSON array reply into teamList on the main thread.
     */
    class SearchTeamsAsyncTask extends AsyncTask<Void,Void,String> {

        public SearchTeamsAsyncTask(Activity activity) {

        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            loadingView.show();
        }

        @Override
        protected String doInBackground(Void... params) {
            try
            {
                String urlString = Constants.BASE_URL + "api/SearchTeamByName.php";
                HttpURLConnection conn = (HttpURLConnection) new URL(urlString).openConnection();
                // The request asks for a gzip response and disables caching through three headers,
                // so each search hits the server.
                conn.setRequestProperty("Accept-Encoding", "gzip");
                conn.setRequestProperty("Pragma", "no-cache");
                conn.setRequestProperty("Cache-Control", "no-cache");
                conn.setRequestProperty("Expires", "-1");

                conn.setReadTimeout(Constants.timeOut);
                conn.setConnectTimeout(Constants.timeOut);
                conn.setRequestMethod("POST");
                conn.setDoInput(true);
                conn.setDoOutput(true);

                // Uri.Builder percent-encodes each value, and getEncodedQuery gives the body
                // without a leading "?"; a keyword of "red fox" becomes "keyword=red%20fox".
                Uri.Builder builder = new Uri.Builder()
                        .appendQueryParameter("id", pref.getString(Constants.USER_ID,"0"))
                        .appendQueryParameter("keyword",keywordET.getText().toString());
                String query = builder.build().getEncodedQuery();

                // The body is written and the stream closed before connect and getResponseCode,
                // which send the request and wait for the reply.
                OutputStream os = conn.getOutputStream();
                BufferedWriter writer = new BufferedWriter(new OutputStreamWriter(os, "UTF-8"));
                writer.write(query);
                writer.flush();
                writer.close();
                os.close();
                conn.connect();
                int responseCode = conn.getResponseCode();
                System.out.println("responseCode "+responseCode);
                String line;
                // Only HTTP 200 is read; any other code returns null from the final statement, and
                // onPostExecute turns that into the generic error toast.
                if (responseCode == HttpURLConnection.HTTP_OK)
                {
                    InputStream instream = conn.getInputStream();
                    // The body is always unwrapped as gzip, so a reply that is not gzip-encoded
                    // makes GZIPInputStream throw, and the catch returns null.
                    GZIPInputStream gin = new GZIPInputStream(instream);
                    BufferedReader reader = new BufferedReader(new InputStreamReader(gin));
                    String result = "";
                    // readLine drops line breaks, so the lines are joined with no separator; for a
                    // JSON reply this does not change what parses.
                    while((line = reader.readLine()) != null) {
                        result += line;
                    }
                    System.out.println("##response "+result);
                    return result;
                }
            }
            catch(Exception e)
            {
                System.out.println("Exception "+e.toString());
                return null;
            }
            return null;
        }
        @Override
        protected void onPostExecute(String response)
        {
            super.onPostExecute(response);
            // The grid is cleared and the loader hidden before the response is checked, so a
            // failed search also leaves the grid empty.
            teamList.clear();
            tAdapter.notifyDataSetChanged();
            loadingView.hide();
            if(response != null)
            {
                try {

                    // The reply must be a top-level JSON array whose elements each have title,
                    // image_path and team_id; a missing key makes getString throw and lands in the
                    // catch toast.
                    JSONArray jsonArray = new JSONArray(response);
                    if(jsonArray.length() > 0 )
                    {
                        for(int i = 0; i < jsonArray.length() ; i++)
                        {
                            AddTeamModel  model=new AddTeamModel();
                            JSONObject json_data = jsonArray.getJSONObject(i);
                            model.setTitle(json_data.getString("title"));
                            model.setLogoPath(json_data.getString("image_path"));
                            model.setTeam_id(json_data.getString("team_id"));
                            teamList.add(model);
                        }
                    }
                    else
                    {
                        // An empty array is a valid reply meaning no team matched, and it gets its
                        // own toast, unlike the error cases.
                        FancyToast.makeText(getActivity(), "No result found.", FancyToast.LENGTH_LONG, FancyToast.INFO, false).show();
                    }
                    tAdapter.notifyDataSetChanged();
                }
                catch (Exception e)
                {
                    FancyToast.makeText(getActivity(), "Something went wrong. Please try again", FancyToast.LENGTH_LONG, FancyToast.INFO,false).show();
                }
            }
            else
            {
                FancyToast.makeText(getActivity(), "Something went wrong. Please try again!", FancyToast.LENGTH_LONG, FancyToast.INFO, false).show();
            }

        }
    }

    /**
     * Loads the players of the team in teamID while the popup shows its own loader, then fills
     * playerList for the popup's list.
     */
    class FetchPlayersAsyncTask extends AsyncTask<Void,Void,String> {

        public FetchPlayersAsyncTask() {
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            popupLoadingView.show();
        }

        @Override
        protected String doInBackground(Void... params) {
            // All network work is delegated to getMyTeam, which blocks, so it runs here off the
            // main thread.
            return getMyTeam();
        }
        @Override
        protected void onPostExecute(String response)
        {
            super.onPostExecute(response);
            popupLoadingView.hide();
            // The list is emptied before parsing, so an error leaves the popup with no players.
            playerList.clear();
            tAdapter2.notifyDataSetChanged();
            if(response != null)
            {
                try {
                    JSONArray jsonArray = new JSONArray(response);
                    // An empty array leaves the list empty with no message, unlike the team
                    // search.
                    if(jsonArray.length() > 0 )
                    {
                        for(int i = 0; i < jsonArray.length() ; i++)
                        {
                            TeamPlayerModel  model=new TeamPlayerModel();
                            JSONObject json_data = jsonArray.getJSONObject(i);
                            model.setUserID(json_data.getString("user_profile_id"));
                            model.setTelephone(json_data.getString("telephone"));
                            // The displayed name joins first and last name with one space, giving
                            // "Ann Lee" for "Ann" and "Lee".
                            model.setName(json_data.getString("first_name")+" "+json_data.getString("last_name"));
                            model.setImagePath(json_data.getString("image_path"));
                            model.setIsPhoneVerfied(json_data.getString("phone_verified"));
                            playerList.add(model);
                        }
                        tAdapter2.notifyDataSetChanged();
                    }
                }
                catch (Exception e)
                {
                    FancyToast.makeText(getActivity(), "Something went wrong. Please try again", FancyToast.LENGTH_LONG, FancyToast.INFO,false).show();
                }
            }
            else
            {
                FancyToast.makeText(getActivity(), "Something went wrong. Please try again!", FancyToast.LENGTH_LONG, FancyToast.INFO, false).show();
            }
        }
    }

    /**
     * Blocking POST for the players of teamID on behalf of the current user id. It returns the
     * joined response body on HTTP 200 and null on any other code or exception, so callers must
     * run it off the main thread and handle null.
     */
    public String getMyTeam()
    {
        String result = "";
        String urlString = Constants.BASE_URL+"api/GetTeamPlayerById.php";
        String line;
        try
        {
            // The cast to HttpsURLConnection requires BASE_URL to open an https connection; any
            // other connection type throws ClassCastException, which the catch turns into null.
            HttpsURLConnection conn = (HttpsURLConnection) new URL(urlString).openConnection();
            // Passing null key and trust managers to init makes the TLS context use the platform's
            // default managers, with a fresh SecureRandom as the random source.
            SSLContext sc = SSLContext.getInstance("TLS");
            sc.init(null, null, new SecureRandom());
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

            // teamID is whatever the last grid tap stored, and the user id comes from preferences
            // with "0" as fallback.
            Uri.Builder builder = new Uri.Builder()
                    .appendQueryParameter("team_id", teamID)
                    .appendQueryParameter("id", pref.getString(Constants.USER_ID,"0"));
            String query = builder.build().getEncodedQuery();

            OutputStream os = conn.getOutputStream();
            BufferedWriter writer = new BufferedWriter(new OutputStreamWriter(os, "UTF-8"));
            writer.write(query);
            writer.flush();
            writer.close();
            os.close();
            conn.connect();
            int responseCode = conn.getResponseCode();
            System.out.println("responseCode "+responseCode);
            if (responseCode == HttpURLConnection.HTTP_OK)
            {
                InputStream instream = conn.getInputStream();
                // As in the search task, the body is unwrapped as gzip unconditionally, and a
                // decoding error returns null through the catch.
                GZIPInputStream gin = new GZIPInputStream(instream);
                BufferedReader reader = new BufferedReader(new InputStreamReader(gin));
                while((line = reader.readLine()) != null) {
                    result += line;
                }
                System.out.println("##response "+result);
                return result;
            }
        }
        catch (Exception e)
        {
            System.out.println("Exception "+e.toString());
            return null;
        }
        return null;
    }

    /**
     * Only request code 2 is handled. resultCode and data are not read, so any return from
     * MakeTeamActivity under that code runs this branch.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if(requestCode == 2)
        {
            Intent intent = new Intent();
            intent.putExtra("teamName", teamName);
            intent.putExtra("teamID", teamID);
            intent.putExtra("teamLogo", teamLogo);
            // The host activity receives result code 2 and the name, id and logo of the most
            // recently tapped team, then this fragment's activity finishes.
            getActivity().setResult(2, intent);
            getActivity().finish();
        }
    }
}
