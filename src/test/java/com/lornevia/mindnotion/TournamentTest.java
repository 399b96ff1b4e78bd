/*
 * Robolectric tests that walk the tournament screens as a user would, against the backend that
 * Backend.ensureStarted brings up. Each test seeds what it needs through TestSupport.post, builds
 * a screen with Robolectric.buildActivity, and follows every intent the screen starts into the
 * next screen with started and open. Backend replies come back on other threads, so lists are read
 * only after waitFor polling, with the main looper idled each round. Counts the backend keeps
 * between tests, such as runs, wickets and matches played, are read before anything changes, and
 * the test asserts only the change. The static helpers, from home and openHub down to confirm and
 * fillPlayer, are shared with TournamentRulesTest.
 */
package com.lornevia.mindnotion;

import android.app.Activity;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.graphics.Rect;
import android.net.Uri;
import android.os.Looper;
import android.os.SystemClock;
import android.provider.ContactsContract.CommonDataKinds.Phone;
import android.support.design.widget.BottomNavigationView;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.RecyclerView;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.SearchView;
import android.widget.TextView;

import com.lornevia.mindnotion.activity.HomeActivity;
import com.lornevia.mindnotion.activity.LocalTournamentDetailActivity;
import com.lornevia.mindnotion.activity.MatchDetailsActivity;
import com.lornevia.mindnotion.activity.PlayerDetailsActivity;
import com.lornevia.mindnotion.activity.R;
import com.lornevia.mindnotion.activity.SearchAndAddPlayerActivity;
import com.lornevia.mindnotion.activity.TeamDetailsActivity;
import com.lornevia.mindnotion.activity.TeamProfileActivity;
import com.lornevia.mindnotion.activity.TournamentDetailsActivity;
import com.lornevia.mindnotion.activity.TournamentProfileActivity;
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

import java.util.Arrays;

