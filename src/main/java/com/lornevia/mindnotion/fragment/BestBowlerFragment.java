/*
 * Shows a bowler leaderboard whose rows come from one POST to the leaderboard endpoint and are
 * then switched locally between bowling categories. onCreateView wires a period spinner, three
 * category buttons and a RecyclerView, then starts FetchLeaderboardAsyncTask. Each spinner
 * selection starts another fetch, with the spinner position as the period. The task caches the raw
 * JSON in responseJSONStr and fills leaderboardList from its "tennis_box" array, while the buttons
 * re-parse that same cached string for "leather_overarm", "tennis_overarm" or "tennis_box" without
 * a new request. leaderboardList is shared by the adapter and the row-click handler, so each
 * change to it is followed by notifyDataSetChanged.
 */
package com.lornevia.mindnotion.fragment;

import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v7.widget.DefaultItemAnimator;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.RelativeLayout;
import android.widget.Spinner;

import com.rw.loadingdialog.LoadingView;
import com.lornevia.mindnotion.activity.PlayerDetailsActivity;
import com.lornevia.mindnotion.activity.R;
import com.lornevia.mindnotion.adapter.TournamentLeaderboardAdapter;
import com.lornevia.mindnotion.constant.Constants;
import com.lornevia.mindnotion.model.TournamentLeaderboardModel;
import com.lornevia.mindnotion.util.RecyclerTouchListener;
import com.shashank.sony.fancytoastlib.FancyToast;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.List;
import java.util.Locale;

import okhttp3.CipherSuite;
import okhttp3.ConnectionSpec;
import okhttp3.FormBody;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.TlsVersion;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * A Simple Fragment Class
 */
public class BestBowlerFragment extends Fragment {

    private View rootView;
    private RecyclerView recyclerViewLeaderboard;
    /**
     * Backing list handed to tAdapter2 by reference; it is cleared and refilled in place rather
     * than replaced, so the adapter keeps seeing the same instance.
     */
    private ArrayList<TournamentLeaderboardModel> leaderboardList = new ArrayList<>();
    private TournamentLeaderboardAdapter tAdapter2;
    private RelativeLayout lfCL;
    private LoadingView loadingView;
    /**
     * Body of the last non-null response; the category buttons parse it again, so switching
     * category needs no network call. A failed fetch leaves the previous value here.
     */
    private String responseJSONStr = new String();
    /**
     * Category toggles; the handlers give the turquoise background to the one pressed and the
     * plain scoreboard background to the other two, marking which array of the cached response is
     * on screen.
     */
    private Button boxBtn,overarmBtn,leatherBtn;
    private SharedPreferences pref;
    private Spinner spinner;

    public BestBowlerFragment() {
        // Required empty public constructor
    }

    public static BestBowlerFragment newInstance() {
        return new BestBowlerFragment();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        pref = getActivity().getApplicationContext().getSharedPreferences(Constants.PREFS_NAME,
                getActivity().MODE_PRIVATE);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        rootView = inflater.inflate(R.layout.fragment_leaderboard, container, false);

        //Initializing Views and Variable
        lfCL = (RelativeLayout) rootView.findViewById(R.id.lfCL);
        // Overlay progress indicator attached over lfCL; the fetch task shows it before the
        // request and hides it when the result arrives.
        loadingView = new LoadingView.Builder(getActivity())
                .setProgressColorResource(R.color.colorAccent)
                .setBackgroundColorRes(R.color.colorPrimary)
                .setProgressStyle(LoadingView.ProgressStyle.CYCLIC)
                .attachTo(lfCL);

        spinner = (Spinner) rootView.findViewById(R.id.spinner);

        spinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener(){


            @Override
            public void onItemSelected(AdapterView<?> parentView, View selectedItemView,
                                       int position, long id) {

                // The position doubles as the period code posted to the server: 0 for the overall
                // list, 1 to 12 for the months built below.
                if (Constants.isNetworkAvailable(getActivity())) {
                    new FetchLeaderboardAsyncTask(getActivity(), String.valueOf(position)).execute();
                } else {
                    Constants.internetAlert(getActivity());
                }


            }

            @Override
            public void onNothingSelected(AdapterView<?> parentView) {
            }

        });

        // Spinner labels: index 0 is the overall list and indexes 1 to 12 are months, so a label's
        // position matches the selectedValue the server receives.
        List<String> list = new ArrayList<String>();
        list.add("Overall Top 100 Bowlers");
        String month = "";
        SimpleDateFormat monthDate = new SimpleDateFormat("MMMM yyyy",Locale.ENGLISH);

