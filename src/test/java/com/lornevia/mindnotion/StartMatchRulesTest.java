/*
 * Checks the refusals around a friendly match by driving the screens under Robolectric, borrowing
 * StartMatchTest's helpers to sign in, open screens, tap rows and confirm phone digits. Teams come
 * back to the match screen either through the real screens or through choose, which hands the
 * match screen a result built here with a team's name and id. bothTeams also commits both squads
 * to preferences before those results arrive. Each check reads a refusal from a toast or from the
 * app's message dialog, then asserts that no next screen was started and nothing was stored.
 */
package com.lornevia.mindnotion;

import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.lornevia.mindnotion.activity.ChooseTeamActivity;
import com.lornevia.mindnotion.activity.R;
import com.lornevia.mindnotion.activity.SelectMyTeamActivity;
import com.lornevia.mindnotion.activity.SignInActivity;
import com.lornevia.mindnotion.activity.StartMatchActivity;
import com.lornevia.mindnotion.constant.Constants;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import backend.Backend;

import static com.lornevia.mindnotion.StartMatchTest.confirmDigits;
import static com.lornevia.mindnotion.StartMatchTest.message;
import static com.lornevia.mindnotion.StartMatchTest.popupList;
import static com.lornevia.mindnotion.StartMatchTest.row;
import static com.lornevia.mindnotion.StartMatchTest.startMatchAs;
import static com.lornevia.mindnotion.StartMatchTest.tap;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The rules a friendly match rests on: the opponent's search, the checks before and after Submit, and the guest. */
@RunWith(RobolectricTestRunner.class)
public class StartMatchRulesTest {

    @Test
    public void theOpponentNeedsANameAndTheRightDigits() {
        Backend.ensureStarted();
        TestSupport.signInAs("3");
        // The search screen is built without an intent, as nothing here needs the match screen.
        ChooseTeamActivity choose = Robolectric.buildActivity(ChooseTeamActivity.class).setup().get();
        choose.findViewById(R.id.searchTeam).performClick();
        // An empty keyword is refused at once, so the toast is read without waiting.
        assertEquals("Please enter team name", ShadowToast.getTextOfLatestToast());

        RecyclerView found = search(choose, "Eagles");
        tap(found, 0);
        RecyclerView players = popupList();
        TestSupport.waitFor(() -> players.getAdapter().getItemCount() > 0);
        tap(players, 0);
        // These digits do not match the team's first player, so the team is not taken.
        confirmDigits("999");
        assertEquals("No match found", ShadowToast.getTextOfLatestToast());
        // The application's queue is checked, as it holds screens started by any activity, not
        // just the search screen.
        assertNull(shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity());
        // Looking at a team's players must leave the search working.
        search(choose, "Tigers");
        // A search that finds nothing leaves no team to tap.
        ((EditText) choose.findViewById(R.id.keywordET)).setText("Zebras");
        choose.findViewById(R.id.searchTeam).performClick();
        TestSupport.waitForToast("No result found.");
        // The Tigers row shown before must go away; a row still at position 0 would leave old
        // results tappable.
        TestSupport.waitFor(() -> found.findViewHolderForAdapterPosition(0) == null);
    }

    @Test
    public void submitWantsTwoTeamsThatDifferAndOvers() {
        StartMatchActivity start = startMatchAs("3");
        start.findViewById(R.id.chooseTeamABtn).performClick();
        SelectMyTeamActivity mine = StartMatchTest.open(SelectMyTeamActivity.class);
        // Backing out returns no team, so the title keeps its default text and Submit has no teams
        // to check.
        mine.onBackPressed();
        StartMatchTest.giveBack(mine, start);
        assertEquals("Team A", ((TextView) start.findViewById(R.id.teamATitle)).getText().toString());
        submit(start, "Please select teams");

        // Both teams come back with id "2", so Submit refuses them as one team; changing team B to
        // "3" leaves only the missing overs.
        choose(start, R.id.chooseTeamABtn, 1, "Tigers", "2");
        choose(start, R.id.chooseTeamBBtn, 2, "Tigers", "2");
        submit(start, "Match cannot be played between same team");
        choose(start, R.id.chooseTeamBBtn, 2, "Eagles", "3");
        submit(start, "Please add number of overs");
    }

