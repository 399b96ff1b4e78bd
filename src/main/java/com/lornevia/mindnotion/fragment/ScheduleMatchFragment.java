/*
 * The schedule is loaded through post, which runs a ScheduleAsyncTask; its onReply either fills
 * the list or shows an action's message and reloads. The rows live in scheduleList, a single list
 * owned here and shared with the adapter. rootView, pref, scheduleList, post and onScheduleClick
 * are protected so a subclass can reuse the screen and change what a tap does. onCreateView must
 * run before onResume, since loading needs pref and the task needs loadingView.
 */
package com.lornevia.mindnotion.fragment;

import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v7.widget.DefaultItemAnimator;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;

import com.rw.loadingdialog.LoadingView;
import com.lornevia.mindnotion.activity.R;
import com.lornevia.mindnotion.activity.ScheduleMatchActivity;
import com.lornevia.mindnotion.activity.StartTournamentMatchActivity;
import com.lornevia.mindnotion.adapter.TournamentMatchGroupAdapter;
import com.lornevia.mindnotion.constant.Constants;
import com.lornevia.mindnotion.model.TournamentMatchScheduleModel;
import com.lornevia.mindnotion.util.FormPostTask;
import com.lornevia.mindnotion.util.RecyclerTouchListener;

import java.util.ArrayList;

import okhttp3.FormBody;
import okhttp3.RequestBody;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * The organiser's schedule of the tournament in the TOURNAMENT_ID preference. The button adds a
 * match to the schedule; tapping a scheduled match starts it. The list reloads on every resume,
 * so a match just scheduled shows up on return.
 */
public class ScheduleMatchFragment extends Fragment {
    protected View rootView;
    protected SharedPreferences pref;
    private LoadingView loadingView;
    private RecyclerView recyclerViewSchedule;
    private RelativeLayout nodatafoundRL;
    /**
     * The adapter is built on this same instance. showSchedule clears and refills it rather than
     * assigning a new list; a new list would leave the adapter showing the old rows.
     */
    protected ArrayList<TournamentMatchScheduleModel> scheduleList = new ArrayList<>();
    private TournamentMatchGroupAdapter scheduleAdapter;

    public static ScheduleMatchFragment newInstance() {
        return new ScheduleMatchFragment();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.fragment_schedule_match, container, false);
        // Read at each request for USER_ID and TOURNAMENT_ID, each sent as "0" when absent.
        pref = getActivity().getSharedPreferences(Constants.PREFS_NAME, getActivity().MODE_PRIVATE);
        nodatafoundRL = (RelativeLayout) rootView.findViewById(R.id.nodatafoundRL);
        recyclerViewSchedule = (RecyclerView) rootView.findViewById(R.id.recyclerViewSchedule);
        // Shown and hidden by FormPostTask around each request made through post.
        loadingView = new LoadingView.Builder(getActivity())
                .setProgressColorResource(R.color.colorAccent)
                .setBackgroundColorRes(R.color.colorPrimary)
                .setProgressStyle(LoadingView.ProgressStyle.CYCLIC)
                .attachTo((RelativeLayout) rootView.findViewById(R.id.smfRL));

