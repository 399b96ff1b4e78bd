/*
 * Drives the home screen's player search, team search, points ranker, best batsmen and bowlers,
 * and alerts under Robolectric, against a backend started by Backend.ensureStarted. Each test
 * seeds data straight through TestSupport (post, createMatch, ball), signs in as a user id, builds
 * HomeActivity and reads rows from RecyclerViews with row and waitForRow, which lay a list out by
 * hand because no frame loop does it here. tap sends a real down and up touch and returns the
 * Intent the screen started, or null; open and profile then check that Intent's target and extra
 * before building the next screen. stat reads a leaderboard figure from the backend, so assertions
 * are made relative to what was already there; the rules test reuses it.
 */
package com.lornevia.mindnotion;

import android.app.Activity;
import android.content.Intent;
import android.os.SystemClock;
import android.support.design.widget.BottomNavigationView;
import android.support.v7.widget.RecyclerView;
import android.view.MotionEvent;
import android.view.View;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.SearchView;
import android.widget.Spinner;
import android.widget.TextView;

import com.lornevia.mindnotion.activity.AlertActivity;
import com.lornevia.mindnotion.activity.HomeActivity;
import com.lornevia.mindnotion.activity.PlayerDetailsActivity;
import com.lornevia.mindnotion.activity.R;
import com.lornevia.mindnotion.activity.TeamProfileActivity;
import com.lornevia.mindnotion.activity.TournamentProfileActivity;
import com.lornevia.mindnotion.constant.Constants;
import com.lornevia.mindnotion.fragment.PastMatchesFragment;
import com.lornevia.mindnotion.fragment.PastTournamentFragment;
import com.lornevia.mindnotion.fragment.PlayerSearchFragment;
import com.lornevia.mindnotion.fragment.TeamSearchFragment;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowSystemClock;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;
import java.time.YearMonth;
import java.util.ArrayList;