    @Test
    public void aPlayerInBothSquadsIsWarned() throws Exception {
        bothTeams("1", "Lions", "2", "Tigers");
        assertTrue(ShadowToast.showedToast("Ravi Kumar is present in both team"));
    }

    @Test
    public void aMatchTheBackendRefusesOpensNoToss() throws Exception {
        StartMatchActivity start = bothTeams("2", "Tigers", "3", "Eagles");
        ((EditText) start.findViewById(R.id.noofOvers)).setText("0");
        ((EditText) start.findViewById(R.id.AddMatch)).setText("Azad Maidan");
        start.findViewById(R.id.submitStMatchBtn).performClick();
        // Zero overs passes the screen's own checks and is refused by the backend, whose message
        // shows as a toast.
        TestSupport.waitForToast("Please enter the number of overs (1 to 50)");
        assertNull(shadowOf(start).getNextStartedActivity());
        // An empty match id means nothing from the refused request was stored.
        assertEquals("", TestSupport.prefs().getString(Constants.MATCH_ID, ""));
    }

    @Test
    public void aGuestIsAskedToSignIn() {
        StartMatchActivity start = startMatchAs("1");
        // User "1" is the guest, so Submit is hidden and a dialog offers sign-in instead.
        assertEquals(View.GONE, start.findViewById(R.id.submitStMatchBtn).getVisibility());
        ShadowDialog.getLatestDialog().findViewById(R.id.loginBtn).performClick();
        Intent signIn = StartMatchTest.next(SignInActivity.class);
        // NEW_TASK together with CLEAR_TASK makes sign-in the only screen left, and the match
        // screen finishes.
        assertEquals(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK, signIn.getFlags());
        assertTrue(start.isFinishing());
    }

    private static RecyclerView search(ChooseTeamActivity choose, String name) {
        ((EditText) choose.findViewById(R.id.keywordET)).setText(name);
        choose.findViewById(R.id.searchTeam).performClick();
        RecyclerView found = (RecyclerView) choose.findViewById(R.id.recyclerViewSearchTeam);
        // Waits for row 0 to show the searched name, not just for any row, so results of an
        // earlier search cannot end the wait.
        TestSupport.waitFor(() -> ((TextView) row(found, 0).findViewById(R.id.teamTitle)).getText().toString().equals(name));
        return found;
    }

    /** A team coming back to the match screen, as the screens it opens return it. */
    private static void choose(StartMatchActivity start, int button, int code, String name, String id) {
        start.findViewById(button).performClick();
        // The queued intent is the one the button started; handing it back lets Robolectric match
        // the result to the match screen's request.
        Intent asked = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        // Result code 1 goes with team A's button and 2 with team B's, as the calls pair them; the
        // empty logo completes the extras a team result carries.
        shadowOf(start).receiveResult(asked, code, new Intent().putExtra("teamName", name).putExtra("teamID", id).putExtra("teamLogo", ""));
    }

    /** The match screen with both teams back and their squads stored with all of their players. */
    private static StartMatchActivity bothTeams(String idA, String nameA, String idB, String nameB) throws Exception {
        StartMatchActivity start = startMatchAs("3");
        // commit writes both squads before either team comes back, so they are in place when the
        // match screen handles the results.
        TestSupport.prefs().edit().putString(Constants.TEAM1, TestSupport.squad("3", idA))
                .putString(Constants.TEAM2, TestSupport.squad("3", idB)).commit();
        choose(start, R.id.chooseTeamABtn, 1, nameA, idA);
        choose(start, R.id.chooseTeamBBtn, 2, nameB, idB);
        return start;
    }

    private static void submit(StartMatchActivity start, String refusal) {
        start.findViewById(R.id.submitStMatchBtn).performClick();
        // These refusals come in the one-button message dialog rather than a toast.
        assertEquals(refusal, message());
    }
}
