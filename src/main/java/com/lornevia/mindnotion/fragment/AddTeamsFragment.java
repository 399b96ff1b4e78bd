package com.lornevia.mindnotion.fragment;

import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Point;
import android.graphics.Rect;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v7.widget.DefaultItemAnimator;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.RelativeLayout;

import com.rw.loadingdialog.LoadingView;
import com.lornevia.mindnotion.activity.R;
import com.lornevia.mindnotion.activity.TeamDetailsActivity;
import com.lornevia.mindnotion.adapter.AddTeamAdapter;
import com.lornevia.mindnotion.constant.Constants;
import com.lornevia.mindnotion.model.AddTeamModel;
import com.lornevia.mindnotion.util.FormPostTask;
import com.lornevia.mindnotion.util.RecyclerTouchListener;
import com.shashank.sony.fancytoastlib.FancyToast;

import java.util.ArrayList;

import okhttp3.FormBody;
import okhttp3.RequestBody;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * The organiser's teams of the tournament in the TOURNAMENT_ID preference: a new team is created
 * by name and added, a team is deleted from its row (the adapter asks first), and tapping a team
 * opens its players to manage them.
 */
public class AddTeamsFragment extends Fragment {
    private View rootView;
    private SharedPreferences pref;
    private LoadingView loadingView;
    private EditText teamNameET;
    private RelativeLayout nodatafoundRL;
    private ArrayList<AddTeamModel> teamList = new ArrayList<>();
    private AddTeamAdapter teamAdapter;
    private final Point lastTouch = new Point();

    public static AddTeamsFragment newInstance() {
        return new AddTeamsFragment();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.fragment_add_teams, container, false);
        pref = getActivity().getSharedPreferences(Constants.PREFS_NAME, getActivity().MODE_PRIVATE);
        teamNameET = (EditText) rootView.findViewById(R.id.teamNameET);
        nodatafoundRL = (RelativeLayout) rootView.findViewById(R.id.nodatafoundRL);
        final RecyclerView recyclerViewTeams = (RecyclerView) rootView.findViewById(R.id.recyclerViewTeams);
        loadingView = new LoadingView.Builder(getActivity())
                .setProgressColorResource(R.color.colorAccent)
                .setBackgroundColorRes(R.color.colorPrimary)
                .setProgressStyle(LoadingView.ProgressStyle.CYCLIC)
                .attachTo((RelativeLayout) rootView.findViewById(R.id.atfRL));

        teamAdapter = new AddTeamAdapter(teamList, getActivity(), this);
        recyclerViewTeams.setLayoutManager(new LinearLayoutManager(getActivity()));
        recyclerViewTeams.setItemAnimator(new DefaultItemAnimator());
        recyclerViewTeams.setAdapter(teamAdapter);
        // Added first, so the tap's place is known when the row listener below reports it.
        recyclerViewTeams.addOnItemTouchListener(new RecyclerView.SimpleOnItemTouchListener() {
            @Override
            public boolean onInterceptTouchEvent(RecyclerView rv, MotionEvent e) {
                lastTouch.set((int) e.getX(), (int) e.getY());
                return false;
            }
        });
        recyclerViewTeams.addOnItemTouchListener(new RecyclerTouchListener(getActivity(), recyclerViewTeams, new RecyclerTouchListener.ClickListener() {
            @Override
            public void onClick(View view, int position) {
                // A tap on the delete icon is the adapter's: it asks to delete the team.
                View deleteTeam = view.findViewById(R.id.deleteTeam);
                Rect deleteRect = new Rect(0, 0, deleteTeam.getWidth(), deleteTeam.getHeight());
                recyclerViewTeams.offsetDescendantRectToMyCoords(deleteTeam, deleteRect);
                if (deleteRect.contains(lastTouch.x, lastTouch.y)) {
                    return;
                }
                // The organiser owns the teams made here, so they open with the owner's controls.
                Intent intent = new Intent(getActivity(), TeamDetailsActivity.class);
                intent.putExtra("team_id", teamList.get(position).getTeam_id());
                intent.putExtra("is_owner", 1);
                startActivity(intent);
            }

            @Override
            public void onLongClick(View view, int position) {

            }
        }));
        rootView.findViewById(R.id.addTeamBtn).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String teamName = teamNameET.getText().toString().trim();
                if (teamName.length() == 0) {
                    FancyToast.makeText(getContext(), "Please enter team name", FancyToast.LENGTH_LONG, FancyToast.INFO, false).show();
                    return;
                }
                post("api/AddTeamToTournament.php", form().add("team_name", teamName).build());
            }
        });
        return rootView;
    }

    @Override
    public void onResume() {
        super.onResume();
        loadTeams();
    }

    private void loadTeams() {
        post("api/GetTournamentTeams.php", form().build());
    }

    /** Called by AddTeamAdapter once the user has confirmed the delete. */
    public void deleteTeamById(String teamId) {
        post("api/DeleteTeamFromTournament.php", form().add("team_id", teamId).build());
    }

    private FormBody.Builder form() {
        return new FormBody.Builder()
                .add("id", pref.getString(Constants.USER_ID, "0"))
                .add("tournament_id", pref.getString(Constants.TOURNAMENT_ID, "0"));
    }

    private void post(String api, RequestBody formBody) {
        if (Constants.isNetworkAvailable(getActivity())) {
            new TeamsAsyncTask(api, formBody).execute();
        } else {
            Constants.internetAlert(getActivity());
        }
    }

    private void showTeams(JSONArray jsonArray) throws Exception {
        teamList.clear();
        for (int i = 0; i < jsonArray.length(); i++) {
            JSONObject jsonObject = jsonArray.getJSONObject(i);
            AddTeamModel model = new AddTeamModel();
            model.setTeam_id(jsonObject.getString("team_id"));
            model.setTitle(jsonObject.getString("team_name"));
            model.setLogoPath(jsonObject.getString("team_logo"));
            teamList.add(model);
        }
        teamAdapter.notifyDataSetChanged();
        nodatafoundRL.setVisibility(teamList.isEmpty() ? View.VISIBLE : View.GONE);
    }

    /**
     * Posts to the tournament team endpoints. The team list replaces the rows; an add or a delete
     * answers with status and msg, and the list is loaded again after one that went through.
     */
    class TeamsAsyncTask extends FormPostTask {

        TeamsAsyncTask(String api, RequestBody formBody) {
            super(getActivity(), loadingView, api, formBody);
        }

        @Override
        protected void onReply(String response) throws Exception {
            // A screen left meanwhile has no activity for a reload or its views.
            if (getActivity() == null) return;
            if (api.endsWith("GetTournamentTeams.php")) {
                showTeams(new JSONArray(response));
            } else if (showMessage(new JSONObject(response))) {
                teamNameET.setText("");
                loadTeams();
            }
        }
    }
}