        // Each pass starts from the current time and steps back i months, so i = 0 gives the
        // current month at position 1 and i = 11 gives the month eleven back at position 12.
        // Formatting with Locale.ENGLISH keeps month names in English whatever the device
        // language.
        for(int i = 0; i<12 ;i++){
            Calendar cal = Calendar.getInstance();
            cal.add(Calendar.MONTH, i>0?i*-1:0);
            month = monthDate.format(cal.getTime());
            list.add(month+" Top 100 Bowlers");        }

        //Creating the ArrayAdapter instance having the leaderboard period list
        ArrayAdapter aa = new ArrayAdapter(getActivity(),android.R.layout.simple_spinner_item,list);
        //Setting the ArrayAdapter data on the Spinner
        spinner.setAdapter(aa);

        boxBtn = (Button) rootView.findViewById(R.id.boxBtn);
        overarmBtn = (Button) rootView.findViewById(R.id.overarmBtn);
        leatherBtn= (Button) rootView.findViewById(R.id.leatherBtn);

        // Shows the leather overarm list from the cached response: highlight this button, empty
        // the list, then parse the "leather_overarm" array.
        leatherBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                leatherBtn.setBackgroundResource(R.drawable.turquoise_gradient_background);
                boxBtn.setBackgroundResource(R.drawable.scoreboard_button);
                overarmBtn.setBackgroundResource(R.drawable.scoreboard_button);

                // Clearing and notifying before parsing means a parse failure leaves an empty list
                // instead of the previous category's rows.
                leaderboardList.clear();
                tAdapter2.notifyDataSetChanged();

