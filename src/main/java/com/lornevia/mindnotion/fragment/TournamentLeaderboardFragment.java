/*
 * Shows a tournament leaderboard that switches between a batting list and a bowling list. onCreate
 * caches the shared preferences. Each button starts an AsyncTask that posts the saved user id and
 * tournament id to a batting or bowling endpoint, then parses the returned JSON array of player
 * records into playerList. The task then attaches a new TournamentLeaderboardAdapter built on that
 * list. Both tasks share playerList, msAdapter, the loading view and the two buttons: they hide
 * the buttons while a request runs and show them again when it ends. The batting list loads as
 * soon as the view is built. Tapping a row opens player details for that row's user id.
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
import android.widget.Button;
import android.widget.RelativeLayout;

import com.rw.loadingdialog.LoadingView;
import com.lornevia.mindnotion.activity.PlayerDetailsActivity;
import com.lornevia.mindnotion.activity.R;
import com.lornevia.mindnotion.adapter.TournamentLeaderboardAdapter;
import com.lornevia.mindnotion.constant.Constants;
import com.lornevia.mindnotion.model.TournamentLeaderboardModel;
import com.lornevia.mindnotion.util.RecyclerTouchListener;
import com.shashank.sony.fancytoastlib.FancyToast;

import java.util.ArrayList;
import java.util.Collections;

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

public class TournamentLeaderboardFragment extends Fragment {

    /**
     * Set in onCreate and read on each task's background thread for the "id" and "tournament_id"
     * form fields, so onCreate must run before any task starts.
     */
    private SharedPreferences pref;
    private View rootView;
    private LoadingView loadingView;
    private Button batsmenBtn, bowlerBtn;
    private RecyclerView recyclerViewPlayers;
    private TournamentLeaderboardAdapter msAdapter;
    /**
     * The one list behind both leaderboards and the row click listener; each onPostExecute clears
     * and refills it in place, so a tapped position refers to the rows from the latest finished
     * request.
     */
    private ArrayList<TournamentLeaderboardModel> playerList = new ArrayList<TournamentLeaderboardModel>();
    private RelativeLayout tlfRL;

    public static TournamentLeaderboardFragment newInstance() {
        return new TournamentLeaderboardFragment();
    }

    public TournamentLeaderboardFragment() {
        // Required empty public constructor
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Cached here, before onCreateView starts the first request that reads it.
        pref = getActivity().getSharedPreferences(Constants.PREFS_NAME, getActivity().MODE_PRIVATE);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.fragment_tournament_leaderboard, container, false);
        tlfRL = (RelativeLayout) rootView.findViewById(R.id.tlfRL);

        // The overlay sits on tlfRL; each task shows it in onPreExecute and hides it in
        // onPostExecute.
        loadingView = new LoadingView.Builder(getActivity())
                .setProgressColorResource(R.color.colorAccent)
                .setBackgroundColorRes(R.color.colorPrimary)
                .setProgressStyle(LoadingView.ProgressStyle.CYCLIC).attachTo(tlfRL);

        batsmenBtn = (Button) rootView.findViewById(R.id.batsmenBtn);
        bowlerBtn = (Button) rootView.findViewById(R.id.bowlerBtn);

        batsmenBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Marks batting as the chosen list and resets the other button, before the request
                // is made, so the highlight changes even when the network check fails.
                batsmenBtn.setBackgroundResource(R.drawable.turquoise_gradient_background);
                bowlerBtn.setBackgroundResource(R.drawable.scoreboard_button);
                if (Constants.isNetworkAvailable(getActivity()))
                    new FetchBatsmenAsyncTask(getActivity()).execute();
                else Constants.internetAlert(getActivity());
            }
        });

        // The batting button starts highlighted to match the batting request started at the end of
        // this method.
        batsmenBtn.setBackgroundResource(R.drawable.turquoise_gradient_background);
        bowlerBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Same pattern as the batting button, with the roles swapped.
                bowlerBtn.setBackgroundResource(R.drawable.turquoise_gradient_background);
                batsmenBtn.setBackgroundResource(R.drawable.scoreboard_button);
                if (Constants.isNetworkAvailable(getActivity()))
                    new FetchBowlerAsyncTask(getActivity()).execute();
                else Constants.internetAlert(getActivity());
            }
        });


        recyclerViewPlayers = (RecyclerView) rootView.findViewById(R.id.recyclerViewPlayers);
        LinearLayoutManager mLayoutManager = new LinearLayoutManager(getActivity().getApplicationContext());
        recyclerViewPlayers.setLayoutManager(mLayoutManager);
        recyclerViewPlayers.setItemAnimator(new DefaultItemAnimator());

        // The position indexes playerList directly, and the row's user id is passed to
        // PlayerDetailsActivity as the "player_id" extra.
        recyclerViewPlayers.addOnItemTouchListener(new RecyclerTouchListener(getActivity(), recyclerViewPlayers, new RecyclerTouchListener.ClickListener() {
            @Override
            public void onClick(View view, final int position) {
                TournamentLeaderboardModel model = playerList.get(position);
                Intent i = new Intent(getActivity(), PlayerDetailsActivity.class);
                i.putExtra("player_id", model.getUserId());
                startActivity(i);
            }

            @Override
            public void onLongClick(View view, int position) {

            }
        }));

        // The initial load is the batting list; with no network it only calls
        // Constants.internetAlert and the list stays empty.
        if (Constants.isNetworkAvailable(getActivity()))
            new FetchBatsmenAsyncTask(getActivity()).execute();
        else Constants.internetAlert(getActivity());
        return rootView;
    }

    /**
     * Fetches the bowling leaderboard. Unlike the batting task, it uses a default OkHttpClient
     * created along with the task, with no custom ConnectionSpec. The activity passed to the
     * constructor is not kept.
     */
    class FetchBowlerAsyncTask extends AsyncTask<Void, Void, String> {
        OkHttpClient client = new OkHttpClient();

        public FetchBowlerAsyncTask(Activity activity) {
        }


        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            loadingView.show();
            // With both buttons gone, neither list can be requested again until onPostExecute
            // makes them visible.
            batsmenBtn.setVisibility(View.GONE);
            bowlerBtn.setVisibility(View.GONE);
        }

        @Override
        protected String doInBackground(Void... params) {
            // A missing user id or tournament id is sent as "0".
            RequestBody formBody = new FormBody.Builder()
                    .add("id", pref.getString(Constants.USER_ID, "0"))
                    .add("tournament_id", pref.getString(Constants.TOURNAMENT_ID, "0"))
                    .build();

            String url = Constants.BASE_URL + "api/TournamentBestBowler.php";
            Request request = new Request.Builder()
                    .url(url)
                    .post(formBody)
                    .build();

            try {
                // execute blocks this background thread until the call returns. Any thrown
                // exception, such as a network failure or an error reading the body, yields null,
                // which onPostExecute reports with a toast. An HTTP error status does not throw,
                // so its body goes on to JSON parsing.
                Response response = client.newCall(request).execute();
                return response.body().string();
            } catch (Exception ex) {
                ex.printStackTrace();
                return null;
            }
        }

        @Override
        protected void onPostExecute(String response) {
            super.onPostExecute(response);
            // A screen left meanwhile has no context for the toasts and adapters.
            if (getContext() == null) return;
            loadingView.hide();
            // The old rows are cleared and the adapter told before parsing. An empty array, a
            // parse error or a null response therefore leaves an empty list instead of the
            // previous leaderboard.
            playerList.clear();
            if (msAdapter != null) msAdapter.notifyDataSetChanged();

            System.out.println("Response " + response);

            if (response != null) {
                try {
                    JSONArray jsonArray = new JSONArray(response);
                    // An empty array shows "No Data Found", leaves the list empty and builds no
                    // new adapter.
                    if (jsonArray.length() != 0) {
                        for (int i = 0; i < jsonArray.length(); i++) {
                            JSONObject jsonObject = jsonArray.getJSONObject(i);
                            TournamentLeaderboardModel model = new TournamentLeaderboardModel();
                            // getString throws if a key is absent. The catch below then shows a
                            // toast, and no new adapter is set for that response.
                            model.setUserId(jsonObject.getString("playerId"));
                            model.setName(jsonObject.getString("playerName"));
                            model.setRuns(jsonObject.getString("playerRuns"));
                            model.setBalls(jsonObject.getString("playerBalls"));
                            model.setMatches(jsonObject.getString("totalMatch"));
                            // Only bowling records read "totalWickets"; the batting task fills
                            // that field with "0" instead.
                            model.setWickets(jsonObject.getString("totalWickets"));
                            model.setImagePath(jsonObject.getString("imagePath"));
                            playerList.add(model);
                        }
                        // A fresh adapter replaces whatever was attached; the true flag marks it
                        // as the bowling view.
                        msAdapter = new TournamentLeaderboardAdapter(playerList, getContext(), true);
                        recyclerViewPlayers.setAdapter(msAdapter);
                        msAdapter.notifyDataSetChanged();
                    } else {
                        FancyToast.makeText(getContext(), "No Data Found", FancyToast.LENGTH_LONG,
                                FancyToast.INFO, false).show();
                    }
                } catch (Exception ex) {
                    ex.printStackTrace();
                    FancyToast.makeText(getContext(), "Something went wrong. Please try again",
                            FancyToast.LENGTH_LONG, FancyToast.INFO, false).show();
                }
            } else {
                FancyToast.makeText(getContext(), "Something went wrong. Please try again!",
                        FancyToast.LENGTH_LONG, FancyToast.INFO, false).show();
            }
            // Buttons come back on every outcome so the user can retry
            batsmenBtn.setVisibility(View.VISIBLE);
            bowlerBtn.setVisibility(View.VISIBLE);
        }


    }

    /**
     * Fetches the batting leaderboard from TournamentBestBatsman.php with the same form fields and
     * the same parsing as the bowling task. It differs only in its TLS settings, the wickets value
     * and the adapter flag.
     */
    class FetchBatsmenAsyncTask extends AsyncTask<Void, Void, String> {
        /**
         * Left null until doInBackground builds it, so a new client with its own connection
         * settings is made for every request.
         */
        OkHttpClient client;

        public FetchBatsmenAsyncTask(Activity activity) {
        }


        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            loadingView.show();
            batsmenBtn.setVisibility(View.GONE);
            bowlerBtn.setVisibility(View.GONE);
        }

        @Override
        protected String doInBackground(Void... params) {
            // Narrows OkHttp's MODERN_TLS spec to TLS 1.2 and three AES-128-GCM cipher suites. A
            // server that offers none of these fails the handshake, so the call throws and the
            // task returns null.
            ConnectionSpec spec = new ConnectionSpec.Builder(ConnectionSpec.MODERN_TLS)
                    .tlsVersions(TlsVersion.TLS_1_2)
                    .cipherSuites(CipherSuite.TLS_ECDHE_ECDSA_WITH_AES_128_GCM_SHA256,
                            CipherSuite.TLS_ECDHE_RSA_WITH_AES_128_GCM_SHA256,
                            CipherSuite.TLS_DHE_RSA_WITH_AES_128_GCM_SHA256)
                    .build();

            client = new OkHttpClient.Builder()
                    .connectionSpecs(Collections.singletonList(spec))
                    .build();

            RequestBody formBody = new FormBody.Builder()
                    .add("id", pref.getString(Constants.USER_ID, "0"))
                    .add("tournament_id", pref.getString(Constants.TOURNAMENT_ID, "0"))
                    .build();

            String url = Constants.BASE_URL + "api/TournamentBestBatsman.php";
            Request request = new Request.Builder()
                    .url(url)
                    .post(formBody)
                    .build();

            try {
                Response response = client.newCall(request).execute();
                return response.body().string();
            } catch (Exception ex) {
                ex.printStackTrace();
                return null;
            }
        }

        @Override
        protected void onPostExecute(String response) {
            super.onPostExecute(response);
            if (getContext() == null) return;
            loadingView.hide();
            playerList.clear();
            if (msAdapter != null) msAdapter.notifyDataSetChanged();

            System.out.println("Response " + response);

            if (response != null) {
                try {
                    JSONArray jsonArray = new JSONArray(response);
                    if (jsonArray.length() != 0) {
                        for (int i = 0; i < jsonArray.length(); i++) {
                            JSONObject jsonObject = jsonArray.getJSONObject(i);
                            TournamentLeaderboardModel model = new TournamentLeaderboardModel();
                            model.setUserId(jsonObject.getString("playerId"));
                            model.setName(jsonObject.getString("playerName"));
                            model.setRuns(jsonObject.getString("playerRuns"));
                            model.setBalls(jsonObject.getString("playerBalls"));
                            model.setMatches(jsonObject.getString("totalMatch"));
                            model.setImagePath(jsonObject.getString("imagePath"));
                            // The batting response carries no wickets field, so each row gets "0".
                            model.setWickets("0");
                            playerList.add(model);
                        }
                        // The false flag marks this adapter as the batting view; the bowling task
                        // passes true.
                        msAdapter = new TournamentLeaderboardAdapter(playerList, getContext(), false);
                        recyclerViewPlayers.setAdapter(msAdapter);
                        msAdapter.notifyDataSetChanged();
                    } else {
                        FancyToast.makeText(getContext(), "No Data Found", FancyToast.LENGTH_LONG,
                                FancyToast.INFO, false).show();
                    }
                } catch (Exception ex) {
                    ex.printStackTrace();
                    FancyToast.makeText(getContext(), "Something went wrong. Please try again",
                            FancyToast.LENGTH_LONG, FancyToast.INFO, false).show();
                }
            } else {
                FancyToast.makeText(getContext(), "Something went wrong. Please try again!",
                        FancyToast.LENGTH_LONG, FancyToast.INFO, false).show();
            }
            // Buttons come back on every outcome so the user can retry
            batsmenBtn.setVisibility(View.VISIBLE);
            bowlerBtn.setVisibility(View.VISIBLE);
        }


    }
}