import backend.Backend;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * Players and teams from the home screen: the searches, the player details and team profile with
 * follow, the points ranker, the best batsmen and bowlers, and the alerts. Screenshots go to
 * target/screenshots/player_details.png, team_profile.png and best_batsmen.png.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class PlayersAndTeamsTest {

    @Test
    public void playersFoundByNameOrPhoneOpenTheirDetailsWhereFollowToggles() {
        // home signs in as user 9 before building HomeActivity, so the screen starts with that
        // user's session.
        HomeActivity home = home("9");
        ((BottomNavigationView) home.findViewById(R.id.sectionNavigation)).setSelectedItemId(R.id.searchPlayers);
        // The empty keyword is refused at once with a toast, so the latest toast is read without
        // waiting; the player section shows the same "team name" message as the team section.
        search(home, "");
        assertEquals("Please enter team name", ShadowToast.getTextOfLatestToast());
        // A full phone number is matched as a keyword as well as a name.
        search(home, "9876500005");
        waitForRow(home, R.id.recyclerViewSearchTeam, "Vikram Singh");
        search(home, "mehta");
        View row = waitForRow(home, R.id.recyclerViewSearchTeam, "Arjun Mehta");
        // Of the ten digits only the first six are shown and the last four are starred out.
        assertEquals("987650****", text(row, R.id.playerTelephone));

        // The tapped row must start PlayerDetailsActivity with player_id 2, whose profile then
        // toggles follow on and off.
        profile(tap(home, R.id.recyclerViewSearchTeam, row), PlayerDetailsActivity.class, "player_id", "2",
                "player_profile.php?id=", "Arjun Mehta", "player_details");
    }

    @Test
    public void teamsFoundByNameOpenTheirProfileWhereFollowToggles() {
        HomeActivity home = home("9");
        // Team search is reached through the home menu, not the bottom navigation used for
        // players.
        shadowOf(home).clickMenuItem(R.id.searchTeams);
        search(home, "zebras");
        // The empty result arrives with the backend's reply, so the toast is awaited rather than
        // read.
        TestSupport.waitForToast("No result found.");
        // A part of the name is enough: "eag" finds Eagles.
        search(home, "eag");
        View tile = waitForRow(home, R.id.recyclerViewSearchTeam, "Eagles");

        profile(tap(home, R.id.recyclerViewSearchTeam, tile), TeamProfileActivity.class, "team_id", "3",
                "team_profile.php?id=", "Eagles", "team_profile");
    }

    @Test
    public void rankerListsUsersByQuizPointsAndOpensTheirDetails() {
        // Five right answers are posted in sequence for user 7, each naming the quiz id that
        // follows, after GetQuizIds starts the quiz.
        Backend.ensureStarted();
        // Karan Desai answers the whole quiz right: 110 points, the most there are.
        TestSupport.post("GetQuizIds", "id", "7");
        for (String next : new String[]{"2", "3", "4", "5", "0"}) {
            TestSupport.post("UpdateFetchQuiz", "id", "7", "quiz_id", next, "isAnsRight", "1");
        }
        // The ranking is viewed as a different user, 8, so it is not only the signed-in user's own
        // cell being checked.
        HomeActivity home = home("8");
        ((BottomNavigationView) home.findViewById(R.id.sectionNavigation)).setSelectedItemId(R.id.rankers);
        View cell = waitForRow(home, R.id.recyclerViewLeader, "Karan Desai");
        assertEquals("110 points", text(cell, R.id.title));
        RecyclerView grid = home.findViewById(R.id.recyclerViewLeader);
        // Compares each shown cell with the one above it, so the grid must be in descending order
        // of points; only the cells laid out on screen are checked.
        for (int i = 1; i < grid.getChildCount(); i++) {
            assertTrue(points(grid.getChildAt(i)) <= points(grid.getChildAt(i - 1)));
        }
        // Tapping the ranked cell opens that user's details with player_id 7.
        open(tap(home, R.id.recyclerViewLeader, cell), PlayerDetailsActivity.class, "player_id", "7");
    }

    @Test
    public void bestBatsmenAndBowlersFollowTheMonthAndTheBall() throws Exception {
        Backend.ensureStarted();
        // YearMonth prints as year-month, so this builds a timestamp on the 15th of the month two
        // months back, at 10:00.
        String twoMonthsAgo = YearMonth.now().minusMonths(2) + "-15 10:00:00";
        // Baselines are read before seeding, so each expected figure is the old value plus what
        // the new balls add: overall list "0" and month list "3" for leather, and wickets in the
        // tennis overarm list.
        int overall = stat("LearderboardBatsman", "0", "leather_overarm", "3", "max_runs");
        int thatMonth = stat("LearderboardBatsman", "3", "leather_overarm", "3", "max_runs");
        int wickets = stat("LearderboardBowler", "0", "tennis_overarm", "4", "max_wicket");
        // Ravi Kumar (Tigers) hits Sanjay Patel (Eagles) for 6 in a leather match two months ago
        // and for 4 in one this month; Sanjay bowls Vikram Singh in a tennis overarm match.
        TestSupport.ball("3", TestSupport.createMatch("3", "2", "3", "2", "1", "1", twoMonthsAgo), "3", "4", "6", "0", "0");
        // The second leather ball falls on the 1st of this month, inside the overall list but
        // outside the month list read as "3".
        TestSupport.ball("3", TestSupport.createMatch("3", "2", "3", "2", "1", "1", YearMonth.now() + "-01 10:00:00"), "3", "4", "4", "0", "0");
        TestSupport.ball("3", TestSupport.createMatch("3", "2", "3", "2", "0", "1", twoMonthsAgo), "5", "4", "0", "0", "1");

        HomeActivity home = home("8");
        shadowOf(home).clickMenuItem(R.id.bestBatsmen);
        // Overall runs rise by 10, the 6 and the 4 together.
        waitForStat(home, R.id.leatherBtn, "Ravi Kumar", R.id.runTV, overall + 10);
        ((Spinner) home.findViewById(R.id.spinner)).setSelection(3);
        // After picking spinner entry 3 the list counts only the 6 from two months ago, not this
        // month's 4.
        View row = waitForStat(home, R.id.leatherBtn, "Ravi Kumar", R.id.runTV, thatMonth + 6);
        TestSupport.screenshot(home, "best_batsmen");
        open(tap(home, R.id.recyclerViewLeader, row), PlayerDetailsActivity.class, "player_id", "3");

        // The bowler list is a separate section, and its overarm button is awaited for one more
        // wicket than before.
        shadowOf(home).clickMenuItem(R.id.bestBowlers);
        waitForStat(home, R.id.overarmBtn, "Sanjay Patel", R.id.wicketTV, wickets + 1);
    }

    @Test
    public void alertsListNotificationsThenFollowsThatOpenTheirScreens() {
        Backend.ensureStarted();
        // The follows are posted for user 10 before the home screen opens, so the alerts list is
        // built with them already in place.
        TestSupport.post("FollowPlayer", "id", "10", "player_id", "3");
        TestSupport.post("FollowTeam", "id", "10", "team_id", "4");
        TestSupport.post("FollowTournament", "id", "10", "tournament_id", "2");
        HomeActivity home = home("10");
        shadowOf(home).clickMenuItem(R.id.alerts);
        // The alerts screen carries no extra, so null is passed for both the extra name and the
        // expected value.
        Activity alerts = open(shadowOf(home).getNextStartedActivity(), AlertActivity.class, null, null);
        View player = waitForRow(alerts, R.id.recyclerViewAlert, "Ravi Kumar");
        RecyclerView list = alerts.findViewById(R.id.recyclerViewAlert);
        // The Welcome alert is always listed first, above the follow alerts.
        assertEquals("Welcome", text(list.getChildAt(0), R.id.alertTitle));
        assertEquals("Followed Player", text(player, R.id.alertDescription));
        View team = row(list, "Sharks");
        assertEquals("Followed Team", text(team, R.id.alertDescription));
        // The team alert sits directly after the player alert, in the order the follows were
        // posted.
        assertEquals(list.indexOfChild(player) + 1, list.indexOfChild(team));
        View tournament = row(list, "Monsoon Box League");
        assertEquals("Followed Tournament", text(tournament, R.id.alertDescription));

        // The Welcome row starts no screen, so tap finds no started Intent and returns null.
        assertEquals(null, tap(alerts, R.id.recyclerViewAlert, list.getChildAt(0)));
        open(tap(alerts, R.id.recyclerViewAlert, player), PlayerDetailsActivity.class, "player_id", "3");
        open(tap(alerts, R.id.recyclerViewAlert, team), TeamProfileActivity.class, "team_id", "4");
        // Each follow alert opens the matching screen with the id that was followed.
        Activity profile = open(tap(alerts, R.id.recyclerViewAlert, tournament), TournamentProfileActivity.class, "tournament_id", "2");
        // User 10 already follows tournament 2, so this first tap on follow unfollows it.
        shadowOf(profile).clickMenuItem(R.id.follow);
        TestSupport.waitForToast("You unfollowed Monsoon Box League");
    }

    @Test
    public void aSearchThatFindsNothingEmptiesTheListWhereATapStartsNothing() {
        // A match is created before the screen opens, so the past-matches section has one more row
        // to search.
        TestSupport.createMatch("3", "2", "3", "1", "0", "0", "");
        HomeActivity home = home("9");
        BottomNavigationView sections = home.findViewById(R.id.sectionNavigation);
        sections.setSelectedItemId(R.id.pastMatches);
        // Each section is searched with a keyword that finds rows and then one that finds none.
        emptied(home, PastMatchesFragment.class, R.id.recyclerViewMyMatches, "Tigers", "Zebras");
        sections.setSelectedItemId(R.id.tournaments);
        emptied(home, PastTournamentFragment.class, R.id.recyclerViewTournament, "Cubbon", "Chennai");
        sections.setSelectedItemId(R.id.searchPlayers);
        emptied(home, PlayerSearchFragment.class, R.id.recyclerViewSearchTeam, "Khan", "zzqq");
        // The team search is reached through the menu, as in the team search test.
        shadowOf(home).clickMenuItem(R.id.searchTeams);
        emptied(home, TeamSearchFragment.class, R.id.recyclerViewSearchTeam, "Eagles", "zebras");
    }

    /**
     * Searches a section for a keyword that finds rows, then for one that finds none: no row is
     * left on screen, and a tap where the first row stood starts nothing.
     */
    private static void emptied(HomeActivity home, Class<?> section, int listId, String found, String none) {
        // Waits until the section's fragment is in the container, since the switch is not yet
        // complete right after the selection.
        TestSupport.waitFor(() -> section.isInstance(home.getSupportFragmentManager().findFragmentById(R.id.sectionContainer)));
        RecyclerView list = home.findViewById(listId);
        // find picks the SearchView or the keyword box, whichever the section has.
        find(home, found);
        View row = waitForRow(home, listId, found);
        find(home, none);
        // Both conditions are awaited: an empty adapter alone does not mean the old child views
        // have left the list.
        TestSupport.waitFor(() -> list.getAdapter().getItemCount() == 0 && row(list, found) == null);
        // No row may remain on screen once the adapter is empty.
        assertEquals(0, list.getChildCount());
        // The old row is detached, but its position still marks where the first row stood, so the
        // tap hits the emptied list there.
        assertEquals(null, tap(home, listId, row));
    }

    /** Searches with the section's SearchView once its list has loaded, up to the reply, or with its keyword box. */
    private static void find(HomeActivity home, String keyword) {
        // Only some sections have a SearchView; without one the keyword box and its button are
        // used.
        SearchView box = home.findViewById(R.id.searchView);
        if (box == null) {
            search(home, keyword);
            return;
        }
        // Waits until the loading dialog is gone before querying, so the list has loaded; this
        // step needs a dialog to have been shown already.
        TestSupport.waitFor(() -> !ShadowDialog.getLatestDialog().isShowing());
        box.setQuery(keyword, true);
        // Waiting again until the reply's dialog closes means the list holds the search result
        // when find returns.
        TestSupport.waitFor(() -> !ShadowDialog.getLatestDialog().isShowing());
    }

    private static HomeActivity home(String userId) {
        Backend.ensureStarted();
        TestSupport.signInAs(userId);
        // setup runs create, start and resume, so the home screen is ready to use.
        return Robolectric.buildActivity(HomeActivity.class).setup().get();
    }

    private static void search(Activity screen, String keyword) {
        // The keyword box lives in a section fragment that may not be inflated yet.
        TestSupport.waitFor(() -> screen.findViewById(R.id.keywordET) != null);
        ((EditText) screen.findViewById(R.id.keywordET)).setText(keyword);
        // Both the player and the team sections use the searchTeam button to send the keyword.
        screen.findViewById(R.id.searchTeam).performClick();
    }

    private static String text(View row, int id) {
        return ((TextView) row.findViewById(id)).getText().toString();
    }

    /** Waits until the list shows a row holding the text, and returns that row. */
    private static View waitForRow(Activity screen, int listId, String text) {
        // A one-element array lets the lambda hand out the row, since a lambda may only capture
        // effectively final locals.
        View[] found = new View[1];
        // Each poll lays the list out afresh, so rows bound after a reply are seen.
        TestSupport.waitFor(() -> (found[0] = row(screen.findViewById(listId), text)) != null);
        return found[0];
    }

    /** Lays the list out as a frame would and returns its row holding the text, or null. */
    private static View row(RecyclerView list, String text) {
        // Measures and lays the list out at its current size, which binds the adapter's new data
        // as child views; without it a reply's rows never become children.
        list.measure(View.MeasureSpec.makeMeasureSpec(list.getWidth(), View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(list.getHeight(), View.MeasureSpec.EXACTLY));
        list.layout(list.getLeft(), list.getTop(), list.getRight(), list.getBottom());
        // Only attached children are searched, so a row scrolled out of view is not found.
        for (int i = 0; i < list.getChildCount(); i++) {
            ArrayList<View> views = new ArrayList<>();
            // findViewsWithText matches any descendant whose text contains the string, so a part
            // of a name is enough.
            list.getChildAt(i).findViewsWithText(views, text, View.FIND_VIEWS_WITH_TEXT);
            if (!views.isEmpty()) {
                return list.getChildAt(i);
            }
        }
        return null;
    }

    private static int points(View cell) {
        // "110 points" becomes 110.
        return Integer.parseInt(text(cell, R.id.title).replace(" points", ""));
    }

    /** A player's figure in a list of a leaderboard, as the backend computes it (0 if not listed). */
    static int stat(String api, String month, String ball, String playerId, String key) throws Exception {
        // Posts the month value and takes the array under the ball key, for example "tennis_box"
        // or "leather_overarm".
        JSONArray list = new JSONObject(TestSupport.post(api, "selectedValue", month)).getJSONArray(ball);
        for (int i = 0; i < list.length(); i++) {
            // playerId is compared as a string, so the id must be given exactly as the backend
            // writes it.
            if (list.getJSONObject(i).getString("playerId").equals(playerId)) {
                return list.getJSONObject(i).getInt(key);
            }
        }
        // A player not yet in the list counts as 0, so a first listing is measured from zero.
        return 0;
    }

    /**
     * Taps the ball button until the list shows the player with the figure: its list is the last
     * one fetched, and each fetch shows the box list again.
     */
    private static View waitForStat(Activity home, int button, String player, int figure, int value) {
        View[] found = new View[1];
        // The button is tapped again on every poll because each fetch shows the box list first;
        // the figure is read only once the chosen ball's list has arrived.
        TestSupport.waitFor(() -> {
            home.findViewById(button).performClick();
            found[0] = row(home.findViewById(R.id.recyclerViewLeader), player);
            // Compares the shown figure as text, so 16 must appear as "16".
            return found[0] != null && text(found[0], figure).equals(String.valueOf(value));
        });
        return found[0];
    }

    /** Taps the row with a real touch, as RecyclerTouchListener needs, and returns the screen it starts. */
    private static Intent tap(Activity screen, int listId, View row) {
        RecyclerView list = screen.findViewById(listId);
        // The row's centre in the list's own coordinates, since getLeft and getTop are measured
        // from the RecyclerView: a row from 0 to 360 wide gives x 180.
        float x = row.getLeft() + row.getWidth() / 2f, y = row.getTop() + row.getHeight() / 2f;
        // A second after the last tap, so that two taps never make a double tap.
        ShadowSystemClock.advanceBy(Duration.ofSeconds(1));
        long now = SystemClock.uptimeMillis();
        // A down and an up at the same spot 50 ms apart read as a single tap to a gesture
        // detector.
        list.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, x, y, 0));
        list.dispatchTouchEvent(MotionEvent.obtain(now, now + 50, MotionEvent.ACTION_UP, x, y, 0));
        // Returns the next Intent the screen started and removes it from the queue, or null if the
        // tap started nothing.
        return shadowOf(screen).getNextStartedActivity();
    }

    /** Checks the started screen and its extra, and opens it. */
    private static Activity open(Intent intent, Class<? extends Activity> screen, String extra, String value) {
        // Only the class name of the Intent's component is compared.
        assertEquals(screen.getName(), intent.getComponent().getClassName());
        // The extra is compared as a string, so ids are passed as strings such as "3".
        assertEquals(value, intent.getStringExtra(extra));
        return Robolectric.buildActivity(screen, intent).setup().get();
    }

    /**
     * Opens the profile the tap started, checks the page it loads holds the name, takes its
     * screenshot, and follows then unfollows from its menu, each time with the backend's message.
     */
    private static void profile(Intent intent, Class<? extends Activity> screen, String extra, String id,
                                String page, String name, String screenshot) {
        Activity profile = open(intent, screen, extra, id);
        // The WebView must have loaded BASE_URL followed by the page and the id.
        assertEquals(Constants.BASE_URL + page + id, shadowOf((WebView) profile.findViewById(R.id.webView)).getLastLoadedUrl());
        // The shadow WebView renders nothing, so the same page is fetched from the backend to
        // check it holds the name.
        assertTrue(TestSupport.page(page + id).contains(name));
        TestSupport.screenshot(profile, screenshot);
        // The first tap must follow and the second unfollow, so the signed-in user must not
        // already follow this player or team.
        for (String message : new String[]{"You are now following ", "You unfollowed "}) {
            shadowOf(profile).clickMenuItem(R.id.follow);
            TestSupport.waitForToast(message + name);
        }
    }
}
