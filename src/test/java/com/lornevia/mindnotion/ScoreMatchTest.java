/*
 * Drives the app's scoring screens end to end under Robolectric, against a backend that start()
 * brings up before each test. Users, matches, tosses and some balls are posted straight to the
 * backend through TestSupport. The rest is done by clicks on activities that the tests build by
 * hand from the intents each screen starts. Each test signs in its own user by phone, so the lists
 * it reads hold only that user's matches. play() and shot() record a ball, then wait until the
 * board's visible text changes, and that change is how a test knows the backend's reply has been
 * applied. The package-private static helpers are shared with ScoringRulesTest.
 */
package com.lornevia.mindnotion;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Looper;
import android.os.SystemClock;
import android.support.design.widget.BottomNavigationView;
import android.support.v4.app.Fragment;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.RecyclerView;
import android.view.MotionEvent;
import android.view.View;
import android.webkit.WebView;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.SearchView;
import android.widget.Spinner;
import android.widget.TextView;

import com.lornevia.mindnotion.activity.AddScorerActivity;
import com.lornevia.mindnotion.activity.HomeActivity;
import com.lornevia.mindnotion.activity.MatchDetailsActivity;
import com.lornevia.mindnotion.activity.R;
import com.lornevia.mindnotion.activity.ScoreBoardActivity;
import com.lornevia.mindnotion.activity.ScorerActivity;
import com.lornevia.mindnotion.activity.SearchAndAddScorerActivity;
import com.lornevia.mindnotion.activity.TossCoinActivity;
import com.lornevia.mindnotion.activity.WagonWheelDialogActivity;
import com.lornevia.mindnotion.constant.Constants;
import com.lornevia.mindnotion.fragment.MyMatchesFragment;
import com.lornevia.mindnotion.fragment.PastMatchesFragment;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;
import java.util.Scanner;

