/*
 * Drives the schedule of the Winter Leather Trophy through ScheduleMatchActivity, the tournament
 * hub and StartTournamentMatchActivity under Robolectric. It reuses TournamentTest's helpers to
 * open the hub as user 11, switch its tabs, find rows and open started screens. A match is either
 * scheduled through the screen with chooseLionsAndFalcons or posted straight to the backend with
 * schedule. The hub's schedule list then finds it by the ", year" text of its row. openStart and
 * pickSquad carry a scheduled match into the start screen and hand each squad back as an activity
 * result, the way MakeTeamActivity would.
 */
package com.lornevia.mindnotion;

import android.app.DatePickerDialog;
import android.content.Intent;
import android.os.Looper;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RadioGroup;
import android.widget.Spinner;

import com.lornevia.mindnotion.activity.MakeTeamActivity;
import com.lornevia.mindnotion.activity.R;
import com.lornevia.mindnotion.activity.ScheduleMatchActivity;
import com.lornevia.mindnotion.activity.StartTournamentMatchActivity;
import com.lornevia.mindnotion.activity.TossCoinActivity;
import com.lornevia.mindnotion.activity.TournamentDetailsActivity;
import com.lornevia.mindnotion.constant.Constants;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import backend.Backend;

import static com.lornevia.mindnotion.TournamentTest.listWith;
import static com.lornevia.mindnotion.TournamentTest.open;
import static com.lornevia.mindnotion.TournamentTest.row;
import static com.lornevia.mindnotion.TournamentTest.select;
import static com.lornevia.mindnotion.TournamentTest.started;
import static com.lornevia.mindnotion.TournamentTest.tap;
import static com.lornevia.mindnotion.TournamentTest.text;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * The organiser's schedule of the Winter Leather Trophy (Lions and Falcons, organised by user
 * 11), from the home screen: scheduling a match, moving it to another round and group, and
 * starting it. Each test has its own year, so it finds its own scheduled match.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class ScheduleMatchTest {

    /**
     * Built with no Intent and no teams chosen, so submit has nothing to schedule.
     */
    @Test
    public void submitWithoutTeamsIsRefused() {
        ScheduleMatchActivity activity = Robolectric.buildActivity(ScheduleMatchActivity.class).setup().get();
        // The screenshot is of the empty form before submit.
        TestSupport.screenshot(activity, "schedule_match");
        ((Button) activity.findViewById(com.lornevia.mindnotion.R.id.submitTeamScheduleBtn)).performClick();
        assertEquals("Please choose teams", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void organiserSchedulesAMatchAndTheScheduleListsIt() {
        // The controller is kept rather than the activity, so the hub can be paused and resumed
        // later.
        ActivityController<TournamentDetailsActivity> hub = TournamentTest.openHub("11");
        ScheduleMatchActivity activity = openScheduleMatch(hub);
        // Year 2031 belongs to this test alone, so the row found later is the one scheduled here.
        chooseLionsAndFalcons(activity, 2031);
        // The date is shown in words with the month named, ending in a newline in the rendered
        // text.
        assertEquals("14 February 2031\n", text(activity.findViewById(R.id.startDate)));
        ((Spinner) activity.findViewById(R.id.roundMatch)).setSelection(2);
        ((Spinner) activity.findViewById(R.id.groupMatch)).setSelection(1);
        // Submitting picks up round entry 2 and group entry 1, which the schedule row then shows
        // as Semi Final and Group B.
        activity.findViewById(R.id.submitTeamScheduleBtn).performClick();
        // The toast gives the date as year-month-day.
        TestSupport.waitForToast("Match scheduled: Lions vs Falcons on 2031-02-14");
        // A successful schedule closes the screen.
        assertTrue(activity.isFinishing());

        // Takes the hub through onPause and onResume before looking for the new row in its
        // schedule.
        hub.pause().resume();
        RecyclerView schedule = listWith(hub.get(), R.id.recyclerViewSchedule, ", 2031");
        // Checks the row's whole text: day, month and year, both teams, the round and the group.
        assertEquals("14th\nFeb\n, 2031\nLions\nvs\nFalcons\nRound: Semi Final\nGroup: Group B\n", text(row(schedule, ", 2031")));
    }

    @Test
    public void aTickedTeamKeepsItsTickWhileTheTeamsAreFiltered() {
        ActivityController<TournamentDetailsActivity> hub = TournamentTest.openHub("11");
        ScheduleMatchActivity activity = openScheduleMatch(hub);
        // The teams are chosen in a popup window, which is read from the application's shadow.
        activity.findViewById(R.id.chooseTeamBtn).performClick();
        View popup = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView();
        final RecyclerView teams = (RecyclerView) popup.findViewById(R.id.recyclerViewTeamSelection);
        // Waits for the Lions row, since the team list arrives with the backend's reply.
        TestSupport.waitFor(() -> row(teams, "Lions") != null);
        // Tapping the logo ticks the team.
        row(teams, "Lions").findViewById(R.id.thumbnail).performClick();
        ((EditText) popup.findViewById(R.id.keywordET)).setText("li");
        // Waits until the filter by "li" leaves only the Lions row in the adapter.
        TestSupport.waitFor(() -> teams.getAdapter().getItemCount() == 1 && row(teams, "Lions") != null);
        ImageView logo = (ImageView) row(teams, "Lions").findViewById(R.id.thumbnail);
        // The rebound row must still show the tick drawable, so the choice outlives filtering.
        assertEquals(R.drawable.success, shadowOf(logo.getDrawable()).getCreatedFromResId());
    }

    @Test
    public void roundAndGroupOfAScheduledMatchChange() {
        // A 2032 match posted straight to the backend in League, Group A.
        schedule("2032-03-05");
        TournamentDetailsActivity hub = TournamentTest.openHub("11").get();
        // Round and group are changed from the hub's group tab.
        select(hub, R.id.tournamentGroup);
        RecyclerView schedule = listWith(hub, R.id.recyclerViewSchedule, ", 2032");
        tap(schedule, ", 2032");
        Spinner round = (Spinner) ShadowDialog.getLatestDialog().findViewById(R.id.roundSpinner);
        // The dialog opens with the stored round already selected.
        assertEquals("League", round.getSelectedItem());
        // Entry 3 of the round spinner and entry 2 of the group spinner are what the toast reports
        // as Final and Group C.
        round.setSelection(3);
        ((Spinner) ShadowDialog.getLatestDialog().findViewById(R.id.groupSpinner)).setSelection(2);
        // confirm presses the dialog's button, from TournamentTest.
        TournamentTest.confirm();
        TestSupport.waitForToast("Lions vs Falcons is now in Final, Group C");
        // The row is refreshed after the reply, so its new ending is awaited.
        TestSupport.waitFor(() -> text(row(schedule, ", 2032")).endsWith("Falcons\nRound: Final\nGroup: Group C\n"));
    }

    @Test
    public void scheduledMatchStartsWithBothSquadsOnce() {
        // A 2033 match, used by this test alone.
        schedule("2033-01-20");
        StartTournamentMatchActivity start = openStart("11", "2033");
        // The match and ball type come in set from the tournament, not chosen here.
        assertEquals("Overarm", ((Spinner) start.findViewById(R.id.matchType)).getSelectedItem());
        assertEquals("Leather", ((Spinner) start.findViewById(R.id.ballType)).getSelectedItem());
        // One captain and one keeper is picked for each side, through MakeTeamActivity.
        pickSquad(start, R.id.chooseTeamABtn, "Arjun Mehta", "Ravi Kumar");
        pickSquad(start, R.id.chooseTeamBBtn, "Suresh Pillai", "Imran Khan");
        ((EditText) start.findViewById(R.id.noofOvers)).setText("2");
        // Two overs are entered so that submit has every field it checks.
        start.findViewById(R.id.submitStMatchBtn).performClick();
        TestSupport.waitForToast("Match created: Lions vs Falcons");
        // Creating the match starts the toss screen.
        Intent toss = started(start, TossCoinActivity.class);
        // The tournament id 3 posted by schedule travels on to the toss.
        assertEquals("3", toss.getStringExtra("tournamentID"));
        // The new match id is both on the toss Intent and stored in preferences under MATCH_ID.
        assertEquals(toss.getStringExtra("matchId"), TestSupport.prefs().getString(Constants.MATCH_ID, ""));

        // Opening the same scheduled match again must find its details already added.
        StartTournamentMatchActivity again = Robolectric.buildActivity(StartTournamentMatchActivity.class, start.getIntent()).setup().get();
        TestSupport.waitFor(() -> TournamentTest.message().startsWith("This match details are already added."));
        // The already-added notice hides submit, so the match cannot be created twice.
        assertFalse(again.findViewById(R.id.submitStMatchBtn).isShown());
    }

    /** From the home screen, as the user: the hub's schedule, then the match of the year, ready to start. */
    static StartTournamentMatchActivity openStart(String userId, String year) {
        // The hub is opened as the given user.
        TournamentDetailsActivity hub = TournamentTest.openHub(userId).get();
        select(hub, R.id.tournamentMatches);
        // The row is found by the year, so each test's own match is picked.
        RecyclerView schedule = listWith(hub, R.id.recyclerViewSchedule, ", " + year);
        tap(schedule, ", " + year);
        // Tapping the row starts the start screen, which open builds from the started Intent.
        StartTournamentMatchActivity start = open(hub, StartTournamentMatchActivity.class);
        final EditText ground = (EditText) start.findViewById(R.id.AddMatch);
        // The ground filling in shows the match details have loaded from the backend.
        TestSupport.waitFor(() -> ground.getText().toString().equals("Cubbon Park Ground"));
        return start;
    }

    /** Picks Lions and then Falcons in the team popup, and 14 February of the year in the date picker. */
    static void chooseLionsAndFalcons(ScheduleMatchActivity activity, int year) {
        // The button opens the team popup.
        activity.findViewById(R.id.chooseTeamBtn).performClick();
        final RecyclerView teams = (RecyclerView) shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow()
                .getContentView().findViewById(R.id.recyclerViewTeamSelection);
        // Waiting for Falcons means the list has loaded before either team is tapped.
        TestSupport.waitFor(() -> row(teams, "Falcons") != null);
        // Lions is tapped first, then Falcons, which the toast and row show as team A and team B.
        tap(teams, "Lions");
        tap(teams, "Falcons");
        activity.findViewById(R.id.startDate).performClick();
        DatePickerDialog date = (DatePickerDialog) ShadowDialog.getLatestDialog();
        // DatePicker months count from zero, so 1 is February.
        date.updateDate(year, 1, 14);
        date.getButton(DatePickerDialog.BUTTON_POSITIVE).performClick();
        // Runs pending main-thread work, so the date listener has filled the field before the
        // caller reads it.
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Schedule Match, opened from the hub's matches tab. */
    private static ScheduleMatchActivity openScheduleMatch(ActivityController<TournamentDetailsActivity> hub) {
        // The schedule button sits on the matches tab, which is selected first.
        select(hub.get(), R.id.tournamentMatches);
        hub.get().findViewById(R.id.scheduleMatchBtn).performClick();
        // open builds the screen the button started.
        return open(hub.get(), ScheduleMatchActivity.class);
    }

    /** Schedules Lions vs Falcons in the Winter Leather Trophy on the date, as its organiser. */
    static void schedule(String date) {
        // Posts the schedule directly as user 11 for tournament 3, always in League, Group A,
        // which the round test then changes.
        Backend.ensureStarted();
        TestSupport.post("AddTournamentMatchSchedule", "id", "11", "tournament_id", "3", "team_id_a", "1",
                "team_id_b", "5", "start_date", date, "match_round", "League", "match_group", "Group A");
    }

    /** Picks a team's whole squad with its captain and keeper in MakeTeamActivity and hands it back. */
    private static void pickSquad(StartTournamentMatchActivity start, int button, String captain, String keeper) {
        // The button starts MakeTeamActivity for a result; its Intent is taken from the shadow and
        // built by hand.
        start.findViewById(button).performClick();
        ShadowActivity.IntentForResult pick = shadowOf(start).getNextStartedActivityForResult();
        MakeTeamActivity squad = Robolectric.buildActivity(MakeTeamActivity.class, pick.intent).setup().get();
        // Waits until the squad list shows the captain.
        RecyclerView players = listWith(squad, R.id.recyclerViewMyTeamPlayer, captain);
        RadioGroup all = (RadioGroup) squad.findViewById(R.id.radioGroupSelect);
        // The first radio button selects the whole squad.
        all.check(all.getChildAt(0).getId());
        // The captain and keeper are marked from their rows' own buttons.
        row(players, captain).findViewById(R.id.captainBtnLL).performClick();
        row(players, keeper).findViewById(R.id.keeperBtnLL).performClick();
        squad.findViewById(R.id.doneBtn).performClick();
        // Other than 11 players, a notice asks first.
        if (!squad.isFinishing()) ShadowDialog.getLatestDialog().findViewById(R.id.okButton).performClick();
        assertTrue(squad.isFinishing());
        // The squad's result is passed back to the start screen by hand, since no real activity
        // stack returns it.
        shadowOf(start).receiveResult(pick.intent, shadowOf(squad).getResultCode(), shadowOf(squad).getResultIntent());
    }
}
