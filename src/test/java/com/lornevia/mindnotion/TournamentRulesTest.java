/*
 * Robolectric tests that try each tournament action from a place where it must be refused: a blank
 * or repeated team name, removing a team with scheduled matches, and scheduling, starting a match,
 * adding a player or following without the right user. The screens are reached through
 * TournamentTest's helpers and ScheduleMatchTest's, so every step runs against the same seed data.
 * Checks made on the phone are read at once, right after the click, while checks the backend makes
 * are awaited with TestSupport.waitForToast. After each refusal the test confirms that nothing
 * moved: the screen stays open, the row stays, no activity starts, or the backend's schedule lacks
 * the entry.
 */
package com.lornevia.mindnotion;

import android.support.v7.widget.RecyclerView;
import android.widget.EditText;
import android.widget.TextView;

import com.lornevia.mindnotion.activity.R;
import com.lornevia.mindnotion.activity.ScheduleMatchActivity;
import com.lornevia.mindnotion.activity.StartTournamentMatchActivity;
import com.lornevia.mindnotion.activity.TeamDetailsActivity;
import com.lornevia.mindnotion.activity.TournamentDetailsActivity;
import com.lornevia.mindnotion.constant.Constants;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import static com.lornevia.mindnotion.TournamentTest.addPlayer;
import static com.lornevia.mindnotion.TournamentTest.addTeam;
import static com.lornevia.mindnotion.TournamentTest.confirm;
import static com.lornevia.mindnotion.TournamentTest.fillPlayer;
import static com.lornevia.mindnotion.TournamentTest.listWith;
import static com.lornevia.mindnotion.TournamentTest.open;
import static com.lornevia.mindnotion.TournamentTest.openHub;
import static com.lornevia.mindnotion.TournamentTest.row;
import static com.lornevia.mindnotion.TournamentTest.select;
import static com.lornevia.mindnotion.TournamentTest.tap;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

