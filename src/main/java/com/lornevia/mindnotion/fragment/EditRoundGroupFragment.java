/*
 * Shows the same schedule list as the parent screen, reusing its loading, posting and
 * reload-on-resume, but hides the add-match button and turns a row tap into an edit of that
 * match's round and group. The tap opens a dialog with two spinners set to the match's current
 * values. Save posts the chosen texts with the match's schedule id through the parent's post. The
 * parent's task then shows the reply's msg and reloads the list when the status is not "0".
 */
package com.lornevia.mindnotion.fragment;

import android.content.DialogInterface;
import android.os.Bundle;
import android.support.v7.app.AlertDialog;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Spinner;

import com.lornevia.mindnotion.activity.R;
import com.lornevia.mindnotion.constant.Constants;
import com.lornevia.mindnotion.model.TournamentMatchScheduleModel;

import java.util.Arrays;
import java.util.List;

import okhttp3.FormBody;

/**
 * The tournament's schedule, where tapping a match lets the organiser move it to another round
 * and group (the same entries as when it was scheduled).
 */
public class EditRoundGroupFragment extends ScheduleMatchFragment {

    public static EditRoundGroupFragment newInstance() {
        return new EditRoundGroupFragment();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        super.onCreateView(inflater, container, savedInstanceState);
        // The parent has already inflated rootView and wired this button. Hiding it must come
        // after the super call, because rootView is only set there.
        rootView.findViewById(R.id.scheduleMatchBtn).setVisibility(View.GONE);
        return rootView;
    }

    @Override
    protected void onScheduleClick(final TournamentMatchScheduleModel model) {
        View dialogView = LayoutInflater.from(getActivity()).inflate(R.layout.round_group_dialog_box, null);
        final Spinner roundSpinner = (Spinner) dialogView.findViewById(R.id.roundSpinner);
        final Spinner groupSpinner = (Spinner) dialogView.findViewById(R.id.groupSpinner);
        List<String> rounds = Arrays.asList(getResources().getStringArray(R.array.match_rounds));
        List<String> groups = Arrays.asList(getResources().getStringArray(R.array.match_groups));
        // indexOf gives -1 when the stored value is not in the resource array, and Math.max turns
        // that into the first entry. For example, a round missing from match_rounds gives -1, so
        // the first round is selected. The array index is used directly as the spinner position.
        roundSpinner.setSelection(Math.max(0, rounds.indexOf(model.getRound())));
        groupSpinner.setSelection(Math.max(0, groups.indexOf(model.getMatch_group())));
        new AlertDialog.Builder(getActivity())
                .setTitle(model.getTeamAName() + " vs " + model.getTeamBName())
                .setView(dialogView)
                .setPositiveButton("Save", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // The spinners' selected texts are sent, not their positions. The user id
                        // falls back to "0" when the preference is missing. This endpoint is not
                        // the schedule list, so the reply is read as a status and msg object.
                        post("api/UpdateMatchRoundGroup.php", new FormBody.Builder()
                                .add("id", pref.getString(Constants.USER_ID, "0"))
                                .add("tournament_match_schedule_id", model.getTournament_match_schedule_id())
                                .add("match_round", roundSpinner.getSelectedItem().toString())
                                .add("match_group", groupSpinner.getSelectedItem().toString())
                                .build());
                    }
                })
                .setNegativeButton("Cancel", null)
                .show();
    }
}
