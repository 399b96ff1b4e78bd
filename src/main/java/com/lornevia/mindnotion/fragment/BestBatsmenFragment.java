/*
 * Shows a leaderboard of batsmen fetched from the server, split into three categories that each
 * come from their own array in one JSON reply. A spinner picks the period, either overall or one
 * of the last twelve months, and its position is posted to the server by
 * FetchLeaderboardAsyncTask. The task stores the whole reply in responseJSONStr, so the three
 * category buttons can rebuild leaderboardList from it without a new request. The RecyclerView
 * adapter is notified after every change to that list. After a fetch returns, the box array is
 * shown, and tapping a row opens player details for that row's id.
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
import okhttp3.RequestBody;
import okhttp3.Response;
import okhttp3.TlsVersion;

import org.json.JSONArray;
import org.json.JSONObject;

public class BestBatsmenFragment extends Fragment {
    /**
     * Holds the rows now on screen, in the same order as the adapter's positions. Each button and
     * each fetch result clears it and refills it in place, and the row click handler indexes it
     * directly.
     */
    private ArrayList<TournamentLeaderboardModel> leaderboardList = new ArrayList<>();

    private TournamentLeaderboardAdapter tAdapter2;
    private RecyclerView recyclerViewLeaderboard;
    private View rootView;
    private RelativeLayout lfCL;
    private LoadingView loadingView;
    private Button boxBtn, leatherBtn, overarmBtn;
    private Spinner spinner;
    /**
     * Holds the body of the last non-null fetch reply, which the three button handlers parse again
     * to switch category.
     */
    private String responseJSONStr = new String();
    private SharedPreferences pref;

    public static BestBatsmenFragment newInstance() {
        return new BestBatsmenFragment();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Opens the app-wide private preferences file named by Constants.PREFS_NAME.
        pref = getActivity().getApplicationContext().getSharedPreferences(Constants.PREFS_NAME, getActivity().MODE_PRIVATE);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        rootView = inflater.inflate(R.layout.fragment_leaderboard, container, false);
        lfCL = (RelativeLayout) rootView.findViewById(R.id.lfCL);
        // The overlay sits over lfCL. The task shows it before the request and hides it when the
        // result arrives.
        loadingView = new LoadingView.Builder(getActivity())
                .setProgressColorResource(R.color.colorAccent)
                .setBackgroundColorRes(R.color.colorPrimary)
                .setProgressStyle(LoadingView.ProgressStyle.CYCLIC)
                .attachTo(lfCL);
        spinner = (Spinner) rootView.findViewById(R.id.spinner);
        spinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> adapterView, View view, int position, long l) {
                // The spinner position is sent unchanged as selectedValue. Position 0 is the
                // overall entry, 1 is the current month and 12 is eleven months back, so choosing
                // position 3 posts "3" for the month two before the current one.
                if(Constants.isNetworkAvailable(getActivity())) {
                    new FetchLeaderboardAsyncTask(getActivity(), String.valueOf(position)).execute();
                } else {
                    Constants.internetAlert(getActivity());
                }

            }

            @Override
            public void onNothingSelected(AdapterView<?> adapterView) {

            }
        });
        // Spinner Drop down elements
        List<String> categories = new ArrayList<String>();
        // Added before the loop so the overall entry takes position 0, which matches the "0" sent
        // by the first fetch below.
        categories.add("Overall Top 100 Batsmen");

        // Fixing the English locale keeps month names the same whatever the device language is.
        SimpleDateFormat format = new SimpleDateFormat("MMMM yyyy", Locale.ENGLISH);

        // Current month and the eleven months before it
        for(int i = 0; i < 12; i++) {
            Calendar cal = Calendar.getInstance();
            int month = 0;
            if(i > 0) {
                // A negative offset moves the calendar back, so i = 3 gives -3. Calendar.add
                // carries the change into the year, so going back past January lands in December
                // of the previous year.
                month = i * -1;
            } else {
                month = 0;
            }
            cal.add(Calendar.MONTH, month);
            // Each label is the full month name and four-digit year followed by the suffix, giving
            // positions 1 to 12 in order from newest to oldest.
            categories.add(format.format(cal.getTime()) + " Top 100 Batsmen");
        }

        // Creating adapter for spinner
        ArrayAdapter<String> dataAdapter = new ArrayAdapter<String>(getActivity(), android.R.layout.simple_spinner_item, categories);

        // attaching data adapter to spinner
        spinner.setAdapter(dataAdapter);
        boxBtn = (Button) rootView.findViewById(R.id.boxBtn);
        overarmBtn = (Button) rootView.findViewById(R.id.overarmBtn);
        leatherBtn = (Button) rootView.findViewById(R.id.leatherBtn);
        // Rebuilds the list from the stored reply's leather_overarm array and highlights only this
        // button.
        leatherBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                leatherBtn.setBackgroundResource(R.drawable.turquoise_gradient_background);
                boxBtn.setBackgroundResource(R.drawable.scoreboard_button);
                overarmBtn.setBackgroundResource(R.drawable.scoreboard_button);
                // The list is cleared and the adapter notified before parsing, so a reply that
                // fails to parse leaves an empty list instead of the previous category's rows.
                leaderboardList.clear();
                tAdapter2.notifyDataSetChanged();
                try {
                    JSONObject mainJson = new JSONObject(responseJSONStr);
                    JSONArray msgArray = mainJson.getJSONArray("leather_overarm");
                    // An empty array skips the loop, leaving an empty list, but the category toast
                    // still shows.
                    if (msgArray.length() != 0) {
                        for (int i = 0; i < msgArray.length(); i++) {
                            JSONObject msgObj = msgArray.getJSONObject(i);
                            TournamentLeaderboardModel tModel = new TournamentLeaderboardModel();
                            // getString throws when any of these six keys is missing, which jumps
                            // to the catch below for the whole array.
                            tModel.setUserId(msgObj.getString("playerId"));
                            tModel.setName(msgObj.getString("name"));
                            tModel.setRuns(msgObj.getString("max_runs"));
                            tModel.setBalls(msgObj.getString("max_balls"));
                            tModel.setMatches(msgObj.getString("totalMatch"));
                            tModel.setImagePath(msgObj.getString("imagePath"));
                            leaderboardList.add(tModel);
                        }
                    }
                    FancyToast.makeText(getActivity(), "Top 100 Leather Overarm Batsmen", FancyToast.LENGTH_LONG, FancyToast.INFO, false).show();
                    tAdapter2.notifyDataSetChanged();
                } catch (Exception e) {
                    // This catches a reply that is not a JSON object, a missing category array or
                    // a missing player field.
                    FancyToast.makeText(getActivity(), "Something went wrong. Please try again", FancyToast.LENGTH_LONG, FancyToast.INFO, false).show();
                }
            }
        });
        // Follows the same steps as the leather handler, but reads the tennis_overarm array.
        overarmBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                overarmBtn.setBackgroundResource(R.drawable.turquoise_gradient_background);
                boxBtn.setBackgroundResource(R.drawable.scoreboard_button);
                leatherBtn.setBackgroundResource(R.drawable.scoreboard_button);
                leaderboardList.clear();
                tAdapter2.notifyDataSetChanged();
                try {
                    JSONObject mainJson = new JSONObject(responseJSONStr);
                    JSONArray msgArray = mainJson.getJSONArray("tennis_overarm");
                    if (msgArray.length() != 0) {
                        for (int i = 0; i < msgArray.length(); i++) {
                            JSONObject msgObj = msgArray.getJSONObject(i);
                            TournamentLeaderboardModel tModel = new TournamentLeaderboardModel();
                            tModel.setUserId(msgObj.getString("playerId"));
                            tModel.setName(msgObj.getString("name"));
                            tModel.setRuns(msgObj.getString("max_runs"));
                            tModel.setBalls(msgObj.getString("max_balls"));
                            tModel.setMatches(msgObj.getString("totalMatch"));
                            tModel.setImagePath(msgObj.getString("imagePath"));
                            leaderboardList.add(tModel);
                        }
                    }
                    FancyToast.makeText(getActivity(), "Top 100 Tennis Overarm Batsmen", FancyToast.LENGTH_LONG, FancyToast.INFO, false).show();
                    tAdapter2.notifyDataSetChanged();
                } catch (Exception e) {
                    FancyToast.makeText(getActivity(), "Something went wrong. Please try again", FancyToast.LENGTH_LONG, FancyToast.INFO, false).show();
                }
            }
        });
        // Follows the same steps as the leather handler, but reads the tennis_box array, the same
        // one each fetch result shows.
        boxBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                boxBtn.setBackgroundResource(R.drawable.turquoise_gradient_background);
                overarmBtn.setBackgroundResource(R.drawable.scoreboard_button);
                leatherBtn.setBackgroundResource(R.drawable.scoreboard_button);
                leaderboardList.clear();
                tAdapter2.notifyDataSetChanged();
                try {
                    JSONObject mainJson = new JSONObject(responseJSONStr);
                    JSONArray msgArray = mainJson.getJSONArray("tennis_box");
                    if (msgArray.length() != 0) {
                        for (int i = 0; i < msgArray.length(); i++) {
                            JSONObject msgObj = msgArray.getJSONObject(i);
                            TournamentLeaderboardModel tModel = new TournamentLeaderboardModel();
                            tModel.setUserId(msgObj.getString("playerId"));
                            tModel.setName(msgObj.getString("name"));
                            tModel.setRuns(msgObj.getString("max_runs"));
                            tModel.setBalls(msgObj.getString("max_balls"));
                            tModel.setMatches(msgObj.getString("totalMatch"));
                            tModel.setImagePath(msgObj.getString("imagePath"));
                            leaderboardList.add(tModel);
                        }
                    }
                    FancyToast.makeText(getActivity(), "Top 100 Box Batsmen", FancyToast.LENGTH_LONG, FancyToast.INFO, false).show();
                    tAdapter2.notifyDataSetChanged();
                } catch (Exception e) {
                    FancyToast.makeText(getActivity(), "Something went wrong. Please try again", FancyToast.LENGTH_LONG, FancyToast.INFO, false).show();
                }
            }
        });

        // The button listeners above read tAdapter2 only when clicked, which is after this
        // assignment, so creating the adapter here is in time for them.
        tAdapter2 = new TournamentLeaderboardAdapter(leaderboardList, getActivity(), false);
        recyclerViewLeaderboard = (RecyclerView) rootView.findViewById(R.id.recyclerViewLeader);
        final LinearLayoutManager mLayoutManager = new LinearLayoutManager(getActivity().getApplicationContext());
        recyclerViewLeaderboard.setLayoutManager(mLayoutManager);
        recyclerViewLeaderboard.setItemAnimator(new DefaultItemAnimator());
        recyclerViewLeaderboard.setAdapter(tAdapter2);
        // The ClickListener receives the adapter position of the tapped row.
        recyclerViewLeaderboard.addOnItemTouchListener(new RecyclerTouchListener(getActivity().getApplicationContext(), recyclerViewLeaderboard, new RecyclerTouchListener.ClickListener() {
            @Override
            public void onClick(View view, int position) {
                // The position is looked up in leaderboardList, so the list and the adapter must
                // not drift out of step between a change and its notify.
                TournamentLeaderboardModel model = leaderboardList.get(position);
                Intent intent = new Intent(getActivity(), PlayerDetailsActivity.class);
                // Only the player's id is passed on, under the extra key "player_id".
                intent.putExtra("player_id", model.getUserId());
                startActivity(intent);
            }

            @Override
            public void onLongClick(View view, int position) {

            }
        }));
        // The first load asks for the overall list with "0", the same value the spinner's position
        // 0 would send.
        if(Constants.isNetworkAvailable(getActivity())) {
            new FetchLeaderboardAsyncTask(getActivity(), "0").execute();
        } else {
            Constants.internetAlert(getActivity());
        }
        return rootView;
    }


    /**
     * This is an inner class, so it reads and writes the fragment's list, adapter, buttons and
     * stored reply directly. If several tasks run at once, each result clears and refills the
     * list, so the one that finishes last decides what is shown.
     */
    class FetchLeaderboardAsyncTask extends AsyncTask<Void, Void, String> {
        OkHttpClient client;
        /**
         * The constructor always overwrites this with the spinner position or "0" from the
         * fragment.
         */
        String selectedValue = "0";

        public FetchLeaderboardAsyncTask(Activity activity, String val) {
            selectedValue = val;
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            // Runs on the UI thread before doInBackground, so the overlay is visible while the
            // request is in flight.
            loadingView.show();
        }

        @Override
        protected String doInBackground(Void... voids) {
            // Limits the connection to TLS 1.2 and three AES-128-GCM cipher suites. A server
            // offering none of these cannot complete the handshake, and that failure ends up in
            // the catch below.
            ConnectionSpec spec = new ConnectionSpec.Builder(ConnectionSpec.MODERN_TLS)
                    .tlsVersions(TlsVersion.TLS_1_2)
                    .cipherSuites(
                            CipherSuite.TLS_ECDHE_ECDSA_WITH_AES_128_GCM_SHA256,
                            CipherSuite.TLS_ECDHE_RSA_WITH_AES_128_GCM_SHA256,
                            CipherSuite.TLS_DHE_RSA_WITH_AES_128_GCM_SHA256)
                    .build();
            // A new client is built for every task, using only the restricted spec.
            client = new OkHttpClient.Builder().connectionSpecs(Collections.singletonList(spec)).build();
            // Sends the period choice as a single form field in a POST body.
            RequestBody formBody = new FormBody.Builder()
                    .add("selectedValue", selectedValue)
                    .build();
            Request request = new Request.Builder()
                    .url(Constants.BASE_URL + "api/LearderboardBatsman.php")
                    .post(formBody)
                    .build();

            try {
                // execute blocks until the reply arrives, which is allowed here because
                // doInBackground runs off the UI thread.
                Response response = client.newCall(request).execute();
                // The body is read fully into a string. A status code outside 2xx is not checked,
                // so an error page's body is returned like any other reply.
                return response.body().string();
            } catch (Exception e) {
                e.printStackTrace();
            }
            // Any exception leaves null, which onPostExecute treats as a failed request.
            return null;
        }

        @Override
        protected void onPostExecute(String s) {
            super.onPostExecute(s);
            // A screen left meanwhile has no activity for the toasts.
            if (getActivity() == null) return;
            // Hiding happens on every result that reaches this point, whether it is null or not.
            loadingView.hide();
            // Rows from the previous category or period are removed even when the new request
            // failed, so a failure shows an empty list.
            leaderboardList.clear();
            tAdapter2.notifyDataSetChanged();
            System.out.println("Response " + s);
            // After every fetch the box tab is the one shown, so its button alone is highlighted.
            boxBtn.setBackgroundResource(R.drawable.turquoise_gradient_background);
            overarmBtn.setBackgroundResource(R.drawable.scoreboard_button);
            leatherBtn.setBackgroundResource(R.drawable.scoreboard_button);
            if (s != null) {
                // Stored before parsing, so the buttons read this reply even if its tennis_box
                // array fails to parse here.
                responseJSONStr = s;
                try {
                    JSONObject mainJson = new JSONObject(responseJSONStr);
                    // Each fetch shows the tennis_box array first, matching the box button
                    // highlighted just above.
                    JSONArray msgArray = mainJson.getJSONArray("tennis_box");
                    if (msgArray.length() != 0) {
                        for (int i = 0; i < msgArray.length(); i++) {
                            JSONObject msgObj = msgArray.getJSONObject(i);
                            TournamentLeaderboardModel tModel = new TournamentLeaderboardModel();
                            tModel.setUserId(msgObj.getString("playerId"));
                            tModel.setName(msgObj.getString("name"));
                            tModel.setRuns(msgObj.getString("max_runs"));
                            tModel.setBalls(msgObj.getString("max_balls"));
                            tModel.setMatches(msgObj.getString("totalMatch"));
                            tModel.setImagePath(msgObj.getString("imagePath"));
                            leaderboardList.add(tModel);
                        }
                    }
                    // The adapter is notified once after the whole array has been added.
                    tAdapter2.notifyDataSetChanged();
                } catch (Exception e) {
                    FancyToast.makeText(getActivity(), "Something went wrong. Please try again", FancyToast.LENGTH_LONG, FancyToast.INFO, false).show();
                }
            } else {
                // The trailing "!" tells a failed request apart from the parse failure toast
                // above, which has the same text without it.
                FancyToast.makeText(getActivity(), "Something went wrong. Please try again!", FancyToast.LENGTH_LONG, FancyToast.INFO, false).show();
            }
        }
    }
}
