/*
 * Shows a two-column leaderboard of users with their point totals, fetched as soon as the view is
 * created. Tapping an entry opens PlayerDetailsActivity with that user's id.
 * FetchLeaderboardAsyncTask posts the stored user id over OkHttp and returns the raw body. On the
 * main thread it then rebuilds leaderboardList, the list RankerAdapter was given, and notifies the
 * adapter. The loader overlay covers the screen while the request runs.
 */
package com.lornevia.mindnotion.fragment;

import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.rw.loadingdialog.LoadingView;
import com.lornevia.mindnotion.activity.PlayerDetailsActivity;
import com.lornevia.mindnotion.activity.R;
import com.lornevia.mindnotion.adapter.RankerAdapter;
import com.lornevia.mindnotion.constant.Constants;
import com.lornevia.mindnotion.model.LeaderboardModel;
import com.lornevia.mindnotion.util.RecyclerTouchListener;
import com.shashank.sony.fancytoastlib.FancyToast;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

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

public class TopRankerFragment extends Fragment {
    private View rootView;
    private RecyclerView recyclerViewLeaderboard;
    /**
     * Given to RankerAdapter; only the task's onPostExecute changes it, and that runs on the main
     * thread.
     */
    private List<LeaderboardModel> leaderboardList = new ArrayList<>();
    private RankerAdapter tAdapter2;
    private LoadingView loadingView;
    private SharedPreferences pref;
    private RelativeLayout lfCL;
    private TextView title;

    public static TopRankerFragment newInstance() {
        return new TopRankerFragment();
    }

    public TopRankerFragment() {
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The stored user id is read from these preferences when the request is built, with "0"
        // when none is stored.
        pref = getActivity().getApplicationContext().getSharedPreferences(Constants.PREFS_NAME, getActivity().MODE_PRIVATE);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.fragment_ranker, container, false);
        lfCL = rootView.findViewById(R.id.lfCL);
        loadingView = new LoadingView.Builder(getActivity())
                .setProgressColorResource(R.color.colorAccent)
                .setBackgroundColorRes(R.color.colorPrimary)
                .setProgressStyle(LoadingView.ProgressStyle.CYCLIC)
                .attachTo(lfCL);
        title = rootView.findViewById(com.hbb20.R.id.title);
        title.setText("Top Points Ranker");
        tAdapter2 = new RankerAdapter(leaderboardList, getActivity());
        recyclerViewLeaderboard = (RecyclerView) rootView.findViewById(R.id.recyclerViewLeader);
        // Vertical grid with two columns and no reversed order.
        GridLayoutManager gridLayoutManager = new GridLayoutManager(getActivity(), 2, GridLayoutManager.VERTICAL, false);
        recyclerViewLeaderboard.setLayoutManager(gridLayoutManager);
        recyclerViewLeaderboard.setAdapter(tAdapter2);
        recyclerViewLeaderboard.addOnItemTouchListener(new RecyclerTouchListener(getActivity().getApplicationContext(), recyclerViewLeaderboard, new RecyclerTouchListener.ClickListener() {
            @Override
            public void onClick(View view, final int position) {
                // The touch position indexes leaderboardList, the same list the adapter draws
                // from.
                LeaderboardModel model = leaderboardList.get(position);
                Intent i = new Intent(getActivity(), PlayerDetailsActivity.class);
                i.putExtra("player_id", model.getUserId());
                startActivity(i);

            }

            @Override
            public void onLongClick(View view, int position) {

            }
        }));
        // This runs on every onCreateView, so a recreated view fetches the board again.
        if (Constants.isNetworkAvailable(getActivity())) {
            new FetchLeaderboardAsyncTask(getActivity()).execute();
        } else {
            Constants.internetAlert(getActivity());
        }
        return rootView;
    }

    /**
     * One leaderboard request. The activity argument is not kept.
     */
    class FetchLeaderboardAsyncTask extends AsyncTask<Void, Void, String> {
        OkHttpClient client;

        public FetchLeaderboardAsyncTask(Activity activity) {
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            loadingView.show();
        }

        @Override
        protected String doInBackground(Void... params) {
            // Allows only TLS 1.2 with these three AES-128-GCM suites. A server offering none of
            // them fails the handshake, and the exception yields null. The list has no cleartext
            // spec, so OkHttp refuses plain http URLs.
            ConnectionSpec spec = new ConnectionSpec.Builder(ConnectionSpec.MODERN_TLS)
                    .tlsVersions(TlsVersion.TLS_1_2)
                    .cipherSuites(
                            CipherSuite.TLS_ECDHE_ECDSA_WITH_AES_128_GCM_SHA256,
                            CipherSuite.TLS_ECDHE_RSA_WITH_AES_128_GCM_SHA256,
                            CipherSuite.TLS_DHE_RSA_WITH_AES_128_GCM_SHA256)
                    .build();
            // A new client is built for each request; the field holds it only for this call.
            client = new OkHttpClient.Builder()
                    .connectionSpecs(Collections.singletonList(spec))
                    .build();
            RequestBody formBody = new FormBody.Builder()
                    .add("id", pref.getString(Constants.USER_ID, "0"))
                    .build();
            Request request = new Request.Builder()
                    .url(Constants.BASE_URL + "api/FetchCoinMaster.php")
                    .post(formBody)
                    .build();
            try {
                Response responses = client.newCall(request).execute();
                // The body is returned whatever the status code, so an error page reaches
                // onPostExecute and fails JSON parsing there.
                return responses.body().string();
            } catch (Exception e) {
                e.printStackTrace();
                return null;
            }
        }

        protected void onPostExecute(String response) {
            super.onPostExecute(response);
            // A screen left meanwhile has no context for the toasts.
            if (getContext() == null) return;
            loadingView.hide();
            leaderboardList.clear();
            // Old rows are removed before parsing, so a failed fetch shows an empty grid rather
            // than stale entries.
            tAdapter2.notifyDataSetChanged();
            System.out.println("Response " + response);
            if (response != null) {
                try {
                    JSONArray jarr = new JSONArray(response);
                    for (int i = 0; i < jarr.length(); i++) {
                        JSONObject json = jarr.getJSONObject(i);
                        LeaderboardModel model = new LeaderboardModel();
                        // First and last names are joined with one space: "Ana" and "Ruiz" give
                        // "Ana Ruiz".
                        model.setName(json.getString("first_name") + " " + json.getString("last_name"));
                        model.setImagePath(json.getString("image_path"));
                        model.setUserId(json.getString("user_profile_id"));
                        // The total is kept as text with a suffix: a TotalPoints of 1250 gives
                        // "1250 points".
                        model.setTitle(json.getString("TotalPoints") + " points");
                        leaderboardList.add(model);
                    }
                    // The adapter is notified once, after every row has been added.
                    tAdapter2.notifyDataSetChanged();
                } catch (Exception e) {
                    e.printStackTrace();
                    FancyToast.makeText(getContext(), "Something went wrong. Please try again", FancyToast.LENGTH_LONG, FancyToast.INFO, false).show();
                }
            } else {
                // null means the call threw, for example on a network, TLS or timeout failure.
                FancyToast.makeText(getContext(), "Something went wrong. Please try again!", FancyToast.LENGTH_LONG, FancyToast.INFO, false).show();
            }
        }
    }
}
