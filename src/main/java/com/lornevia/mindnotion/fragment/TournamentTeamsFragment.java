/*
 * Shows the teams of the saved tournament as a two-column grid of tiles. onCreateView reads the
 * preferences and builds one TeamAdapter over teamList, wiring it to the grid. It then starts
 * FetchTournamentTeamsAsyncTask, which posts the user id and tournament id to
 * GetTournamentTeams.php. The task parses the JSON array into AddTeamModel entries inside teamList
 * and notifies that same adapter, rather than replacing it. An empty array swaps the grid for a
 * no-data layout, and tapping a tile opens the team profile for that team's id.
 */
package com.lornevia.mindnotion.fragment;

import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Resources;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v7.widget.DefaultItemAnimator;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;

import com.rw.loadingdialog.LoadingView;
import com.lornevia.mindnotion.activity.R;
import com.lornevia.mindnotion.activity.TeamProfileActivity;
import com.lornevia.mindnotion.adapter.TeamAdapter;
import com.lornevia.mindnotion.constant.Constants;
import com.lornevia.mindnotion.model.AddTeamModel;
import com.lornevia.mindnotion.util.GridSpacingItemDecoration;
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

public class TournamentTeamsFragment extends Fragment {

    private View rootView;
    private RecyclerView recyclerViewTournamentTeams;
    /**
     * The adapter is built once over this list, so the task has to change it in place and notify
     * msAdapter; assigning a new list would leave the grid showing the old one.
     */
    private ArrayList<AddTeamModel> teamList = new ArrayList<AddTeamModel>();
    private TeamAdapter msAdapter;
    private LoadingView loadingView;
    private SharedPreferences pref;
    private RelativeLayout fttRL, nodatafoundRL;

    public static TournamentTeamsFragment newInstance() {
        return new TournamentTeamsFragment();
    }

    public TournamentTeamsFragment() {
        // Required empty public constructor
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.fragment_tournament_teams, container, false);
        // Read here rather than in onCreate; it must be set before the task starts, because
        // doInBackground reads it.
        pref = getActivity().getSharedPreferences(Constants.PREFS_NAME, getActivity().MODE_PRIVATE);

        fttRL = (RelativeLayout) rootView.findViewById(R.id.fttRL);
        nodatafoundRL = (RelativeLayout) rootView.findViewById(R.id.nodatafoundRL);
        recyclerViewTournamentTeams = (RecyclerView) rootView.findViewById(R.id.recyclerViewTournamentTeams);

        loadingView = new LoadingView.Builder(getActivity())
                .setProgressColorResource(R.color.colorAccent)
                .setBackgroundColorRes(R.color.colorPrimary)
                .setProgressStyle(LoadingView.ProgressStyle.CYCLIC).attachTo(fttRL);

        msAdapter = new TeamAdapter(teamList, getActivity());
        // The span count of 2 here and in the spacing decoration must stay equal, or the spacing
        // would be worked out for a different number of columns.
        final RecyclerView.LayoutManager mLayoutManager = new GridLayoutManager(getActivity(), 2);
        recyclerViewTournamentTeams.setLayoutManager(mLayoutManager);
        // The 10 dp gap goes through dpToPx, so it looks the same size on screens of any density.
        recyclerViewTournamentTeams.addItemDecoration(new GridSpacingItemDecoration(2, dpToPx(10), true));
        recyclerViewTournamentTeams.setItemAnimator(new DefaultItemAnimator());
        recyclerViewTournamentTeams.setAdapter(msAdapter);

        recyclerViewTournamentTeams.addOnItemTouchListener(new RecyclerTouchListener(getActivity(), recyclerViewTournamentTeams, new RecyclerTouchListener.ClickListener() {
            @Override
            public void onClick(View view, final int position) {
                // The position indexes teamList, and its team id is sent to TeamProfileActivity as
                // the "team_id" extra.
                AddTeamModel model = teamList.get(position);

                Intent i = new Intent(getActivity(), TeamProfileActivity.class);
                i.putExtra("team_id", model.getTeam_id());
                startActivity(i);
            }

            @Override
            public void onLongClick(View view, int position) {

            }
        }));

        if (Constants.isNetworkAvailable(getActivity()))
            new FetchTournamentTeamsAsyncTask(getActivity()).execute();
        else Constants.internetAlert(getActivity());

        return rootView;
    }

    /**
     * applyDimension multiplies dp by the screen density. For example, 10 dp at density 2.0 gives
     * 20.0 and rounds to 20 px; at density 1.5 it gives 15 px.
     */
    private int dpToPx(int dp) {
        Resources r = getResources();
        return Math.round(TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dp, r.getDisplayMetrics()));
    }


    class FetchTournamentTeamsAsyncTask extends AsyncTask<Void, Void, String> {
        /**
         * Built in doInBackground, so each run gets its own client.
         */
        OkHttpClient client;

        public FetchTournamentTeamsAsyncTask(Activity activity) {
        }


        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            // There are no buttons on this screen, so only the loading overlay marks the request.
            loadingView.show();
        }

        @Override
        protected String doInBackground(Void... params) {
            // Restricts the connection to TLS 1.2 and three AES-128-GCM suites. A handshake that
            // cannot use them throws, and the task returns null.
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

            String url = Constants.BASE_URL + "api/GetTournamentTeams.php";
            Request request = new Request.Builder()
                    .url(url)
                    .post(formBody)
                    .build();

            try {
                // Any exception from the call or from reading the body yields null; an HTTP error
                // status still returns its body for parsing.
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
            // A screen left meanwhile has no context for the toasts.
            if (getContext() == null) return;
            loadingView.hide();
            // The list is emptied and the adapter told before parsing, so a failed or empty
            // response leaves an empty grid instead of stale tiles.
            teamList.clear();
            msAdapter.notifyDataSetChanged();

            System.out.println("Response " + response);

            if (response != null) {
                try {
                    JSONArray jsonArray = new JSONArray(response);
                    if (jsonArray.length() != 0) {
                        for (int i = 0; i < jsonArray.length(); i++) {
                            JSONObject jsonObject = jsonArray.getJSONObject(i);
                            AddTeamModel model = new AddTeamModel();
                            // A missing key throws, and the catch shows a toast. Tiles parsed
                            // before that entry stay in teamList.
                            model.setTeam_id(jsonObject.getString("team_id"));
                            model.setTitle(jsonObject.getString("team_name"));
                            model.setLogoPath(jsonObject.getString("team_logo"));
                            teamList.add(model);
                        }
                        // The same adapter made in onCreateView picks up the refilled list.
                        msAdapter.notifyDataSetChanged();
                    } else {
                        // An empty array hides the grid and shows the no-data layout, without a
                        // toast.
                        nodatafoundRL.setVisibility(View.VISIBLE);
                        recyclerViewTournamentTeams.setVisibility(View.GONE);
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
        }


    }
}