import backend.Backend;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * Scoring a match through its screens: the toss, the score board to the result, the wagon wheel, the
 * scorers, the scorer's matches and the match lists with their details. Screenshots of the board go
 * to target/screenshots/score_board_during.png and score_board_result.png.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class ScoreMatchTest {

    @Before
    public void start() {
        // Every test creates users and matches through this backend, so it has to be up before any
        // of that runs.
        Backend.ensureStarted();
    }

    @Test
    @SuppressWarnings("unchecked")
    public void matchIsScoredToItsResult() {
        // A distinct phone per test gives each test a user whose match lists no other test
        // touches.
        String me = newUser("9833300001");
        // Team ids 3 and 4 show on the board as Eagles and Sharks, and the "1" makes it a one-over
        // match, as the later "Overs 0.3 / 1" confirms.
        TestSupport.createMatch(me, "3", "4", "1", "0", "0", "2026-05-02 10:00:00");
        // The match has no toss yet, so its Start button leads to the toss screen rather than the
        // board.
        TossCoinActivity toss = open(scorerRow(me, 0).findViewById(R.id.startBtn), TossCoinActivity.class);
        toss.findViewById(R.id.skipTossTV).performClick();
        // Skipping the toss asks for the winner in a dialog, and spinner position 1 is Sharks, as
        // the comment below relies on.
        Dialog winner = ShadowDialog.getLatestDialog();
        ((Spinner) winner.findViewById(R.id.teamTossWinnerSpinner)).setSelection(1);
        winner.findViewById(R.id.tossWinnerSubmitBtn).performClick();
        // Sharks win the toss and bowl.
        ScoreBoardActivity board = batOrBowl(toss, R.id.bowlingIV);
        // The board fills in from the backend after setup returns, so the test waits for the
        // heading instead of asserting it at once.
        TestSupport.waitFor(() -> text(board, R.id.battingTeamTV).equals("Eagles batting, 1st innings"));

        // Null leaves the wagon wheel by Back with no position picked, and the four still counts.
        shot(board, R.id.run4Btn, null);
        play(board, R.id.wideBtn);
        play(board, R.id.noBallBtn);
        play(board, R.id.run0Btn);
        play(board, R.id.wicketBtn);
        // Worked score: 4, plus 1 each for the wide and the no ball, then a dot and a wicket,
        // gives 6/1. Only the four, the dot and the wicket are legal balls, hence 0.3 overs.
        assertEquals("6/1", text(board, R.id.scoreTV));
        assertEquals("Overs 0.3 / 1", text(board, R.id.oversTV));
        assertEquals("This over:  4  wd  nb  0  W", text(board, R.id.lastBallsTV));
        // The batsman who is out stays chosen until the scorer picks the next one.
        board.findViewById(R.id.run0Btn).performClick();
        // The dismissed batsman is still selected as striker, so the board refuses the ball with a
        // toast instead of recording it.
        TestSupport.waitForToast("Sanjay Patel is already out");
        Spinner striker = (Spinner) board.findViewById(R.id.strikerSpinner);
        // The new striker is chosen by name through the adapter, so the test does not depend on
        // the order of the names in the spinner.
        striker.setSelection(((ArrayAdapter<String>) striker.getAdapter()).getPosition("Rahul Nair"));
        shot(board, R.id.run1Btn, null);
        play(board, R.id.run0Btn);
        TestSupport.screenshot(board, "score_board_during");
        // The single, the dot and this six are legal balls four to six, which completes the only
        // over. 6 + 1 + 6 = 13 ends the innings, and the target is 13 + 1 = 14.
        shot(board, R.id.run6Btn, null);
        assertEquals("Sharks batting, 2nd innings", text(board, R.id.battingTeamTV));
        assertEquals("0/0", text(board, R.id.scoreTV));
        assertEquals("Target 14", text(board, R.id.targetTV));

        shot(board, R.id.run6Btn, null);
        shot(board, R.id.run6Btn, null);
        shot(board, R.id.run2Btn, null);
        assertEquals("14/0", text(board, R.id.scoreTV));
        // 6 + 6 + 2 = 14 reaches the target without losing a wicket, so the chasers win with three
        // wickets in hand.
        assertEquals("Sharks won by 3 wickets", text(board, R.id.resultTV));
        assertEquals(View.VISIBLE, board.findViewById(R.id.resultTV).getVisibility());
        // With the result shown, the ball buttons are hidden and no further ball can be entered.
        assertEquals(View.GONE, board.findViewById(R.id.ballButtonsLL).getVisibility());
        TestSupport.screenshot(board, "score_board_result");
    }

    @Test
    public void tossIsCalledAndTheWinnerBowlsFirst() {
        String me = newUser("9833300002");
        TestSupport.createMatch(me, "3", "4", "2", "0", "1", "2026-05-03 10:00:00");
        TossCoinActivity toss = open(scorerRow(me, 0).findViewById(R.id.startBtn), TossCoinActivity.class);
        // Eagles, first in the list of callers, call heads.
        toss.findViewById(R.id.heads).performClick();
        // Advances the main looper's clock three seconds, so the delayed work behind the coin toss
        // runs and its result dialog is shown.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
        Dialog result = ShadowDialog.getLatestDialog();
        String message = ((TextView) result.findViewById(R.id.messageTV)).getText().toString();
        // The coin is random, so either face passes. What is checked is that the named winner
        // matches the face Eagles called.
        assertEquals(message.startsWith("HEADS") ? "HEADS it is.. Eagles has won the toss" : "TAILS it is.. Sharks has won the toss", message);
        String winner = message.startsWith("HEADS") ? "Eagles" : "Sharks";
        result.findViewById(R.id.okButton).performClick();
        // Whoever won chooses to bat, and the toast and heading are then checked against that
        // name.
        ScoreBoardActivity board = batOrBowl(toss, R.id.battingIV);
        assertEquals(winner + " won the toss and chose to bat", ShadowToast.getTextOfLatestToast());
        TestSupport.waitFor(() -> text(board, R.id.battingTeamTV).equals(winner + " batting, 1st innings"));
    }

    @Test
    public void wagonWheelRegionGoesWithTheBall() throws Exception {
        String me = newUser("9833300003");
        String match = TestSupport.createMatch(me, "2", "5", "2", "0", "0", "2026-05-04 10:00:00");
        // The toss is posted directly: team 2 (Tigers) wins and "2" means bat, as the heading
        // below shows. With the toss done, Start opens the board itself.
        toss(me, match, "2", "2");
        ScoreBoardActivity board = open(scorerRow(me, 0).findViewById(R.id.startBtn), ScoreBoardActivity.class);
        TestSupport.waitFor(() -> text(board, R.id.battingTeamTV).equals("Tigers batting, 1st innings"));
        // "Cover" is handed to the page's JavaScript interface, just as a tap on that spot of the
        // field page would pass it.
        WagonWheelDialogActivity field = shot(board, R.id.run4Btn, "Cover");
        assertEquals("file:///android_asset/field_position.html",
                shadowOf((WebView) field.findViewById(R.id.MyWebView)).getLastLoadedUrl());
        // Reads the asset to check that the position passed above is one the page's markup really
        // offers through its pick handler.
        try (Scanner page = new Scanner(field.getAssets().open("field_position.html"), "UTF-8")) {
            // The \A delimiter makes next() return the whole stream as a single token.
            assertTrue(page.useDelimiter("\\A").next().contains("onclick=\"pick(this,'Cover')\""));
        }
        assertEquals("4/0", text(board, R.id.scoreTV));
        shadowOf(board).clickMenuItem(R.id.commentary);
        // The commentary carries the picked position after the runs, which shows it reached the
        // backend with the ball.
        assertTrue(commentary(shadowOf(board).getNextStartedActivity(), match).contains("Ravi Kumar, FOUR (Cover)"));
    }

    @Test
    public void ownerAddsAScorerBySearchAndRemovesOne() {
        String me = newUser("9833300004");
        // Team 3 wins and bats, so Start opens the board rather than the toss screen.
        toss(me, TestSupport.createMatch(me, "3", "5", "2", "0", "0", "2026-05-05 10:00:00"), "3", "2");
        ActivityController<AddScorerActivity> scorers = scorers(me);
        RecyclerView list = (RecyclerView) scorers.get().findViewById(R.id.recyclerViewScorer);
        // At first only the owner is a scorer.
        TestSupport.waitFor(() -> list.getAdapter().getItemCount() == 1);
        // "007" is given as the three phone digits asked for once the user is found.
        SearchAndAddScorerActivity search = searchScorer(scorers.get(), "Karan", "007");
        TestSupport.waitForToast("Karan Desai can now score this match");
        assertTrue(search.isFinishing());

        // The list only grows to two after this pause and resume, so the screen fetches its
        // scorers again when it resumes.
        scorers.pause().resume();
        TestSupport.waitFor(() -> list.getAdapter().getItemCount() == 2);
        assertEquals("Karan Desai", text(row(list, 1), R.id.playerName));
        // Removing another scorer goes through a confirmation dialog, which delete() answers with
        // Yes.
        delete(list, 1);
        TestSupport.waitForToast("Karan Desai removed from the scorers");
        TestSupport.waitFor(() -> list.getAdapter().getItemCount() == 1);
        // Row 0 is the owner, and delete() finds no confirmation to answer for it, only the
        // refusal toast.
        delete(list, 0);
        assertEquals("Match owner cannot be deleted", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void scorerSeesTheMatchesToScore() {
        String me = newUser("9833300006");
        // Three matches on rising dates: one not tossed, one tossed with a single four, and one
        // that ends.
        TestSupport.createMatch(me, "2", "3", "2", "0", "0", "2026-05-01 10:00:00");
        String running = TestSupport.createMatch(me, "3", "4", "2", "0", "0", "2026-05-02 10:00:00");
        toss(me, running, "4", "1");
        TestSupport.ball(me, running, "4", "5", "4", "0", "0");
        endedMatch(me, "2026-05-03 10:00:00");
        RecyclerView list = scorerList(me);
        // Newest first, without the match that has ended.
        TestSupport.waitFor(() -> list.getAdapter().getItemCount() == 2);
        View top = row(list, 0);
        assertEquals("Eagles 4/0", text(top, R.id.teamASummaryTv));
        assertEquals("Sharks yet to bat", text(top, R.id.teamBSummaryTv));
        // One legal ball so far, hence 0.1 overs.
        assertEquals("(0.1 ov)", text(top, R.id.overSummaryTv));
        assertEquals("2 overs", text(top, R.id.matchOverTV));
        assertEquals(View.GONE, top.findViewById(R.id.winSummaryTv).getVisibility());
        // A tossed match opens on the board and carries its id; an untossed one opens the toss
        // screen with its team names.
        assertEquals(running, open(top.findViewById(R.id.startBtn), ScoreBoardActivity.class).getIntent().getStringExtra("matchId"));
        assertEquals("Tigers", open(row(list, 1).findViewById(R.id.startBtn), TossCoinActivity.class).getIntent().getStringExtra("teamAName"));
    }

    @Test
    public void matchListsShowTheSummariesAndOpenTheCommentary() {
        String me = newUser("9833300007");
        String ended = endedMatch(me, "");
        String running = TestSupport.createMatch(me, "2", "3", "2", "0", "0", "");
        TestSupport.ball(me, running, "3", "4", "2", "0", "0");
        TestSupport.signInAs(me);
        HomeActivity home = Robolectric.buildActivity(HomeActivity.class).setup().get();
        View section = section(home, MyMatchesFragment.class);
        RecyclerView list = (RecyclerView) section.findViewById(R.id.recyclerViewMyMatches);
        // Both of this user's matches are listed, the running one on top.
        TestSupport.waitFor(() -> list.getAdapter().getItemCount() == 2);
        View live = row(list, 0);
        assertEquals("Tigers 2/0", text(live, R.id.teamASummaryTv));
        assertEquals("(0.1 ov)", text(live, R.id.overSummaryTv));
        assertEquals(View.GONE, live.findViewById(R.id.winSummaryTv).getVisibility());
        // The ended match shows its result in place of an overs summary.
        assertResult(row(list, 1));
        // The end of the list is in sight, so the next page is asked for; its empty reply comes first.
        settle();

        ((SearchView) section.findViewById(R.id.searchView)).setQuery("Falcons", true);
        // Of this user's two matches, only the ended one has Falcons in it.
        TestSupport.waitFor(() -> list.getAdapter().getItemCount() == 1);
        // This list reacts to touch events rather than clicks, so a real down and up is
        // dispatched.
        tap(list, 0);
        String page = commentary(shadowOf(home).getNextStartedActivity(), ended);
        // Both innings' first balls appear, bowler first and batsman second, with the runs in
        // words.
        assertTrue(page.contains("0.1 Vikram Singh to Suresh Pillai, FOUR"));
        assertTrue(page.contains("0.1 Suresh Pillai to Vikram Singh, SIX"));

        ((BottomNavigationView) home.findViewById(R.id.sectionNavigation)).setSelectedItemId(R.id.pastMatches);
        // Switching sections swaps the fragment in the same container, so the view is looked up
        // again.
        section = section(home, PastMatchesFragment.class);
        RecyclerView past = (RecyclerView) section.findViewById(R.id.recyclerViewMyMatches);
        TestSupport.waitFor(() -> past.getAdapter().getItemCount() > 0);
        ((SearchView) section.findViewById(R.id.searchView)).setQuery("Falcons", true);
        // Newest first: of all the matches with Falcons, the one that just ended; the running one is left out.
        TestSupport.waitFor(() -> past.getAdapter().getItemCount() > 0 && text(row(past, 0), R.id.teamASummaryTv).startsWith("Falcons"));
        assertResult(row(past, 0));
        tap(past, 0);
        // The tap on the past match hands its id to the details screen.
        assertEquals(ended, shadowOf(home).getNextStartedActivity().getStringExtra("matchId"));
    }

    @Test
    public void aSectionLeftBeforeItsMatchesComeLeavesNoDialogUp() {
        String me = newUser("9833300009");
        endedMatch(me, "");
        TestSupport.signInAs(me);
        HomeActivity home = Robolectric.buildActivity(HomeActivity.class).setup().get();
        section(home, MyMatchesFragment.class);
        // Results is picked while a reply to My Matches is still on its way.
        ((BottomNavigationView) home.findViewById(R.id.sectionNavigation)).setSelectedItemId(R.id.pastMatches);
        // Runs the fragment switch now, while the first section's request may still be
        // outstanding.
        home.getSupportFragmentManager().executePendingTransactions();
        RecyclerView past = (RecyclerView) section(home, PastMatchesFragment.class).findViewById(R.id.recyclerViewMyMatches);
        TestSupport.waitFor(() -> past.getAdapter().getItemCount() > 0);
        // Its row is the end of the list, so the next page is asked for. The app's tasks run one
        // after another, so once that reply is in, all are.
        settle();
        // Waits for the latest dialog to close, then checks that none of the dialogs ever shown is
        // left up.
        TestSupport.waitFor(() -> !ShadowDialog.getLatestDialog().isShowing());
        for (Dialog dialog : ShadowDialog.getShownDialogs()) {
            assertFalse(dialog.isShowing());
        }
    }

    @Test
    public void myMatchesPageOnAfterBeingOfflineAndASearchKeepsToItsResults() {
        String me = newUser("9833300008");
        // Eleven matches in all. The first page holds ten, so exactly one is left for a second
        // page.
        for (int day = 10; day < 20; day++) {
            TestSupport.createMatch(me, "2", "3", "1", "0", "0", "2026-04-" + day + " 10:00:00");
        }
        TestSupport.createMatch(me, "5", "4", "1", "0", "0", "2026-04-25 10:00:00");
        TestSupport.signInAs(me);
        HomeActivity home = Robolectric.buildActivity(HomeActivity.class).setup().get();
        View section = section(home, MyMatchesFragment.class);
        RecyclerView list = (RecyclerView) section.findViewById(R.id.recyclerViewMyMatches);
        TestSupport.waitFor(() -> list.getAdapter().getItemCount() == 10);
        // The end of the list is reached offline, then again online: the next page comes.
        ConnectivityManager network = (ConnectivityManager) home.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo online = network.getActiveNetworkInfo();
        // With no active network info, the app sees no connection.
        shadowOf(network).setActiveNetworkInfo(null);
        scrollTo(list, 9);
        // Reaching the end of the list offline brings up a dialog instead of a load.
        assertTrue(ShadowDialog.getLatestDialog().isShowing());
        ShadowDialog.getLatestDialog().dismiss();
        shadowOf(network).setActiveNetworkInfo(online);
        // Scrolling away and back makes the end of the list reached again, which retries the load
        // now that the network is back.
        scrollTo(list, 0);
        scrollTo(list, 9);
        TestSupport.waitFor(() -> list.getAdapter().getItemCount() == 11);
        settle();

        // Search results come whole: the end of them loads no page of all the matches.
        ((SearchView) section.findViewById(R.id.searchView)).setQuery("Falcons", true);
        TestSupport.waitFor(() -> list.getAdapter().getItemCount() == 1);
        scrollTo(list, 0);
        settle();
        // Still one row: reaching the end of the search results loaded no page of all the matches.
        assertEquals(1, list.getAdapter().getItemCount());
        assertEquals("Falcons yet to bat", text(row(list, 0), R.id.teamASummaryTv));
    }

    private static void scrollTo(RecyclerView list, int position) {
        list.scrollToPosition(position);
        // Idling runs the scroll and the callbacks it triggers before the caller checks anything.
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Gives the app's network calls a moment and runs what they hand back. */
    private static void settle() {
        // About 1.5 s of real time in 50 ms steps, idling the main looper between them. Replies
        // arriving off the main thread then get their main-thread work run, and the final idle
        // picks up whatever came during the last sleep.
        for (int i = 0; i < 30; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            SystemClock.sleep(50);
        }
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Opens the match details the intent names and returns the commentary page its WebView loads. */
    private static String commentary(Intent intent, String matchId) {
        // The intent only records a start, so the details activity is built from it here.
        MatchDetailsActivity details = Robolectric.buildActivity(MatchDetailsActivity.class, intent).setup().get();
        String url = shadowOf((WebView) details.findViewById(R.id.webView)).getLastLoadedUrl();
        // The WebView must load the commentary script for exactly this match id.
        assertEquals(Constants.BASE_URL + "commentary.php?id=" + matchId, url);
        // The page is fetched by its path relative to the base URL.
        return TestSupport.page(url.substring(Constants.BASE_URL.length()));
    }

    /** Signs a new user in through the backend (so that no other test's matches are theirs) and returns the id. */
    static String newUser(String phone) {
        try {
            // The code to validate comes from the system property named after the phone.
            TestSupport.post("ResendOTP", "countryCode", "+91", "phone", phone);
            JSONObject reply = new JSONObject(TestSupport.post("ValidateOTP", "countryCode", "+91", "phone", phone,
                    "otp", System.getProperty("backend.otp." + phone)));
            return reply.getString("id");
        } catch (Exception e) {
            // Any failure, including a reply without an id, fails the test, and the helper
            // declares no checked exception.
            throw new AssertionError(e);
        }
    }

    static void toss(String userId, String matchId, String winnerId, String batBowl) {
        // Sets the toss without the toss screen. For batBowl, "2" has the winner bat and "1" bowl,
        // as the boards' headings in these tests show.
        TestSupport.post("UpdateMatchTossDetails", "id", userId, "match_id", matchId, "winning_team_id", winnerId, "bat_bowl", batBowl);
    }

    /** A one-over match that Sharks win by chasing Falcons' 4/3 with a six. */
    private static String endedMatch(String userId, String dateTime) {
        // Team 5 bats first: a four, then three wickets for no runs, giving 4/3. A six off the
        // first ball of the reply takes team 4 to 6/0, past the target of 5.
        String match = TestSupport.createMatch(userId, "5", "4", "1", "0", "0", dateTime);
        TestSupport.ball(userId, match, "11", "5", "4", "0", "0");
        for (String batsman : new String[]{"11", "12", "6"}) {
            TestSupport.ball(userId, match, batsman, "5", "0", "0", "1");
        }
        TestSupport.ball(userId, match, "5", "11", "6", "0", "0");
        return match;
    }

    /**
     * A finished row shows the result and hides the overs summary, the reverse of a running
     * match's row.
     */
    private static void assertResult(View row) {
        assertEquals("Falcons 4/3", text(row, R.id.teamASummaryTv));
        assertEquals("Sharks 6/0", text(row, R.id.teamBSummaryTv));
        assertEquals("Sharks won by 3 wickets", text(row, R.id.winSummaryTv));
        assertEquals(View.VISIBLE, row.findViewById(R.id.winSummaryTv).getVisibility());
        assertEquals(View.GONE, row.findViewById(R.id.overSummaryTv).getVisibility());
    }

    /** The view of the home section once that fragment is shown. */
    private static View section(final HomeActivity home, final Class<? extends Fragment> type) {
        // Waits until the container holds a fragment of the wanted type, because switching
        // sections is not immediate.
        TestSupport.waitFor(() -> type.isInstance(home.getSupportFragmentManager().findFragmentById(R.id.sectionContainer)));
        return home.getSupportFragmentManager().findFragmentById(R.id.sectionContainer).getView();
    }

    /** Signs the user in and opens Scorer from the home menu. */
    private static RecyclerView scorerList(String userId) {
        TestSupport.signInAs(userId);
        HomeActivity home = Robolectric.buildActivity(HomeActivity.class).setup().get();
        shadowOf(home).clickMenuItem(R.id.scorer);
        // The menu click only records the intent, and the Scorer activity is built from it.
        ScorerActivity scorer = Robolectric.buildActivity(ScorerActivity.class, shadowOf(home).getNextStartedActivity()).setup().get();
        return (RecyclerView) scorer.findViewById(R.id.recyclerViewScorer);
    }

    static View scorerRow(String userId, int position) {
        return row(scorerList(userId), position);
    }

    static View row(final RecyclerView list, final int position) {
        // A view holder exists only once the row is bound and laid out, so this waits rather than
        // returning null.
        TestSupport.waitFor(() -> list.findViewHolderForAdapterPosition(position) != null);
        return list.findViewHolderForAdapterPosition(position).itemView;
    }

    /** Taps a row the way a finger does, for lists that listen with RecyclerTouchListener. */
    static void tap(RecyclerView list, int position) {
        // Past the double-tap time-out, so that a tap just after another one is not a double tap.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        View child = row(list, position);
        // getLeft and getTop are relative to the list, so the row's centre is in the list's own
        // coordinates, which suits events dispatched to the list.
        float x = child.getLeft() + child.getWidth() / 2f, y = child.getTop() + child.getHeight() / 2f;
        long now = SystemClock.uptimeMillis();
        list.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, x, y, 0));
        // Down and up at one point, 50 ms apart, is a single short tap, not a long press.
        list.dispatchTouchEvent(MotionEvent.obtain(now, now + 50, MotionEvent.ACTION_UP, x, y, 0));
    }

    private static void fingerTap(View view) {
        long now = SystemClock.uptimeMillis();
        // The point (5, 5) lies inside the button as long as it is larger than five pixels each
        // way.
        view.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, 5, 5, 0));
        view.dispatchTouchEvent(MotionEvent.obtain(now, now + 50, MotionEvent.ACTION_UP, 5, 5, 0));
        // Only until the tap has turned the button off, so that no reply comes in before the next tap.
        for (int i = 0; i < 100 && view.isEnabled(); i++) {
            // Runs at most 100 queued tasks, one at a time, stopping as soon as the button is
            // disabled.
            shadowOf(Looper.getMainLooper()).runOneTask();
        }
    }

    /** Clicks the view and builds the activity that the click started. */
    static <T extends Activity> T open(View view, Class<T> type) {
        view.performClick();
        Intent intent = shadowOf((Activity) view.getContext()).getNextStartedActivity();
        // Fails at once if the click started some other screen.
        assertEquals(type.getName(), intent.getComponent().getClassName());
        return Robolectric.buildActivity(type, intent).setup().get();
    }

    /** Picks batting or bowling in the toss winner's dialog and returns the score board that opens. */
    private static ScoreBoardActivity batOrBowl(TossCoinActivity toss, int choice) {
        // The bat-or-bowl dialog is the latest one the toss screen showed.
        Dialog dialog = ShadowDialog.getLatestDialog();
        dialog.findViewById(choice).performClick();
        // A second tap while the toss is being posted posts nothing more.
        fingerTap(dialog.findViewById(R.id.okButton));
        fingerTap(dialog.findViewById(R.id.okButton));
        // Waits for the toss screen to finish, then settles, so a late reply to the second tap
        // would also have had time to start an activity.
        TestSupport.waitFor(toss::isFinishing);
        settle();
        Intent intent = shadowOf(toss).getNextStartedActivity();
        assertEquals(ScoreBoardActivity.class.getName(), intent.getComponent().getClassName());
        // A second started activity here would mean the second tap posted the toss again.
        assertEquals(null, shadowOf(toss).getNextStartedActivity());
        return Robolectric.buildActivity(ScoreBoardActivity.class, intent).setup().get();
    }

    static String text(Activity activity, int id) {
        // Searching from the decor view covers the whole window of the activity.
        return text(activity.getWindow().getDecorView(), id);
    }

    static String text(View root, int id) {
        return ((TextView) root.findViewById(id)).getText().toString();
    }

    /** Chooses Delete in the popup menu of a scorer's row, and Yes if asked to confirm. */
    static void delete(RecyclerView list, int position) {
        // Kept so that a new confirmation dialog can be told apart from one shown earlier.
        Dialog before = ShadowDialog.getLatestDialog();
        tap(list, position);
        ((ListView) shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView()).performItemClick(null, 0, 0);
        // No new dialog means the app answered without asking, as it does for the owner's row.
        if (ShadowDialog.getLatestDialog() != before) {
            ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        }
    }

    /** Opens the score board of the user's only match (tossed) from Scorer, and its scorers from the board's menu. */
    static ActivityController<AddScorerActivity> scorers(String userId) {
        // Row 0 is the user's only match, and it has been tossed, so Start opens the board.
        ScoreBoardActivity board = open(scorerRow(userId, 0).findViewById(R.id.startBtn), ScoreBoardActivity.class);
        shadowOf(board).clickMenuItem(R.id.scorers);
        return Robolectric.buildActivity(AddScorerActivity.class, shadowOf(board).getNextStartedActivity()).setup();
    }

    /** From the scorers, searches users by name and confirms the first one found with three phone digits. */
    static SearchAndAddScorerActivity searchScorer(AddScorerActivity scorers, String keyword, String digits) {
        SearchAndAddScorerActivity search = open(scorers.findViewById(R.id.addScorerFAB), SearchAndAddScorerActivity.class);
        ((EditText) search.findViewById(R.id.keywordET)).setText(keyword);
        search.findViewById(R.id.searchTeam).performClick();
        // The search first shows an AlertDialog, which has to be confirmed before any results are
        // listed.
        TestSupport.waitFor(() -> ShadowDialog.getLatestDialog() instanceof AlertDialog);
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        // Tapping the first result opens the dialog that asks for three phone digits.
        tap((RecyclerView) search.findViewById(R.id.recyclerViewScorer), 0);
        Dialog dialog = ShadowDialog.getLatestDialog();
        int[] fields = {R.id.phoneDigit1, R.id.phoneDigit2, R.id.phoneDigit3};
        for (int i = 0; i < 3; i++) {
            ((EditText) dialog.findViewById(fields[i])).setText(digits.substring(i, i + 1));
        }
        dialog.findViewById(R.id.verifyPhoneBtn).performClick();
        return search;
    }

    private static String board(Activity board) {
        // Joining heading, score, overs and result gives a fingerprint that any accepted ball
        // changes.
        return text(board, R.id.battingTeamTV) + text(board, R.id.scoreTV) + text(board, R.id.oversTV) + text(board, R.id.resultTV);
    }

    /** Records a ball with one of the board's buttons and waits for the board the backend answers. */
    private static void play(final ScoreBoardActivity board, int button) {
        // Waits until the bowler spinner has entries, so the board has its players before the ball
        // is played.
        TestSupport.waitFor(() -> ((Spinner) board.findViewById(R.id.bowlerSpinner)).getCount() > 0);
        final String before = board(board);
        board.findViewById(button).performClick();
        // A refused ball leaves the fingerprint unchanged, so this wait only ends on an accepted
        // ball.
        TestSupport.waitFor(() -> !board(board).equals(before));
    }

    /** Runs off the bat: the wagon wheel opens and returns the position picked on its page (or none, by Back). */
    private static WagonWheelDialogActivity shot(final ScoreBoardActivity board, int button, String position) {
        final String before = board(board);
        board.findViewById(button).performClick();
        // Run buttons start the wagon wheel for a result instead of recording the ball at once.
        ShadowActivity.IntentForResult wheel = shadowOf(board).getNextStartedActivityForResult();
        assertEquals(WagonWheelDialogActivity.class.getName(), wheel.intent.getComponent().getClassName());
        WagonWheelDialogActivity field = Robolectric.buildActivity(WagonWheelDialogActivity.class, wheel.intent).setup().get();
        if (position == null) {
            field.onBackPressed();
        } else {
            ((WagonWheelDialogActivity.ButtonClickJavascriptInterface) shadowOf((WebView) field.findViewById(R.id.MyWebView))
                    .getJavascriptInterface("MyFunction")).onButtonClick(position);
        }
        // Either way of leaving must finish the wheel, or there would be no result to hand back.
        assertTrue(field.isFinishing());
        // The wheel's result code and intent are passed to the board by hand, as a returning
        // activity would deliver them.
        shadowOf(board).receiveResult(wheel.intent, shadowOf(field).getResultCode(), shadowOf(field).getResultIntent());
        TestSupport.waitFor(() -> !board(board).equals(before));
        return field;
    }
}