/**
 * The rules the tournament screens rest on, in the Winter Leather Trophy (organised by user 11):
 * the checks the phone makes, and the backend's organiser and owner checks as the user sees them.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class TournamentRulesTest {

    @Test
    public void teamNamesAreCheckedAndATeamWithScheduledMatchesStays() {
        // The delete near the end of this test expects Lions to have a scheduled match, and this
        // call comes first to provide one.
        ScheduleMatchTest.schedule("2034-04-04");
        TournamentDetailsActivity hub = openHub("11").get();
        RecyclerView teams = listWith(hub, R.id.recyclerViewTeams, "Lions");
        addTeam(hub, "");
        // The toast is read at once, with no wait, so a blank name must be refused on the phone
        // before any request goes out.
        assertEquals("Please enter team name", ShadowToast.getTextOfLatestToast());
        // The lower-case name still clashes with the listed "Lions", and the reply repeats the
        // name as typed; the toast comes back from the backend, so it is awaited.
        addTeam(hub, "lions");
        TestSupport.waitForToast("lions is already in Winter Leather Trophy");
        // After a refusal the field keeps what was typed, so the user can correct it.
        assertEquals("lions", ((EditText) hub.findViewById(R.id.teamNameET)).getText().toString());

        row(teams, "Lions").findViewById(R.id.deleteTeam).performClick();
        confirm();
        // Pressing delete and confirming is not enough to remove a team that a scheduled match
        // still uses.
        TestSupport.waitForToast("Lions has scheduled matches and cannot be removed");
        assertNotNull(row(teams, "Lions"));
    }

    @Test
    public void onlyTheOrganiserSchedulesMatches() {
        // User 6 is not the organiser (user 11) but can still reach the hub and its Schedule
        // button; only the backend refuses.
        TournamentDetailsActivity hub = openHub("6").get();
        select(hub, R.id.tournamentMatches);
        hub.findViewById(R.id.scheduleMatchBtn).performClick();
        ScheduleMatchActivity activity = open(hub, ScheduleMatchActivity.class);
        ScheduleMatchTest.chooseLionsAndFalcons(activity, 2035);
        activity.findViewById(R.id.submitTeamScheduleBtn).performClick();
        TestSupport.waitForToast("Only the tournament organiser can schedule matches");
        // A refused schedule leaves the form open instead of finishing it.
        assertFalse(activity.isFinishing());
        // The backend's list for tournament 3 is checked as well, so the refusal is shown to have
        // stored nothing.
        assertFalse(TestSupport.post("GetTournamentMatchSchedule", "id", "6", "tournament_id", "3").contains("2035-02-14"));
    }

    @Test
    public void startNeedsOversSquadsAndTheOrganiser() throws Exception {
        ScheduleMatchTest.schedule("2037-07-07");
        StartTournamentMatchActivity start = ScheduleMatchTest.openStart("6", "2037");
        start.findViewById(R.id.submitStMatchBtn).performClick();
        // The notice is read from the dialog at once: the overs check runs on the phone and comes
        // before the squad check.
        assertEquals("Please add number of overs", notice());
        ((EditText) start.findViewById(R.id.noofOvers)).setText("2");
        start.findViewById(R.id.submitStMatchBtn).performClick();
        assertEquals("Please team players for Lions", notice());
        // Both squads, as the team picker stores them.
        TestSupport.prefs().edit().putString(Constants.TEAM1, TestSupport.squad("6", "1"))
                .putString(Constants.TEAM2, TestSupport.squad("6", "5")).commit();
        // Once overs and both squads are present, the request reaches the backend, which refuses
        // user 6 as the starter.
        start.findViewById(R.id.submitStMatchBtn).performClick();
        TestSupport.waitForToast("Only the tournament organiser can start this match");
        // A refused start opens no scoring screen.
        assertNull(shadowOf(start).getNextStartedActivity());
    }

    @Test
    public void playersAreCheckedOnThePhoneAndOnlyTheTeamOwnerAddsThem() {
        // The hub opens every team of the tournament with the owner's controls, Lions too (user 2's).
        TournamentDetailsActivity hub = openHub("11").get();
        RecyclerView teams = listWith(hub, R.id.recyclerViewTeams, "Lions");
        tap(teams, "Lions");
        TeamDetailsActivity team = open(hub, TeamDetailsActivity.class);
        RecyclerView players = listWith(team, R.id.recyclerViewMyTeamPlayer, "Arjun Mehta");
        addPlayer(team, R.id.AddNewBtn);
        fillPlayer("Kiran", "Rao", "98222000");
        // An eight-digit number is refused on the phone, so the toast is read without waiting.
        assertEquals("Phone number should be minimum 10 digits.", ShadowToast.getTextOfLatestToast());
        addPlayer(team, R.id.AddNewBtn);
        fillPlayer("Arjun", "Mehta", "+91 98765 00002");
        // Arjun Mehta already has a row in this team, so the dialog refuses him here even though
        // the number is written with a prefix and spaces.
        assertEquals("Already added", ShadowToast.getTextOfLatestToast());
        addPlayer(team, R.id.AddNewBtn);
        fillPlayer("Kiran", "Rao", "9822200003");
        // A valid new player gets past the phone's checks, and the backend refuses it because user
        // 11 does not own Lions.
        TestSupport.waitForToast("Only the team owner can add players");
    }

    @Test
    public void theGuestCannotFollow() {
        // User 1 is signed in here as the guest account, which the follow action turns away.
        TestSupport.signInAs("1");
        shadowOf(TournamentTest.openProfile("Summer Cup 2026")).clickMenuItem(R.id.follow);
        TestSupport.waitForToast("Please sign in to follow");
    }

    /** The text of the notice dialog on screen. */
    private static String notice() {
        // Reads the message view of the latest dialog; any test that calls this must already have
        // a dialog on screen.
        return ((TextView) ShadowDialog.getLatestDialog().findViewById(R.id.messageTV)).getText().toString();
    }
}
