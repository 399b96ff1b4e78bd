/*
 * Searches teams by name and lists the matches in a two-column grid; tapping a match opens
 * TeamProfileActivity with that team's id. The search button checks for a non-empty keyword and
 * for network access. SearchTeamsAsyncTask then posts the user id and keyword to the backend on a
 * worker thread and, back on the main thread, refills teamList, the list the grid's adapter was
 * built with. A tap also records the team's name, id and logo; onActivityResult hands these back
 * to the host activity, and getMyTeam sends the id as team_id. Preferences are loaded in onCreate
 * because both requests read the stored user id.
 */
package com.lornevia.mindnotion.fragment;

import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Resources;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.DefaultItemAnimator;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;

import com.rw.loadingdialog.LoadingView;
import com.lornevia.mindnotion.activity.R;
import com.lornevia.mindnotion.activity.TeamProfileActivity;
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

public class TeamSearchFragment extends Fragment {
    private View rootView;
    private TeamAdapter tAdapter;
    private RecyclerView recyclerViewSelectTeam, recyclerViewTeamSelection;
    /**
     * Given to TeamAdapter in onCreateView; the tasks change this list in place and then notify
     * the adapter.
     */
    private List<AddTeamModel> teamList = new ArrayList<>();
    private TeamSearchPlayerAdapter tAdapter2;
    /**
     * Rebuilt in place by FetchPlayersAsyncTask from the players returned for teamID.
     */
    private List<TeamPlayerModel> playerList = new ArrayList<>();
    private LoadingView loadingView;
    private SharedPreferences pref;
    private RelativeLayout stfRL, tsRL;
    private EditText keywordET;
    private AlertDialog.Builder builder;
    private ImageView searchTeam;
    private PopupWindow pw;
    public static TeamSearchFragment newInstance() {
        return new TeamSearchFragment();
    }

