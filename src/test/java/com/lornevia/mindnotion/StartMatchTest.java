/*
 * Walks the friendly-match flow screen by screen under Robolectric, against the test backend that
 * startMatchAs starts before signing a user in. Buttons in the app only queue intents: next takes
 * the newest from the application's queue and checks its target, open builds that screen from the
 * same intent, and giveBack returns a finished screen's result to its starter, so calls must
 * follow the order the app opens screens. row and tap wait for a list to lay out a row before
 * touching it. Other test classes reuse these helpers, and tests share the backend's data, which
 * playersAreAddedByHandAndBySearch puts back after changing it.
 */
package com.lornevia.mindnotion;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.os.Looper;
import android.os.SystemClock;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.RecyclerView;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.RadioGroup;
import android.widget.Spinner;
import android.widget.TextView;

import com.lornevia.mindnotion.activity.ChooseTeamActivity;
import com.lornevia.mindnotion.activity.HomeActivity;
import com.lornevia.mindnotion.activity.LatestTeamDetailsActivity;
import com.lornevia.mindnotion.activity.MakeTeamActivity;
import com.lornevia.mindnotion.activity.R;
import com.lornevia.mindnotion.activity.SearchAndAddPlayerActivity;
import com.lornevia.mindnotion.activity.SelectMyTeamActivity;
import com.lornevia.mindnotion.activity.StartMatchActivity;
import com.lornevia.mindnotion.activity.TossCoinActivity;
import com.lornevia.mindnotion.constant.Constants;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import backend.Backend;