        scheduleAdapter = new TournamentMatchGroupAdapter(scheduleList, getActivity());
        recyclerViewSchedule.setLayoutManager(new LinearLayoutManager(getActivity()));
        recyclerViewSchedule.setItemAnimator(new DefaultItemAnimator());
        recyclerViewSchedule.setAdapter(scheduleAdapter);
        // The position comes from getChildAdapterPosition and indexes scheduleList directly, so
        // the list and the adapter must stay in the same order.
        recyclerViewSchedule.addOnItemTouchListener(new RecyclerTouchListener(getActivity(), recyclerViewSchedule, new RecyclerTouchListener.ClickListener() {
            @Override
            public void onClick(View view, int position) {
                // This is the hook that a subclass overrides to change what a tap does.
                onScheduleClick(scheduleList.get(position));
            }

            @Override
            public void onLongClick(View view, int position) {

            }
        }));
        rootView.findViewById(R.id.scheduleMatchBtn).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startActivity(new Intent(getActivity(), ScheduleMatchActivity.class));
            }
        });
        return rootView;
    }

    @Override
    public void onResume() {
        super.onResume();
        // This runs on first show and after returning from ScheduleMatchActivity, so a match
        // scheduled there appears without any other signal.
        loadSchedule();
    }

    private void loadSchedule() {
        post("api/GetTournamentMatchSchedule.php", new FormBody.Builder()
                .add("id", pref.getString(Constants.USER_ID, "0"))
                .add("tournament_id", pref.getString(Constants.TOURNAMENT_ID, "0"))
                .build());
    }

    /** Starts the scheduled match with its two teams. */
    protected void onScheduleClick(TournamentMatchScheduleModel model) {
        Intent intent = new Intent(getActivity(), StartTournamentMatchActivity.class);
        intent.putExtra("teamAName", model.getTeamAName());
        intent.putExtra("teamBName", model.getTeamBName());
        intent.putExtra("teamANameID", model.getTeamAId());
        intent.putExtra("teamBNameID", model.getTeamBId());
        intent.putExtra("tournament_match_schedule_id", model.getTournament_match_schedule_id());
        startActivity(intent);
    }

    /**
     * When there is no network, only the alert is shown and no task starts, so the list keeps its
     * current rows.
     */
    protected void post(String api, RequestBody formBody) {
        if (Constants.isNetworkAvailable(getActivity())) {
            new ScheduleAsyncTask(api, formBody).execute();
        } else {
            Constants.internetAlert(getActivity());
        }
    }

    /**
     * Each object needs all eight keys; getString throws when one is missing, and FormPostTask
     * turns that into its error toast. An empty array leaves the list empty and shows the no-data
     * view.
     */
    private void showSchedule(JSONArray jsonArray) throws Exception {
        scheduleList.clear();
        for (int i = 0; i < jsonArray.length(); i++) {
            JSONObject jsonObject = jsonArray.getJSONObject(i);
            TournamentMatchScheduleModel model = new TournamentMatchScheduleModel();
            model.setTournament_match_schedule_id(jsonObject.getString("tournament_match_schedule_id"));
            model.setTeamAId(jsonObject.getString("team_a_id"));
            model.setTeamBId(jsonObject.getString("team_b_id"));
            model.setTeamAName(jsonObject.getString("teamA"));
            model.setTeamBName(jsonObject.getString("teamB"));
            model.setRound(jsonObject.getString("round"));
            model.setMatch_group(jsonObject.getString("match_group"));
            model.setStartDate(jsonObject.getString("start_date"));
            scheduleList.add(model);
        }
        scheduleAdapter.notifyDataSetChanged();
        nodatafoundRL.setVisibility(scheduleList.isEmpty() ? View.VISIBLE : View.GONE);
    }

    /**
     * Posts to the schedule endpoints. The schedule list replaces the rows; a change answers with
     * status and msg, and the schedule is loaded again after a change that went through.
     */
    class ScheduleAsyncTask extends FormPostTask {

        ScheduleAsyncTask(String api, RequestBody formBody) {
            super(getActivity(), loadingView, api, formBody);
        }

        @Override
        protected void onReply(String response) throws Exception {
            // A screen left meanwhile has no activity for a reload or its views.
            if (getActivity() == null) return;
            // The endpoint name picks the parser: the list endpoint answers with a JSON array, and
            // any other endpoint answers with a status and msg object.
            if (api.endsWith("GetTournamentMatchSchedule.php")) {
                showSchedule(new JSONArray(response));
            } else if (showMessage(new JSONObject(response))) {
                // A successful change starts a second request, so the loading view shows again
                // until the fresh list arrives.
                loadSchedule();
            }
        }
    }
}