    public TeamSearchFragment() {
    }
    /**
     * The last tapped team. teamID starts as "0", so getMyTeam sends team_id=0 until a grid item
     * has been tapped.
     */
    private String teamName = new String(), teamID = new String("0"), teamLogo = new String();

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The stored user id is read from here each time a request body is built.
        pref = getActivity().getSharedPreferences(Constants.PREFS_NAME, getActivity().MODE_PRIVATE);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.fragment_search_team, container, false);
        recyclerViewSelectTeam = (RecyclerView) rootView.findViewById(R.id.recyclerViewSearchTeam);
        tAdapter = new TeamAdapter(teamList, getActivity());
        stfRL = rootView.findViewById(R.id.stfRL);
        keywordET = rootView.findViewById(R.id.keywordET);
        searchTeam = rootView.findViewById(R.id.searchTeam);
        // Two columns. GridSpacingItemDecoration is given the same count of 2 and a 10dp gap
        // converted to pixels for this screen.
        GridLayoutManager mLayoutManager = new GridLayoutManager(getActivity(), 2);
        recyclerViewSelectTeam.setLayoutManager(mLayoutManager);
        recyclerViewSelectTeam.addItemDecoration(new GridSpacingItemDecoration(2, dpToPx(10), true));
        recyclerViewSelectTeam.setItemAnimator(new DefaultItemAnimator());
        recyclerViewSelectTeam.setAdapter(tAdapter);
        recyclerViewSelectTeam.addOnItemTouchListener(new RecyclerTouchListener(getContext(), recyclerViewSelectTeam, new RecyclerTouchListener.ClickListener() {
            @Override
            public void onClick(View view, int position) {
                // The touch position indexes teamList directly, the same list the adapter draws
                // its rows from.
                final AddTeamModel teamModel = teamList.get(position);
                System.out.println("Team id " + teamModel.getTeam_id());
                System.out.println("owner  " + teamModel.getOwner_id());
                // Recorded before leaving so that onActivityResult can later hand this team back
                // to the host activity.
                teamName = teamModel.getTitle();
                teamID = teamModel.getTeam_id();
                teamLogo = teamModel.getLogoPath();
                Intent i = new Intent(getActivity(), TeamProfileActivity.class);
                i.putExtra("team_id", teamModel.getTeam_id());
                startActivity(i);
            }

            @Override
            public void onLongClick(View view, int position) {

            }
        }));
        // The overlay is attached to stfRL and stays hidden until a task shows it in onPreExecute.
        loadingView = new LoadingView.Builder(getActivity())
                .setProgressColorResource(R.color.colorAccent)
                .setBackgroundColorRes(R.color.colorPrimary)
                .setProgressStyle(LoadingView.ProgressStyle.CYCLIC)
                .attachTo(stfRL);

        searchTeam.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // EditText.length counts raw characters, so only an empty box is refused; a
                // keyword made only of spaces is still sent.
                if(keywordET.length() == 0){
                    FancyToast.makeText(getActivity(), "Please enter team name", FancyToast.LENGTH_LONG, FancyToast.INFO, false).show();
                    keywordET.requestFocus();
                }
                else{
                    if (Constants.isNetworkAvailable(getActivity())) {
                        // A new task is made for each press because an AsyncTask instance can run
                        // only once. Two quick presses run two requests, and each one clears and
                        // refills teamList.
                        new SearchTeamsAsyncTask(getActivity()).execute();
                    } else {
                        Constants.internetAlert(getActivity());
                    }
                }
            }
        });
        return rootView;
    }

    /**
     * Converts density-independent pixels to whole pixels, rounding to the nearest: 10dp is 20px
     * at density 2.0 and 15px at density 1.5.
     */
    private int dpToPx(int dp) {
        Resources r = getResources();
        return Math.round(TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dp, r.getDisplayMetrics()));
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Request code 2 relays the last tapped team to the host activity as the teamName, teamID
        // and teamLogo extras, with result code 2, and then closes it. Other request codes change
        // nothing here.
        if (requestCode == 2) {
            Intent i = new Intent();
            i.putExtra("teamName", teamName);
            i.putExtra("teamID", teamID);
            i.putExtra("teamLogo", teamLogo);
            getActivity().setResult(2, i);
            getActivity().finish();
        }
    }

    /**
     * Runs one team search. It shows the loader and empties the list, posts on a worker thread,
     * then rebuilds the list from a JSON array or shows a toast on failure. The activity argument
     * is not stored.
     */
    class SearchTeamsAsyncTask extends AsyncTask<Void, Void, String> {
        public SearchTeamsAsyncTask(Activity activity) {
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            loadingView.show();
            teamList.clear();
        }

        @Override
        protected String doInBackground(Void... params) {
            try {
                URL url = new URL(Constants.BASE_URL + "api/SearchTeamByName.php");
                HttpURLConnection conn = (HttpURLConnection) url.openConnection();
                // Gzip is requested and the body is always read through GZIPInputStream. Its
                // constructor throws if the reply has no gzip header, and the catch below turns
                // that into a null result.
                conn.setRequestProperty("Accept-Encoding", "gzip");
                // These three headers ask proxies and caches not to reuse an earlier answer, so
                // each press reaches the server.
                conn.setRequestProperty("Pragma", "no-cache");
                conn.setRequestProperty("Cache-Control", "no-cache");
                conn.setRequestProperty("Expires", "-1");
                // Constants.timeOut limits connecting and each read separately.
                conn.setReadTimeout(Constants.timeOut);
                conn.setConnectTimeout(Constants.timeOut);
                conn.setRequestMethod("POST");
                conn.setDoInput(true);
                conn.setDoOutput(true);
                // Form-encoded body: for example, user 42 searching for Red Lions gives
                // id=42&keyword=Red%20Lions. The user id falls back to "0" when none is stored.
                // keywordET is read here, on the worker thread.
                String Param = new Uri.Builder()
                        .appendQueryParameter("id", pref.getString(Constants.USER_ID, "0"))
                        .appendQueryParameter("keyword", keywordET.getText().toString())
                        .build()
                        .getEncodedQuery();
                // Opening the output stream already connects and sends the body, so the later
                // connect call adds nothing.
                OutputStream os = conn.getOutputStream();
                BufferedWriter writer = new BufferedWriter(
                        new OutputStreamWriter(os, "UTF-8"));
                writer.write(Param);
                writer.flush();
                writer.close();
                os.close();
                conn.connect();
                // Any status other than 200 returns null, which onPostExecute reports with a
                // toast.
                int responseCode = conn.getResponseCode();
                System.out.println("responseCode " + responseCode);
                if (responseCode == HttpURLConnection.HTTP_OK) {
                    InputStream in = conn.getInputStream();
                    GZIPInputStream gis = new GZIPInputStream(in);
                    BufferedReader reader = new BufferedReader(new InputStreamReader(gis));
                    StringBuilder responseBuilder = new StringBuilder();
                    String strLine;
                    // readLine drops line breaks, so "[\n{...}\n]" is joined as "[{...}]", which
                    // still parses as JSON.
                    while ((strLine = reader.readLine()) != null) {
                        responseBuilder.append(strLine);
                    }
                    String response = responseBuilder.toString();
                    System.out.println("##response " + response);
                    return response;
                }
                return null;
            } catch (Exception e) {
                System.out.println("Exception " + e.toString());
                return null;
            }
        }

        protected void onPostExecute(String response) {
            super.onPostExecute(response);
            // A screen left meanwhile has no activity for the toasts.
            if (getActivity() == null) return;
            // Clearing again here makes the result replace earlier rows. A failed request
            // therefore also leaves an empty grid.
            teamList.clear();
            tAdapter.notifyDataSetChanged();
            loadingView.hide();
            if (response != null) {
                try {
                    // The reply must be a JSON array. An object or an HTML page throws and ends in
                    // the catch toast.
                    JSONArray jarr = new JSONArray(response);
                    if(jarr.length() > 0) {
                        for (int i = 0; i < jarr.length(); i++) {
                            AddTeamModel model = new AddTeamModel();
                            JSONObject obj = jarr.getJSONObject(i);
                            // getString throws when a key is missing, which ends the loop and
                            // leads to the catch toast.
                            model.setTitle(obj.getString("title"));
                            model.setLogoPath(obj.getString("image_path"));
                            model.setTeam_id(obj.getString("team_id"));
                            teamList.add(model);
                        }
                    }
                    else{
                        // An empty array means the search matched nothing: the emptied list and
                        // the toast are shown.
                        FancyToast.makeText(getActivity(), "No result found.", FancyToast.LENGTH_LONG, FancyToast.INFO, false).show();
                    }
                    tAdapter.notifyDataSetChanged();
                } catch (Exception e) {
                    FancyToast.makeText(getActivity(), "Something went wrong. Please try again", FancyToast.LENGTH_LONG, FancyToast.INFO, false).show();
                }
            } else {
                // null stands for every transport failure and every non-200 status from
                // doInBackground.
                FancyToast.makeText(getActivity(), "Something went wrong. Please try again!", FancyToast.LENGTH_LONG, FancyToast.INFO, false).show();
            }
        }
    }

    /**
     * Loads the players of the team in teamID through getMyTeam and rebuilds playerList from the
     * JSON array in the reply.
     */
    class FetchPlayersAsyncTask extends AsyncTask<Void, Void, String> {
        public FetchPlayersAsyncTask() {
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            loadingView.show();
        }

        @Override
        protected String doInBackground(Void... params) {
            return(getMyTeam());
        }

        protected void onPostExecute(String response) {
            super.onPostExecute(response);
            loadingView.hide();
            loadingView = null;
            playerList.clear();
            if (response != null) {
                try {
                    JSONArray jarr = new JSONArray(response);
                    // An empty array leaves playerList empty and shows no toast, unlike the team
                    // search.
                    if(jarr.length() > 0) {
                        for (int i = 0; i < jarr.length(); i++) {
                            TeamPlayerModel model = new TeamPlayerModel();
                            JSONObject obj = jarr.getJSONObject(i);
                            model.setUserID(obj.getString("user_profile_id"));
                            model.setTelephone(obj.getString("telephone"));
                            // First and last names are joined with one space: "Ana" and "Ruiz"
                            // give "Ana Ruiz".
                            model.setName(obj.getString("first_name") + " " + obj.getString("last_name"));
                            model.setImagePath(obj.getString("image_path"));
                            model.setIsPhoneVerfied(obj.getString("phone_verified"));
                            playerList.add(model);
                        }
                        tAdapter2.notifyDataSetChanged();
                    }
                } catch (Exception e) {
                    FancyToast.makeText(getActivity(), "Something went wrong. Please try again", FancyToast.LENGTH_LONG, FancyToast.INFO, false).show();
                }
            } else {
                FancyToast.makeText(getActivity(), "Something went wrong. Please try again!", FancyToast.LENGTH_LONG, FancyToast.INFO, false).show();
            }
        }
    }

    /**
     * Blocking POST of team_id and the user id, so it must run off the main thread, as
     * FetchPlayersAsyncTask runs it. It follows the same steps as the search request and returns
     * the decompressed body on status 200, else null.
     */
    public String getMyTeam() {
        try {
            URL url = new URL(Constants.BASE_URL + "api/GetTeamPlayerById.php");
            // The cast needs an https BASE_URL. With an http one it throws ClassCastException,
            // which the catch turns into null.
            HttpsURLConnection conn = (HttpsURLConnection) url.openConnection();
            // Passing null managers makes the TLS context use the platform's default key and trust
            // managers. Only its socket factory is then given to the connection.
            SSLContext ssl = SSLContext.getInstance("TLS");
            ssl.init(null, null, new SecureRandom());
            conn.setSSLSocketFactory(ssl.getSocketFactory());
            conn.setRequestProperty("Accept-Encoding", "gzip");
            conn.setRequestProperty("Pragma", "no-cache");
            conn.setRequestProperty("Cache-Control", "no-cache");
            conn.setRequestProperty("Expires", "-1");
            conn.setReadTimeout(Constants.timeOut);
            conn.setConnectTimeout(Constants.timeOut);
            conn.setRequestMethod("POST");
            conn.setDoInput(true);
            conn.setDoOutput(true);
            String Param = new Uri.Builder()
                    .appendQueryParameter("team_id", teamID)
                    .appendQueryParameter("id", pref.getString(Constants.USER_ID, "0"))
                    .build()
                    .getEncodedQuery();
            OutputStream os = conn.getOutputStream();
            BufferedWriter writer = new BufferedWriter(
                    new OutputStreamWriter(os, "UTF-8"));
            writer.write(Param);
            writer.flush();
            writer.close();
            os.close();
            conn.connect();
            int responseCode = conn.getResponseCode();
            System.out.println("responseCode " + responseCode);
            if (responseCode == HttpURLConnection.HTTP_OK) {
                InputStream in = conn.getInputStream();
                GZIPInputStream gis = new GZIPInputStream(in);
                BufferedReader reader = new BufferedReader(new InputStreamReader(gis));
                StringBuilder responseBuilder = new StringBuilder();
                String strLine;
                while ((strLine = reader.readLine()) != null) {
                    responseBuilder.append(strLine);
                }
                String response = responseBuilder.toString();
                System.out.println("##response " + response);
                return response;
            }
            return null;
        } catch (Exception e) {
            System.out.println("Exception " + e.toString());
            return null;
        }
    }

}