                try {
                    // Parsing the fetched Json String to JSON Array
                    JSONArray jsonArray = new JSONObject(responseJSONStr).getJSONArray("leather_overarm");

                    // Check if there is data in the list or not
                    if (jsonArray.length() != 0) {

                        // Parsing Json Array to Json Object
                        for (int i = 0; i < jsonArray.length(); i++) {

                            JSONObject obj = jsonArray.getJSONObject(i);

                            // Creating the Object of the TournamentLeaderboardModel class and adding it to the Adapter
                            TournamentLeaderboardModel model = new TournamentLeaderboardModel();

                            // getString throws when a key is absent, which jumps to the catch and
                            // skips the remaining entries; every value, counts included, is kept
                            // as a string.
                            model.setUserId(obj.getString("playerId"));
                            model.setName(obj.getString("name"));
                            model.setRuns(obj.getString("max_runs"));
                            model.setBalls(obj.getString("max_balls"));
                            model.setMatches(obj.getString("totalMatch"));
                            model.setImagePath(obj.getString("imagePath"));
                            model.setWickets(obj.getString("max_wicket"));

                            leaderboardList.add(model);

                        }
                    }

                    // The toast shows even when the array is empty, naming the category now
                    // displayed.
                    FancyToast.makeText(getActivity(),
                            "Top 100 Leather Overarm Bowlers", FancyToast.LENGTH_LONG,
                            FancyToast.INFO, false).show();

                    // Updating the Adapter
                    tAdapter2.notifyDataSetChanged();
                } catch (Exception e) {
                    // Any JSON error, including a response without this array, ends here.
                    FancyToast.makeText(getActivity(),
                            "Something went wrong. Please try again", FancyToast.LENGTH_LONG,
                            FancyToast.INFO, false).show();
                }
            }
        });

        // Same flow as the leather button, reading the "tennis_overarm" array instead.
        overarmBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                overarmBtn.setBackgroundResource(R.drawable.turquoise_gradient_background);
                boxBtn.setBackgroundResource(R.drawable.scoreboard_button);
                leatherBtn.setBackgroundResource(R.drawable.scoreboard_button);

                leaderboardList.clear();
                tAdapter2.notifyDataSetChanged();

                try {
                    // Parsing the fetched Json String to JSON Array
                    JSONArray jsonArray = new JSONObject(responseJSONStr).getJSONArray("tennis_overarm");

                    // Check if there is data in the list or not
                    if (jsonArray.length() != 0) {

                        // Parsing Json Array to Json Object
                        for (int i = 0; i < jsonArray.length(); i++) {

                            JSONObject obj = jsonArray.getJSONObject(i);

                            // Creating the Object of the TournamentLeaderboardModel class and adding it to the Adapter
                            TournamentLeaderboardModel model = new TournamentLeaderboardModel();

                            model.setUserId(obj.getString("playerId"));
                            model.setName(obj.getString("name"));
                            model.setRuns(obj.getString("max_runs"));
                            model.setBalls(obj.getString("max_balls"));
                            model.setMatches(obj.getString("totalMatch"));
                            model.setImagePath(obj.getString("imagePath"));
                            model.setWickets(obj.getString("max_wicket"));

                            leaderboardList.add(model);

                        }
                    }

                    FancyToast.makeText(getActivity(),
                            "Top 100 Tennis Overarm Bowlers", FancyToast.LENGTH_LONG,
                            FancyToast.INFO, false).show();

                    // Updating the Adapter
                    tAdapter2.notifyDataSetChanged();
                } catch (Exception e) {
                    FancyToast.makeText(getActivity(),
                            "Something went wrong. Please try again", FancyToast.LENGTH_LONG,
                            FancyToast.INFO, false).show();
                }
            }
        });

        // Same flow again for the "tennis_box" array, which is also the array the fetch task shows
        // after each response.
        boxBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                boxBtn.setBackgroundResource(R.drawable.turquoise_gradient_background);
                overarmBtn.setBackgroundResource(R.drawable.scoreboard_button);
                leatherBtn.setBackgroundResource(R.drawable.scoreboard_button);

                leaderboardList.clear();
                tAdapter2.notifyDataSetChanged();

                try {
                    // Parsing the fetched Json String to JSON Array
                    JSONArray jsonArray = new JSONObject(responseJSONStr).getJSONArray("tennis_box");

                    // Check if there is data in the list or not
                    if (jsonArray.length() != 0) {

                        // Parsing Json Array to Json Object
                        for (int i = 0; i < jsonArray.length(); i++) {

                            JSONObject obj = jsonArray.getJSONObject(i);

                            // Creating the Object of the TournamentLeaderboardModel class and adding it to the Adapter
                            TournamentLeaderboardModel model = new TournamentLeaderboardModel();

                            model.setUserId(obj.getString("playerId"));
                            model.setName(obj.getString("name"));
                            model.setRuns(obj.getString("max_runs"));
                            model.setBalls(obj.getString("max_balls"));
                            model.setMatches(obj.getString("totalMatch"));
                            model.setImagePath(obj.getString("imagePath"));
                            model.setWickets(obj.getString("max_wicket"));

                            leaderboardList.add(model);

                        }
                    }

                    FancyToast.makeText(getActivity(),
                            "Top 100 Box Bowlers", FancyToast.LENGTH_LONG,
                            FancyToast.INFO, false).show();

                    // Updating the Adapter
                    tAdapter2.notifyDataSetChanged();
                } catch (Exception e) {
                    FancyToast.makeText(getActivity(),
                            "Something went wrong. Please try again", FancyToast.LENGTH_LONG,
                            FancyToast.INFO, false).show();
                }
            }
        });

        // The adapter reads leaderboardList directly, so the in-place clears and adds in the
        // handlers and the task reach the screen after each notifyDataSetChanged.
        tAdapter2 = new TournamentLeaderboardAdapter(leaderboardList,getActivity(),true);

        recyclerViewLeaderboard = (RecyclerView) rootView.findViewById(R.id.recyclerViewLeader);
        LinearLayoutManager mLayoutManager = new LinearLayoutManager(getActivity().getApplicationContext());
        recyclerViewLeaderboard.setLayoutManager(mLayoutManager);
        recyclerViewLeaderboard.setItemAnimator(new DefaultItemAnimator());
        recyclerViewLeaderboard.setAdapter(tAdapter2);
        // Row taps are caught by RecyclerTouchListener; the tapped position indexes
        // leaderboardList, so it relies on that list matching what the adapter is showing.
        recyclerViewLeaderboard.addOnItemTouchListener(new RecyclerTouchListener(getActivity().getApplicationContext(),
                recyclerViewLeaderboard, new RecyclerTouchListener.ClickListener() {
            @Override
            public void onClick(View view, final int position) {

                TournamentLeaderboardModel model = leaderboardList.get(position);

                // Opens player details, passing the tapped row's player id under the "player_id"
                // extra.
                Intent intent = new Intent(getActivity(),PlayerDetailsActivity.class);
                intent.putExtra("player_id",model.getUserId());
                startActivity(intent);
            }

            @Override
            public void onLongClick(View view, int position) {

            }
        }));

        // Initial load asks for period "0", the overall list, matching the spinner's first entry.
        if (Constants.isNetworkAvailable(getActivity())) {
            new FetchLeaderboardAsyncTask(getActivity(), "0").execute();
        } else {
            Constants.internetAlert(getActivity());
        }
        return rootView;
    }

    /**
     * Class to Fetch Leaderboard Async Task
     */
    class FetchLeaderboardAsyncTask extends AsyncTask<Void, Void, String> {

        /**
         * Built fresh inside doInBackground on every run of the task.
         */
        OkHttpClient client;
        /**
         * Period code sent as the "selectedValue" form field: the spinner position as text, "0"
         * when nothing else is given.
         */
        String selectedValue = "0";

        public FetchLeaderboardAsyncTask(Activity activity, String selectedValue) {
            this.selectedValue = selectedValue;

        }

        /**
         * Runs on the UI thread before the request, so the overlay appears while the network call
         * is pending.
         */
        protected void onPreExecute() {
            super.onPreExecute();
            loadingView.show();
        }

        protected String doInBackground(Void... args) {
            // Limits the connection to TLS 1.2 and three AES-128-GCM cipher suites; a server that
            // offers none of them fails the handshake, which lands in the catch below and yields
            // null.
            ConnectionSpec spec = new ConnectionSpec
                    .Builder(ConnectionSpec.MODERN_TLS)
                    .tlsVersions(TlsVersion.TLS_1_2)
                    .cipherSuites(
                            CipherSuite.TLS_ECDHE_ECDSA_WITH_AES_128_GCM_SHA256,
                            CipherSuite.TLS_ECDHE_RSA_WITH_AES_128_GCM_SHA256,
                            CipherSuite.TLS_DHE_RSA_WITH_AES_128_GCM_SHA256)
                    .build();

            client = new OkHttpClient.Builder()
                    .connectionSpecs(Collections.singletonList(spec))
                    .build();


            FormBody formBody = new FormBody.Builder()
                    .add("selectedValue", selectedValue)
                    .build();

            // POST to the bowler leaderboard script under Constants.BASE_URL, carrying the period
            // field built above.
            Request request = new Request.Builder()
                    .url(Constants.BASE_URL + "api/LearderboardBowler.php")
                    .post(formBody)
                    .build();

            try {
                // Blocks this background thread until the whole body is read; any exception during
                // the call or while reading is caught and turns into a null result.
                return client.newCall(request).execute().body().string();
            } catch (Exception e) {
                e.printStackTrace();
            }

            return null;
        }

        /**
         * Back on the UI thread: hides the overlay, resets the list and the button highlight to
         * the box category, then either caches and shows the new response or shows an error toast.
         */
        protected void onPostExecute(String response) {
            super.onPostExecute(response);
            // A screen left meanwhile has no activity for the toasts.
            if (getActivity() == null) return;
            loadingView.hide();
            // Emptied before parsing so rows from the earlier period never stay on screen.
            leaderboardList.clear();
            tAdapter2.notifyDataSetChanged();
            // Writes the raw body, or "null" after a failure, to standard output.
            System.out.println("Response " + response);
            // A new response always shows the box list, so the box button alone is highlighted.
            boxBtn.setBackgroundResource(R.drawable.turquoise_gradient_background);
            overarmBtn.setBackgroundResource(R.drawable.scoreboard_button);
            leatherBtn.setBackgroundResource(R.drawable.scoreboard_button);
            // Only a non-null body replaces the cache; on null the category buttons keep working
            // on the previous response.
            if(response != null) {
                responseJSONStr = response;
                try {
                    // Parsing the fetched Json String to JSON Array
                    JSONArray jsonArray = new JSONObject(responseJSONStr).getJSONArray("tennis_box");

                    // Check if there is data in the list or not
                    if (jsonArray.length() != 0) {

                        // Parsing Json Array to Json Object
                        for (int i = 0; i < jsonArray.length(); i++) {

                            JSONObject obj = jsonArray.getJSONObject(i);

                            // Creating the Object of the TournamentLeaderboardModel class and adding it to the Adapter
                            TournamentLeaderboardModel model = new TournamentLeaderboardModel();

                            // Same key-to-setter mapping as the button handlers; a missing key
                            // aborts the loop into the catch.
                            model.setUserId(obj.getString("playerId"));
                            model.setName(obj.getString("name"));
                            model.setRuns(obj.getString("max_runs"));
                            model.setBalls(obj.getString("max_balls"));
                            model.setMatches(obj.getString("totalMatch"));
                            model.setWickets(obj.getString("max_wicket"));
                            model.setImagePath(obj.getString("imagePath"));

                            leaderboardList.add(model);

                        }
                    }

                    // Updating the Adapter
                    tAdapter2.notifyDataSetChanged();

                } catch (Exception e) {
                    FancyToast.makeText(getActivity(),
                            "Something went wrong. Please try again", FancyToast.LENGTH_LONG,
                            FancyToast.INFO, false).show();
                }
            }else {
                // A null response means the request threw in doInBackground; the list stays empty.
                FancyToast.makeText(getActivity(),
                        "Something went wrong. Please try again!", FancyToast.LENGTH_LONG,
                        FancyToast.INFO, false).show();
            }
        }
    }
}