import java.util.ArrayList;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * A friendly match started from the home menu: my team's squad (new, or the one of its last match),
 * players added while picking, the opponent found by search, and the match created up to the
 * toss. The screen with both teams chosen goes to target/screenshots/start_match.png.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class StartMatchTest {

    @Test
    public void myTeamTakesANewSquad() throws Exception {
        StartMatchActivity start = startMatchAs("2");
        SelectMyTeamActivity mine = chooseMyTeam(start);
        // The tapped team opens a dialog choosing between a new squad and the team's latest one.
        ShadowDialog.getLatestDialog().findViewById(R.id.newTeamBtn).performClick();
        MakeTeamActivity make = open(MakeTeamActivity.class);
        RecyclerView players = (RecyclerView) make.findViewById(R.id.recyclerViewMyTeamPlayer);
        // At least eleven players must be loaded for a full squad to be picked.
        TestSupport.waitFor(() -> players.getAdapter().getItemCount() >= 11);
        make.findViewById(R.id.doneBtn).performClick();
        // Done without a captain is refused in the message dialog.
        assertEquals("Please select team captain", message());
        // The list ends clear of the "+" button: a finger on the last player's WK marks him keeper.
        ((RadioGroup) make.findViewById(R.id.radioGroupSelect)).getChildAt(0).performClick();
        int last = players.getAdapter().getItemCount() - 1;
        players.scrollToPosition(last);
        // The row must be laid out after the scroll before its keeper button can be located.
        View keeper = row(players, last).findViewById(R.id.keeperBtnLL);
        int[] at = new int[2];
        keeper.getLocationInWindow(at);
        long now = SystemClock.uptimeMillis();
        // The touch goes to the window's decor view at the button's centre in window coordinates,
        // not to the row, so whatever is drawn on top at that point receives it; a covering button
        // would keep the keeper unmarked.
        for (int action : new int[]{MotionEvent.ACTION_DOWN, MotionEvent.ACTION_UP}) {
            make.getWindow().getDecorView().dispatchTouchEvent(MotionEvent.obtain(now, now, action,
                    at[0] + keeper.getWidth() / 2f, at[1] + keeper.getHeight() / 2f, 0));
        }
        // A marked keeper shows as a suffix on the player's name.
        assertTrue(((TextView) row(players, last).findViewById(R.id.playerName)).getText().toString().endsWith(" - Keeper"));
        // Scrolling back lays out rows 0 and 1 again, which pickSquad sets as captain and keeper.
        players.scrollToPosition(0);
        pickSquad(make, mine);
        giveBack(mine, start);
        assertEquals("Lions", ((TextView) start.findViewById(R.id.teamATitle)).getText().toString());
        // The squad is stored as JSON under TEAM1, its players in the team_details array.
        JSONArray squad = new JSONObject(TestSupport.prefs().getString(Constants.TEAM1, "")).getJSONArray("team_details");
        // pickSquad leaves eleven players, row 0 as captain and row 1 as keeper, and the stored
        // entries keep that order.
        assertEquals(11, squad.length());
        assertEquals("1", squad.getJSONObject(0).getString("is_captain"));
        assertEquals("1", squad.getJSONObject(1).getString("is_keeper"));
    }

    @Test
    public void latestTeamIsTheSquadOfTheTeamsLastMatchWithItsRoles() throws Exception {
        // The Lions' last match: all their players but Tarun Bose, Arjun Mehta captain, Ravi Kumar
        // vice-captain, Sanjay Patel keeper.
        JSONObject lions = new JSONObject(TestSupport.squad("2", "1"));
        JSONArray played = lions.getJSONArray("team_details");
        // Dropping the last entry leaves one player out of that match.
        played.remove(played.length() - 1);
        played.getJSONObject(0).put("is_keeper", "0");
        played.getJSONObject(1).put("is_vicecaptain", "1");
        played.getJSONObject(2).put("is_keeper", "1");
        // The match is created through the backend with these squads, making them the ones the
        // latest-team screen reads.
        TestSupport.createMatchOfSquads("2", lions.toString(), TestSupport.squad("2", "2"), "5", "0", "0", "2099-12-31 23:59:59");

        StartMatchActivity start = startMatchAs("2");
        SelectMyTeamActivity mine = chooseMyTeam(start);
        ShadowDialog.getLatestDialog().findViewById(R.id.latestTeamBtn).performClick();
        LatestTeamDetailsActivity latest = open(LatestTeamDetailsActivity.class);
        RecyclerView last = (RecyclerView) latest.findViewById(R.id.recyclerViewMyTeamPlayer);
        TestSupport.waitFor(() -> last.getAdapter().getItemCount() > 0);
        // The latest-team list holds exactly the players of that match, one fewer than the full
        // squad.
        assertEquals(played.length(), last.getAdapter().getItemCount());
        assertEquals("Arjun Mehta - Captain", ((TextView) row(last, 0).findViewById(R.id.playerName)).getText().toString());
        latest.findViewById(R.id.doneBtn).performClick();
        // Results go back in reverse order of opening: the latest-team screen to the team list,
        // then the list to the match screen.
        giveBack(latest, mine);
        giveBack(mine, start);
        // Every player of that squad is picked again, in his role.
        JSONArray squad = new JSONObject(TestSupport.prefs().getString(Constants.TEAM1, "")).getJSONArray("team_details");
        assertEquals(played.length(), squad.length());
        // Entries are compared by index, so both the players and their order must match.
        for (int i = 0; i < played.length(); i++) {
            for (String key : new String[]{"player_id", "is_captain", "is_vicecaptain", "is_keeper"}) {
                assertEquals(played.getJSONObject(i).getString(key), squad.getJSONObject(i).getString(key));
            }
        }
    }

    @Test
    public void playersAreAddedByHandAndBySearch() throws Exception {
        // The scoring tests count on the Sharks' own players: the two added here go again after.
        List<String> sharks = players("4");
        // The finally block removes the added players even when an assertion fails, so later tests
        // see the team unchanged.
        try {
            addPlayersToSharks();
        } finally {
            for (String id : players("4")) {
                // Only ids missing from the snapshot are deleted, so the team's own players stay
                // whatever the test added.
                if (!sharks.contains(id)) {
                    TestSupport.post("DeletePlayerFromTeamById", "player_id", id, "team_id", "4", "id", "5");
                }
            }
        }
    }

    private static List<String> players(String teamId) throws Exception {
        // The backend answers with a JSON array of players, each identified by its
        // user_profile_id.
        JSONArray team = new JSONArray(TestSupport.post("GetTeamPlayerById", "team_id", teamId, "id", "5"));
        List<String> ids = new ArrayList<>();
        for (int i = 0; i < team.length(); i++) {
            ids.add(team.getJSONObject(i).getString("user_profile_id"));
        }
        return ids;
    }

    private void addPlayersToSharks() {
        // User "5" picks its first team, which the toasts below name as the Sharks.
        StartMatchActivity start = startMatchAs("5");
        chooseMyTeam(start);
        ShadowDialog.getLatestDialog().findViewById(R.id.newTeamBtn).performClick();
        MakeTeamActivity make = open(MakeTeamActivity.class);
        // The count before any addition, checked again after each of the two additions.
        int before = loaded(make);
        make.findViewById(R.id.addPlayerFAB).performClick();
        // The "+" offers adding by hand or by search; this button opens the form for a new player.
        ShadowDialog.getLatestDialog().findViewById(R.id.AddNewBtn).performClick();
        AlertDialog form = (AlertDialog) ShadowDialog.getLatestDialog();
        ((EditText) form.findViewById(R.id.playerFirstName)).setText("Kiran");
        ((EditText) form.findViewById(R.id.playerLastName)).setText("Rao");
        ((EditText) form.findViewById(R.id.playerPhoneNumber)).setText("98777 00001");
        // The positive button submits the form.
        form.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        TestSupport.waitForToast("Kiran Rao added to Sharks");
        // The screen starts itself again to show the new player.
        ActivityController<MakeTeamActivity> again = Robolectric.buildActivity(MakeTeamActivity.class, next(MakeTeamActivity.class)).setup();
        assertEquals(before + 1, loaded(again.get()));

        SearchAndAddPlayerActivity search = searchPlayers(again.get(), "Sanjay");
        RecyclerView found = (RecyclerView) search.findViewById(R.id.recyclerViewPlayer);
        tap(found, 0);
        // Wrong digits give a toast and keep the search screen open for another try.
        confirmDigits("005");
        assertEquals("No match found", ShadowToast.getTextOfLatestToast());
        assertFalse(search.isFinishing());
        tap(found, 0);
        // The right digits add the player and close the search screen.
        confirmDigits("004");
        TestSupport.waitForToast("Sanjay Patel added to Sharks");
        assertTrue(search.isFinishing());
        // Pausing and resuming the squad screen, as coming back from the search would, makes it
        // show the second added player.
        again.pause().resume();
        TestSupport.waitFor(() -> ((RecyclerView) again.get().findViewById(R.id.recyclerViewMyTeamPlayer)).getAdapter().getItemCount() == before + 2);
    }

    @Test
    public void aNewTeamWithoutPlayersListsTheOneAddedBySearch() {
        StartMatchActivity start = startMatchAs("11");
        // A new team without players is made for user "11" through the backend, so the squad
        // screen has nothing to list.
        TestSupport.post("AddTeamToTournament", "id", "11", "tournament_id", "3", "team_name", "Rain Riders");
        start.findViewById(R.id.chooseTeamABtn).performClick();
        SelectMyTeamActivity mine = open(SelectMyTeamActivity.class);
        // TournamentTest's helpers find the row by its name, as the new team's position is
        // unknown.
        TournamentTest.tap(TournamentTest.listWith(mine, R.id.recyclerViewSelectTeam, "Rain Riders"), "Rain Riders");
        ShadowDialog.getLatestDialog().findViewById(R.id.newTeamBtn).performClick();
        // The controller is kept so the screen can be paused and resumed after the search.
        ActivityController<MakeTeamActivity> make = Robolectric.buildActivity(MakeTeamActivity.class, next(MakeTeamActivity.class)).setup();
        View none = make.get().findViewById(R.id.nodatafoundRL);
        // loaded cannot be used here, since it waits for a count above zero; the empty notice is
        // waited for instead.
        TestSupport.waitFor(none::isShown);
        tap((RecyclerView) searchPlayers(make.get(), "Tarun").findViewById(R.id.recyclerViewPlayer), 0);
        confirmDigits("013");
        TestSupport.waitForToast("Tarun Bose added to Rain Riders");
        // Back on the squad screen, the player is listed in place of the empty notice.
        make.pause().resume();
        RecyclerView players = (RecyclerView) make.get().findViewById(R.id.recyclerViewMyTeamPlayer);
        // After the resume the list holds just the one player, and the notice is hidden.
        TestSupport.waitFor(() -> players.getAdapter().getItemCount() == 1);
        assertTrue(players.isShown());
        assertFalse(none.isShown());
    }

    @Test
    public void friendlyMatchFromTheHomeMenuToTheToss() throws Exception {
        // User "3" plays as the Tigers, as the title check below shows.
        StartMatchActivity start = startMatchAs("3");
        SelectMyTeamActivity mine = chooseMyTeam(start);
        ShadowDialog.getLatestDialog().findViewById(R.id.newTeamBtn).performClick();
        pickSquad(open(MakeTeamActivity.class), mine);
        giveBack(mine, start);

        // The opponent: Eagles, confirmed by the last digits of Sanjay Patel's phone.
        start.findViewById(R.id.chooseTeamBBtn).performClick();
        ChooseTeamActivity choose = open(ChooseTeamActivity.class);
        ((EditText) choose.findViewById(R.id.keywordET)).setText("Eagles");
        choose.findViewById(R.id.searchTeam).performClick();
        RecyclerView found = (RecyclerView) choose.findViewById(R.id.recyclerViewSearchTeam);
        TestSupport.waitFor(() -> found.getAdapter().getItemCount() > 0);
        tap(found, 0);
        // The tapped team opens a popup listing its players.
        RecyclerView players = popupList();
        TestSupport.waitFor(() -> players.getAdapter().getItemCount() > 0);
        tap(players, 0);
        // Correct digits for the team's first player open that team's squad screen, started from
        // the search screen, so its result goes back there before the search screen returns to the
        // match screen.
        confirmDigits("004");
        pickSquad(open(MakeTeamActivity.class), choose);
        giveBack(choose, start);
        JSONObject teamB = new JSONObject(TestSupport.prefs().getString(Constants.TEAM2, ""));
        assertEquals("3", teamB.getString("team_id"));
        // pickSquad leaves at most eleven players, fewer when the team has fewer.
        assertEquals(Math.min(11, players.getAdapter().getItemCount()), teamB.getJSONArray("team_details").length());

        ((EditText) start.findViewById(R.id.noofOvers)).setText("5");
        ((EditText) start.findViewById(R.id.AddMatch)).setText("Oval Maidan");
        ((Spinner) start.findViewById(R.id.matchType)).setSelection(1);
        ((Spinner) start.findViewById(R.id.ballType)).setSelection(1);
        ((EditText) start.findViewById(R.id.datePickerEditText)).setText("20/12/2026");
        ((EditText) start.findViewById(R.id.timePickerEditText)).setText("18:30");
        assertEquals("Tigers", ((TextView) start.findViewById(R.id.teamATitle)).getText().toString());
        assertEquals("Eagles", ((TextView) start.findViewById(R.id.teamBTitle)).getText().toString());
        // Runs pending main-thread work so the typed values and layout are drawn into the
        // screenshot.
        shadowOf(Looper.getMainLooper()).idle();
        TestSupport.screenshot(start, "start_match");

        start.findViewById(R.id.submitStMatchBtn).performClick();
        // Submit creates the match on the backend, and the toast names both teams.
        TestSupport.waitForToast("Match created: Tigers vs Eagles");
        TossCoinActivity toss = open(TossCoinActivity.class);
        // The toss screen gets the match id in its intent, and it must equal the one stored in
        // preferences.
        String matchId = toss.getIntent().getStringExtra("matchId");
        assertEquals(TestSupport.prefs().getString(Constants.MATCH_ID, ""), matchId);
        // Only this test plays at the Oval Maidan.
        JSONObject match = new JSONArray(TestSupport.post("GetMyMatchesByKeyword", "id", "3", "keyword", "Oval Maidan")).getJSONObject(0);
        assertEquals(matchId, match.getString("match_id"));
        assertEquals("Tigers", match.getString("teamA"));
        assertEquals("Eagles", match.getString("teamB"));
        assertEquals("5", match.getString("matchOvers"));
        // The date typed as day/month/year is stored as year-month-day.
        assertEquals("2026-12-20", match.getString("start_date"));
    }

    /**
     * Each call makes sure the backend runs, signs in the user and reaches the match screen
     * through the home menu, as a user would.
     */
    static StartMatchActivity startMatchAs(String userId) {
        Backend.ensureStarted();
        TestSupport.signInAs(userId);
        HomeActivity home = Robolectric.buildActivity(HomeActivity.class).setup().get();
        // The menu click only queues the match screen's intent, which open then takes.
        shadowOf(home).clickMenuItem(R.id.startMatch);
        return open(StartMatchActivity.class);
    }

    /** Opens the list of my teams from the match screen and taps the first one. */
    static SelectMyTeamActivity chooseMyTeam(StartMatchActivity start) {
        start.findViewById(R.id.chooseTeamABtn).performClick();
        SelectMyTeamActivity mine = open(SelectMyTeamActivity.class);
        RecyclerView teams = (RecyclerView) mine.findViewById(R.id.recyclerViewSelectTeam);
        // The team list loads from the backend, so the wait holds until a row exists.
        TestSupport.waitFor(() -> teams.getAdapter().getItemCount() > 0);
        // tap is used rather than performClick, as rows answer touches read by a touch listener.
        tap(teams, 0);
        return mine;
    }

    /** From the squad screen's "+", searches players by the keyword and closes the notice about the digits. */
    private static SearchAndAddPlayerActivity searchPlayers(MakeTeamActivity make, String keyword) {
        make.findViewById(R.id.addPlayerFAB).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.searchAndAddBtn).performClick();
        SearchAndAddPlayerActivity search = open(SearchAndAddPlayerActivity.class);
        ((EditText) search.findViewById(R.id.keywordET)).setText(keyword);
        search.findViewById(R.id.searchTeam).performClick();
        RecyclerView found = (RecyclerView) search.findViewById(R.id.recyclerViewPlayer);
        // Results must be in before the notice's OK is pressed on the latest dialog.
        TestSupport.waitFor(() -> found.getAdapter().getItemCount() > 0);
        ShadowDialog.getLatestDialog().findViewById(R.id.okButton).performClick();
        return search;
    }

    static Intent next(Class<? extends Activity> screen) {
        Intent intent = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        // Fails when the app started a different screen; when it started none the intent is null
        // and getComponent throws.
        assertEquals(screen.getName(), intent.getComponent().getClassName());
        return intent;
    }

    /** Opens the screen the app started last, as the system would. */
    static <T extends Activity> T open(Class<T> screen) {
        // Building from the queued intent makes the child's getIntent the same intent its starter
        // used, which giveBack relies on.
        return Robolectric.buildActivity(screen, next(screen)).setup().get();
    }

    /** Hands a finished screen's result back to the screen that started it. */
    static void giveBack(Activity child, Activity parent) {
        // A screen that has not finished has no final result to hand back.
        assertTrue(child.isFinishing());
        // The child's own intent tells Robolectric which request of the parent the result answers.
        shadowOf(parent).receiveResult(child.getIntent(), shadowOf(child).getResultCode(), shadowOf(child).getResultIntent());
    }

    static int loaded(MakeTeamActivity make) {
        RecyclerView list = (RecyclerView) make.findViewById(R.id.recyclerViewMyTeamPlayer);
        // A team with no players never meets this wait, so callers use it only for teams with
        // players.
        TestSupport.waitFor(() -> list.getAdapter().getItemCount() > 0);
        return list.getAdapter().getItemCount();
    }

    /** Selects all players but the ones past eleven, the first as captain and the second as keeper, and presses Done. */
    static void pickSquad(MakeTeamActivity make, Activity caller) {
        RecyclerView list = (RecyclerView) make.findViewById(R.id.recyclerViewMyTeamPlayer);
        int players = loaded(make);
        ((RadioGroup) make.findViewById(R.id.radioGroupSelect)).getChildAt(0).performClick();
        // With 13 players i takes 11 and 12, tapping rows 2 and 3, so rows 0 and 1 stay for
        // captain and keeper and eleven remain; with eleven or fewer the loop does nothing.
        for (int i = 11; i < players; i++) {
            row(list, i - 9).findViewById(R.id.playerName).performClick();
        }
        row(list, 0).findViewById(R.id.captainBtnLL).performClick();
        row(list, 1).findViewById(R.id.keeperBtnLL).performClick();
        make.findViewById(R.id.doneBtn).performClick();
        // With fewer than eleven players Done shows a dialog, whose OK is pressed to go on.
        if (players < 11) {
            ShadowDialog.getLatestDialog().findViewById(R.id.okButton).performClick();
        }
        giveBack(make, caller);
    }

    static View row(RecyclerView list, int position) {
        // A holder exists only once the list has laid out that position, which after loading or
        // scrolling comes later.
        TestSupport.waitFor(() -> list.findViewHolderForAdapterPosition(position) != null);
        return list.findViewHolderForAdapterPosition(position).itemView;
    }

    /** A finger's tap on a row, which the app's RecyclerTouchListener reads. */
    static void tap(RecyclerView list, int position) {
        View row = row(list, position);
        // getLeft and getTop are relative to the list, which is the coordinate space its
        // dispatchTouchEvent expects.
        float x = row.getLeft() + row.getWidth() / 2f, y = row.getTop() + row.getHeight() / 2f;
        long now = SystemClock.uptimeMillis();
        list.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, x, y, 0));
        // Down and up at the same point 50 ms apart read as a short tap rather than a long press
        // or a drag.
        list.dispatchTouchEvent(MotionEvent.obtain(now, now + 50, MotionEvent.ACTION_UP, x, y, 0));
    }

    /** The players' list in the popup that a tapped team opens. */
    static RecyclerView popupList() {
        // The popup is found as the application's most recently shown popup window.
        return (RecyclerView) shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow()
                .getContentView().findViewById(R.id.recyclerViewTeamSelection);
    }

    /** Types the last three digits of a player's phone in the app's dialog and confirms. */
    static void confirmDigits(String digits) {
        Dialog dialog = ShadowDialog.getLatestDialog();
        int[] fields = {R.id.phoneDigit1, R.id.phoneDigit2, R.id.phoneDigit3};
        // digits needs at least three characters; one goes into each field and any beyond the
        // third are ignored.
        for (int i = 0; i < 3; i++) {
            ((EditText) dialog.findViewById(fields[i])).setText(digits.substring(i, i + 1));
        }
        dialog.findViewById(R.id.verifyPhoneBtn).performClick();
    }

    /** The text of the app's one-button message dialog. */
    static String message() {
        return ((TextView) ShadowDialog.getLatestDialog().findViewById(R.id.messageTV)).getText().toString();
    }
}