import backend.Backend;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * Tournaments from the home screen's Tournaments tab: the list and its search, one tournament's
 * matches, teams, leaderboard, points table and profile, and the organiser's hub of the Winter
 * Leather Trophy (user 11's) with its teams and their players. Writes
 * target/screenshots/tournaments.png, tournament_detail.png and tournament_hub.png.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class TournamentTest {

    @Test
    public void tournamentsListWithPlaceAndDatesSearchAndOpen() {
        TestSupport.signInAs("8");
        HomeActivity home = home();
        final RecyclerView list = (RecyclerView) home.findViewById(R.id.recyclerViewTournament);
        // text() joins each visible TextView with a newline, so place and dates match as separate
        // lines of the same row.
        TestSupport.waitFor(() -> text(list).contains("Bengaluru / Cubbon Park Ground\nDec 1, 2026 - Jan 15, 2027"));
        TestSupport.screenshot(home, "tournaments");
        ((SearchView) home.findViewById(R.id.searchView)).setQuery("mumbai", true);
        // Waits until the search has narrowed the list to exactly one tournament.
        TestSupport.waitFor(() -> list.getAdapter().getItemCount() == 1);
        assertTrue(text(list).contains("Monsoon Box League\nMumbai / Andheri Sports Complex"));
        tap(list, "Monsoon Box League");
        // Opening the tournament both passes its id in the intent and stores it in the
        // preferences.
        assertEquals("2", started(home, LocalTournamentDetailActivity.class).getStringExtra("tournament_id"));
        assertEquals("2", TestSupport.prefs().getString(Constants.TOURNAMENT_ID, ""));
    }

    @Test
    public void matchesTeamsLeadersAndPointsOfATournament() throws Exception {
        Backend.ensureStarted();
        // Baselines are taken first: Karan Desai is player 7 and Manoj Iyer is player 9, and stat
        // returns 0 for a player not yet on a board.
        int runs = stat("TournamentBestBatsman", "7", "playerRuns"), wickets = stat("TournamentBestBowler", "9", "totalWickets");
        int played = played(TestSupport.page("spaceTreeChart.html?tournament_id=1"));
        // A one-over final: Tigers' Karan Desai scores 10, Eagles make 5 before Manoj Iyer takes a wicket.
        String match = summerCupFinal("2", "3", "2030-06-01");
        // Tigers bat: 4 + 6 + four dots comes to 10 runs in six balls, which is one full over.
        for (String r : new String[]{"4", "6", "0", "0", "0", "0"}) TestSupport.ball("2", match, "7", "8", r, "0", "0");
        // Eagles bat: five singles and then a wicket on the sixth ball, 5/1, so Tigers win by 10 -
        // 5 = 5 runs.
        for (int i = 0; i < 6; i++) TestSupport.ball("2", match, "10", "9", i < 5 ? "1" : "0", "0", i < 5 ? "0" : "1");
        // A second final, Lions against Sharks, gets no balls, so its row shows both teams yet to
        // bat.
        summerCupFinal("1", "4", "2030-06-02");

        TestSupport.signInAs("6");
        LocalTournamentDetailActivity detail = openTournament("Summer Cup 2026");
        RecyclerView matches = listWith(detail, R.id.recyclerViewMyMatches, "Tigers won by 5 runs");
        assertTrue(text(row(matches, "Lions yet to bat")).contains("Sharks yet to bat"));
        // The row opens with the tournament, round and group, then the batting side's score and
        // the other side's score.
        assertTrue(text(row(matches, "Tigers won by 5 runs")).startsWith("Summer Cup 2026 Final, Group A\nTigers 10/0\nEagles 5/1"));
        // The detail text is trimmed because text() ends every TextView with a newline.
        assertEquals("Held at Deccan Gymkhana Ground ( tennis, over-arm match)", text(detail.findViewById(R.id.tournamentDetail)).trim());
        TestSupport.screenshot(detail, "tournament_detail");
        tap(matches, "Tigers won by 5 runs");
        // Tapping the finished match opens its details, keyed by the match id that AddMatch
        // returned.
        assertEquals(match, started(detail, MatchDetailsActivity.class).getStringExtra("matchId"));

        select(detail, R.id.tournamentTeams);
        RecyclerView teams = listWith(detail, R.id.recyclerViewTournamentTeams, "Tigers");
        tap(teams, "Tigers");
        assertEquals("2", started(detail, TeamProfileActivity.class).getStringExtra("team_id"));

        select(detail, R.id.tournamentLeaderboard);
        RecyclerView leaders = listWith(detail, R.id.recyclerViewPlayers, "Karan Desai");
        // The batting board shows the baseline plus the 10 runs made in this final; for example, a
        // baseline of 25 must now read 35.
        assertEquals("" + (runs + 10), ((TextView) row(leaders, "Karan Desai").findViewById(R.id.runTV)).getText());
        detail.findViewById(R.id.bowlerBtn).performClick();
        // Deepak Rao's row is the sign that the bowlers' board has replaced the batsmen's board.
        TestSupport.waitFor(() -> row(leaders, "Deepak Rao") != null);
        // Manoj Iyer gains exactly one wicket, the one taken on the last ball.
        assertEquals("" + (wickets + 1), ((TextView) row(leaders, "Manoj Iyer").findViewById(R.id.wicketTV)).getText());

        select(detail, R.id.tournamentPoints);
        // The points tab is a web page; its URL is checked, and then the same page is fetched
        // directly to read the table.
        String url = shadowOf((WebView) detail.findViewById(R.id.webView)).getLastLoadedUrl();
        assertEquals(Constants.BASE_URL + "spaceTreeChart.html?tournament_id=1", url);
        // Only the played final included Tigers, so their Played count goes up by one.
        assertEquals(played + 1, played(TestSupport.page(url.substring(Constants.BASE_URL.length()))));
    }

    @Test
    public void aLeagueWithoutMatchesListsTheFirstOnceItIsPlayed() throws Exception {
        TestSupport.signInAs("4");
        HomeActivity home = home();
        tap(listWith(home, R.id.recyclerViewTournament, "Monsoon Box League"), "Monsoon Box League");
        // The detail screen is built from the started intent and kept as a controller, so it can
        // be paused and resumed later.
        ActivityController<LocalTournamentDetailActivity> detail =
                Robolectric.buildActivity(LocalTournamentDetailActivity.class, started(home, LocalTournamentDetailActivity.class)).setup();
        View none = detail.get().findViewById(R.id.nodatafoundRL);
        // The empty-state view shows while this league has no matches.
        TestSupport.waitFor(none::isShown);
        // User 4 organises tournament 2; one scheduled and created match is enough for the list to
        // fill.
        tournamentMatch("4", "2", "3", "5", "2030-07-20");
        // Pausing and resuming makes the screen load its matches again; without it the list would
        // keep its empty reply.
        detail.pause().resume();
        listWith(detail.get(), R.id.recyclerViewMyMatches, "Falcons");
        assertFalse(none.isShown());
    }

    @Test
    public void profilePageLoadsAndFollowToggles() {
        TestSupport.signInAs("9");
        TournamentProfileActivity profile = openProfile("Winter Leather Trophy");
        String url = shadowOf((WebView) profile.findViewById(R.id.webView)).getLastLoadedUrl();
        assertEquals(Constants.BASE_URL + "tournament_profile.php?id=3", url);
        assertTrue(TestSupport.page(url.substring(Constants.BASE_URL.length())).contains("<td>Organiser</td><td>Suresh Pillai</td>"));
        // The follow state left by earlier runs is unknown, so either reply may come first, and
        // the second tap must give the other one.
        String[] said = {"You are now following Winter Leather Trophy", "You unfollowed Winter Leather Trophy"};
        shadowOf(profile).clickMenuItem(R.id.follow);
        TestSupport.waitFor(() -> Arrays.asList(said).contains(ShadowToast.getTextOfLatestToast()));
        // For example, if the first toast is the unfollow message, the other message is the follow
        // one, said[0].
        String other = said[ShadowToast.getTextOfLatestToast().equals(said[0]) ? 1 : 0];
        shadowOf(profile).clickMenuItem(R.id.follow);
        TestSupport.waitForToast(other);
    }

    @Test
    public void organiserAddsAndDeletesTeamsAndOthersAreRefused() {
        TournamentDetailsActivity hub = openHub("11").get();
        final RecyclerView teams = (RecyclerView) hub.findViewById(R.id.recyclerViewTeams);
        addTeam(hub, "Panthers");
        TestSupport.waitForToast("Panthers added to Winter Leather Trophy");
        // Waiting for Falcons as well ensures the reloaded list holds the existing teams along
        // with the new one.
        TestSupport.waitFor(() -> row(teams, "Panthers") != null && row(teams, "Falcons") != null);
        TestSupport.screenshot(hub, "tournament_hub");
        // The row's delete icon asks first and, unlike the rest of the row, opens no team.
        touch(teams, row(teams, "Panthers").findViewById(R.id.deleteTeam));
        assertNull(shadowOf(hub).getNextStartedActivity());
        confirm();
        TestSupport.waitForToast("Panthers removed from Winter Leather Trophy");
        // Lions must still be listed, showing that the removal left the other teams in place.
        TestSupport.waitFor(() -> row(teams, "Panthers") == null && row(teams, "Lions") != null);

        // User 6 reaches the same hub and field, and the backend refuses the add.
        addTeam(openHub("6").get(), "Jaguars");
        TestSupport.waitForToast("Only the tournament organiser can add teams");
    }

    @Test
    public void ownerAddsPlayersByHandContactsAndSearchViewsAndDeletesOne() {
        Backend.ensureStarted();
        // Cobras is created by user 11 through the backend, so the team starts with no players and
        // user 11 owns it.
        TestSupport.post("AddTeamToTournament", "id", "11", "tournament_id", "3", "team_name", "Cobras");
        TournamentDetailsActivity hub = openHub("11").get();
        RecyclerView teams = listWith(hub, R.id.recyclerViewTeams, "Cobras");
        tap(teams, "Cobras");
        TeamDetailsActivity team = open(hub, TeamDetailsActivity.class);
        // The hub marks the opened team as the viewer's own, which is what shows the add-player
        // controls.
        assertEquals(1, team.getIntent().getIntExtra("is_owner", 0));
        addPlayer(team, R.id.AddNewBtn);
        fillPlayer("Asha", "Verma", "9822200001");
        TestSupport.waitForToast("Asha Verma added to Cobras");
        // After an add, the team screen starts a fresh TeamDetailsActivity, and later steps must
        // use that new screen.
        team = open(team, TeamDetailsActivity.class);

        // Registers the stub provider under the contacts authority, so the app's lookup of the
        // picked contact reaches Contacts.
        Robolectric.setupContentProvider(Contacts.class, Phone.CONTENT_URI.getAuthority());
        addPlayer(team, R.id.contactAddBtn);
        Intent pick = shadowOf(team).getNextStartedActivityForResult().intent;
        assertEquals(Phone.CONTENT_URI, pick.getData());
        // Returns the pick as the picker would, as a row URI under the phone content URI; the stub
        // answers with Meera Iyer whatever row is asked for.
        shadowOf(team).receiveResult(pick, Activity.RESULT_OK, new Intent().setData(Uri.withAppendedPath(Phone.CONTENT_URI, "1")));
        // The dialog is filled from the contact, with the display name split into first and last
        // name.
        assertEquals("Iyer", ((EditText) ShadowDialog.getLatestDialog().findViewById(R.id.playerLastName)).getText().toString());
        confirm();
        TestSupport.waitForToast("Meera Iyer added to Cobras");
        // Kept as a controller so the screen can be paused and resumed to reload its players after
        // the search add.
        ActivityController<TeamDetailsActivity> players = Robolectric.buildActivity(TeamDetailsActivity.class,
                started(team, TeamDetailsActivity.class)).setup();
        team = players.get();

        addPlayer(team, R.id.searchAndAddBtn);
        SearchAndAddPlayerActivity search = open(team, SearchAndAddPlayerActivity.class);
        ((EditText) search.findViewById(R.id.keywordET)).setText("Nikhil");
        search.findViewById(R.id.searchTeam).performClick();
        RecyclerView found = listWith(search, R.id.recyclerViewPlayer, "Nikhil Joshi");
        tap(found, "Nikhil Joshi");
        // Nikhil's phone ends in 010.
        int[] digits = {R.id.phoneDigit1, R.id.phoneDigit2, R.id.phoneDigit3};
        // Sets the three digit boxes to 0, 1 and 0, spelling "010", the last three digits of
        // Nikhil's number.
        for (int i = 0; i < 3; i++) ((EditText) ShadowDialog.getLatestDialog().findViewById(digits[i])).setText(i == 1 ? "1" : "0");
        ShadowDialog.getLatestDialog().findViewById(R.id.verifyPhoneBtn).performClick();
        TestSupport.waitForToast("Nikhil Joshi added to Cobras");

        // Resuming reloads the list; the wait below covers the backend reply that follows.
        players.pause().resume();
        final RecyclerView list = (RecyclerView) team.findViewById(R.id.recyclerViewMyTeamPlayer);
        TestSupport.waitFor(() -> row(list, "Nikhil Joshi") != null && row(list, "Meera Iyer") != null);
        tap(list, "Nikhil Joshi");
        pickFromPopup("View");
        // The popup's View entry opens Nikhil's details with his player id, 10.
        assertEquals("10", started(team, PlayerDetailsActivity.class).getStringExtra("player_id"));
        tap(list, "Asha Verma");
        pickFromPopup("Delete");
        assertEquals("Are you sure you want to delete?", message());
        confirm();
        TestSupport.waitForToast("Asha Verma removed from Cobras");
        // Meera Iyer's row marks the reloaded list, so the absence of Asha's row is checked
        // against fresh data.
        TestSupport.waitFor(() -> row(list, "Meera Iyer") != null);
        assertNull(row(list, "Asha Verma"));
    }

    /** The home screen's Tournaments tab, as the signed-in user. */
    static HomeActivity home() {
        // The backend must be up before the home screen sends its first request.
        Backend.ensureStarted();
        HomeActivity home = Robolectric.buildActivity(HomeActivity.class).setup().get();
        select(home, R.id.tournaments);
        return home;
    }

    /** From the home screen's Tournaments tab, taps the tournament and opens its detail screen. */
    static LocalTournamentDetailActivity openTournament(String title) {
        HomeActivity home = home();
        RecyclerView list = listWith(home, R.id.recyclerViewTournament, title);
        tap(list, title);
        return open(home, LocalTournamentDetailActivity.class);
    }

    /** The tournament's detail screen, then Tournament Profile in its menu. */
    static TournamentProfileActivity openProfile(String title) {
        LocalTournamentDetailActivity detail = openTournament(title);
        shadowOf(detail).clickMenuItem(R.id.tournamentProfile);
        return open(detail, TournamentProfileActivity.class);
    }

    /** The intent of the screen the activity started last, which must be of the type. */
    static Intent started(Activity from, Class<? extends Activity> type) {
        Intent intent = shadowOf(from).getNextStartedActivity();
        assertEquals(type.getName(), intent.getComponent().getClassName());
        return intent;
    }

    /** The screen the activity started last, set up. */
    static <T extends Activity> T open(Activity from, Class<T> type) {
        return Robolectric.buildActivity(type, started(from, type)).setup().get();
    }

    /** Picks an item of the screen's bottom navigation and lets the section's fragment come in. */
    static void select(Activity activity, int item) {
        View navigation = activity.findViewById(R.id.sectionNavigation);
        ((BottomNavigationView) (navigation != null ? navigation : activity.findViewById(R.id.navigation))).setSelectedItemId(item);
        // Idling lets the selected section's fragment be committed and attached before callers
        // look for its views.
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** A Summer Cup final, scheduled and created by its organiser (user 2) at its ground; its match id. */
    private static String summerCupFinal(String teamA, String teamB, String date) throws Exception {
        return tournamentMatch("2", "1", teamA, teamB, date);
    }

    /** Schedules a one-over final of the organiser's tournament and starts it. */
    private static String tournamentMatch(String organiser, String tournament, String teamA, String teamB, String date) throws Exception {
        // The schedule is created first, because AddMatch ties the match to a schedule entry by
        // its id.
        TestSupport.post("AddTournamentMatchSchedule", "id", organiser, "tournament_id", tournament, "team_id_a", teamA,
                "team_id_b", teamB, "start_date", date, "match_round", "Final", "match_group", "Group A");
        JSONArray schedule = new JSONArray(TestSupport.post("GetTournamentMatchSchedule", "id", organiser, "tournament_id", tournament));
        // The newest schedule entry is taken as the last in the list; the squads are built as the
        // organiser, and the match lasts one over.
        return new JSONObject(TestSupport.post("AddMatch", "id", organiser, "team1", TestSupport.squad(organiser, teamA),
                "team2", TestSupport.squad(organiser, teamB), "teamAId", teamA, "teamBId", teamB, "no_of_overs", "1",
                "grd_address", "Deccan Gymkhana Ground", "date_time", date + " 10:00:00", "tournament_match_schedule_id",
                schedule.getJSONObject(schedule.length() - 1).getString("tournament_match_schedule_id"))).getString("match_id");
    }

    /** One figure of a player in a Summer Cup leaderboard (0 when the player is not in it). */
    private static int stat(String board, String player, String key) throws Exception {
        // Boards are read as user 1 for tournament 1 (Summer Cup); the first row with the player's
        // id gives the figure.
        JSONArray rows = new JSONArray(TestSupport.post(board, "id", "1", "tournament_id", "1"));
        for (int i = 0; i < rows.length(); i++) {
            if (rows.getJSONObject(i).getString("playerId").equals(player)) return rows.getJSONObject(i).getInt(key);
        }
        return 0;
    }

    /** The matches Tigers have played, as their row of the points table page says. */
    private static int played(String page) {
        // Adding 19, the length of "<td>Tigers</td><td>", moves past the Tigers cell; for
        // "<td>Tigers</td><td>3</td>" the number is read up to the next '<', giving 3.
        int at = page.indexOf("<td>Tigers</td><td>") + 19;
        return Integer.parseInt(page.substring(at, page.indexOf('<', at)));
    }

    /** Everything a view shows: the texts of its visible TextViews, one a line. */
    static String text(View view) {
        // An invisible or gone view adds nothing, and neither do its children, so hidden rows or
        // sections are never matched.
        if (view.getVisibility() != View.VISIBLE) return "";
        // Any TextView subclass counts, buttons and edit fields included.
        if (view instanceof TextView) return ((TextView) view).getText() + "\n";
        StringBuilder all = new StringBuilder();
        for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
            all.append(text(((ViewGroup) view).getChildAt(i)));
        }
        return all.toString();
    }

    /** The list of the screen, once one of its rows shows the text. */
    static RecyclerView listWith(Activity screen, int list, String text) {
        RecyclerView view = (RecyclerView) screen.findViewById(list);
        TestSupport.waitFor(() -> row(view, text) != null);
        return view;
    }

    /** The row of a list that shows the text, scrolled into view, or null. */
    static View row(RecyclerView list, String text) {
        // RecyclerView binds only rows near the screen, so each position is scrolled to and laid
        // out before its holder is looked up; a list without an adapter gives null.
        for (int i = 0; list.getAdapter() != null && i < list.getAdapter().getItemCount(); i++) {
            list.scrollToPosition(i);
            shadowOf(Looper.getMainLooper()).idle();
            RecyclerView.ViewHolder holder = list.findViewHolderForAdapterPosition(i);
            // Matching is by substring, so the first row in adapter order whose text contains the
            // given words is returned.
            if (holder != null && text(holder.itemView).contains(text)) return holder.itemView;
        }
        return null;
    }

    /** Taps the row that shows the text as a finger does (RecyclerTouchListener needs a down and an up). */
    static void tap(RecyclerView list, String text) {
        View row = row(list, text);
        // The text is the failure message, which names the row that was not found.
        assertNotNull(text, row);
        touch(list, row);
    }

    /** Touches the middle of a view inside the list with a finger's down and up. */
    static void touch(RecyclerView list, View view) {
        Rect rect = new Rect(0, 0, view.getWidth(), view.getHeight());
        // Converts the view's own bounds into the list's coordinates, so the touch lands on that
        // view inside the row.
        list.offsetDescendantRectToMyCoords(view, rect);
        float x = rect.exactCenterX(), y = rect.exactCenterY();
        long now = SystemClock.uptimeMillis();
        list.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, x, y, 0));
        // Down and up at the same point 50 ms apart register as a short tap, not a long press.
        list.dispatchTouchEvent(MotionEvent.obtain(now, now + 50, MotionEvent.ACTION_UP, x, y, 0));
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** From the home screen, as the user: the Winter Leather Trophy, then Organise in its menu. */
    static ActivityController<TournamentDetailsActivity> openHub(String userId) {
        // Signing in first clears all stored preferences, so the hub opens with only this user's
        // id set.
        TestSupport.signInAs(userId);
        Activity detail = openTournament("Winter Leather Trophy");
        shadowOf(detail).clickMenuItem(R.id.organiseTournament);
        // Returned as a controller; callers call get() on it for the hub screen.
        return Robolectric.buildActivity(TournamentDetailsActivity.class, started(detail, TournamentDetailsActivity.class)).setup();
    }

    static void addTeam(TournamentDetailsActivity hub, String name) {
        ((EditText) hub.findViewById(R.id.teamNameET)).setText(name);
        // The name goes into the hub's own field, which keeps its text when the add is refused.
        hub.findViewById(R.id.addTeamBtn).performClick();
    }

    /** Opens the team's add-player chooser and picks one way of adding. */
    static void addPlayer(TeamDetailsActivity team, int way) {
        team.findViewById(R.id.addPlayerFAB).performClick();
        // The chooser is the latest dialog, and the way picked is one of its buttons, given by
        // view id.
        ShadowDialog.getLatestDialog().findViewById(way).performClick();
    }

    /** Fills the player dialog on screen and presses Done. */
    static void fillPlayer(String first, String last, String phone) {
        // The player dialog must be the latest dialog on screen when this is called.
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        ((EditText) dialog.findViewById(R.id.playerFirstName)).setText(first);
        ((EditText) dialog.findViewById(R.id.playerLastName)).setText(last);
        ((EditText) dialog.findViewById(R.id.playerPhoneNumber)).setText(phone);
        confirm();
    }

    /** Presses the positive button of the dialog on screen; its handler runs on the main looper. */
    static void confirm() {
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    static String message() {
        // Reads the standard message view of the latest AlertDialog, not the app's custom notice
        // layout.
        return ((TextView) ShadowDialog.getLatestDialog().findViewById(android.R.id.message)).getText().toString();
    }

    /** Picks the entry of the popup menu on screen. */
    private static void pickFromPopup(String title) {
        // The popup's list is read from the latest popup window that Robolectric tracked for the
        // application.
        ListView menu = (ListView) shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView();
        for (int i = 0; i < menu.getAdapter().getCount(); i++) {
            // Items are compared by their toString() text; the click passes no view, only the
            // position and id.
            if (menu.getAdapter().getItem(i).toString().equals(title)) menu.performItemClick(null, i, i);
        }
    }

    /** The phone's contacts, as the contact picker hands one back: a name and a number. */
    public static class Contacts extends ContentProvider {
        @Override
        public Cursor query(Uri uri, String[] projection, String selection, String[] args, String order) {
            // Any query gets the same single row, whatever URI, projection or selection it asks
            // for.
            MatrixCursor cursor = new MatrixCursor(new String[]{Phone.DISPLAY_NAME, Phone.NUMBER});
            // The number is stored with a country prefix, a space and a dash, just as a contacts
            // app might keep it.
            cursor.addRow(new Object[]{"Meera Iyer", "+91 98222-00002"});
            return cursor;
        }

        /**
         * Returning true reports the provider as loaded, so queries can reach it.
         */
        @Override public boolean onCreate() { return true; }

        /**
         * The provider only serves reads; the type and write methods return null or 0 and change
         * nothing.
         */
        @Override public String getType(Uri uri) { return null; }

        @Override public Uri insert(Uri uri, ContentValues values) { return null; }

        @Override public int delete(Uri uri, String selection, String[] args) { return 0; }

        @Override public int update(Uri uri, ContentValues values, String selection, String[] args) { return 0; }
    }
}
