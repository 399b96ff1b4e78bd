package com.lornevia.mindnotion;

import android.app.Activity;
import android.content.Intent;

import com.lornevia.mindnotion.activity.R;
import com.lornevia.mindnotion.activity.TeamProfileActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.time.YearMonth;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import backend.Backend;

import static com.lornevia.mindnotion.PlayersAndTeamsTest.stat;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The rules under the player and team screens: who may follow, and what the balls count for. */
@RunWith(RobolectricTestRunner.class)
public class PlayersAndTeamsRulesTest {

    @Test
    public void theGuestIsAskedToSignInToFollow() {
        Backend.ensureStarted();
        TestSupport.signInAs("1");
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), TeamProfileActivity.class).putExtra("team_id", "2");
        Activity profile = Robolectric.buildActivity(TeamProfileActivity.class, intent).setup().get();
        shadowOf(profile).clickMenuItem(R.id.follow);
        TestSupport.waitForToast("Please sign in to follow");
    }

    @Test
    public void leaderboardsAndTheProfileCountWhatEachBallGives() throws Exception {
        Backend.ensureStarted();
        int runs = stat("LearderboardBatsman", "0", "tennis_box", "7", "max_runs");
        int faced = stat("LearderboardBatsman", "0", "tennis_box", "7", "max_balls");
        int conceded = stat("LearderboardBowler", "0", "tennis_box", "6", "max_runs");
        int bowled = stat("LearderboardBowler", "0", "tennis_box", "6", "max_balls");
        int wickets = stat("LearderboardBowler", "0", "tennis_box", "6", "max_wicket");
        int sameMonthTwoMonthsAgo = stat("LearderboardBatsman", "3", "tennis_box", "7", "max_runs");
        int profileRuns = profileRuns("7");
        // Karan Desai (Tigers) bats and Rahul Nair (Eagles) bowls, in a box match of 14 months ago.
        String match = TestSupport.createMatch("3", "2", "3", "2", "0", "0", YearMonth.now().minusMonths(14) + "-10 10:00:00");
        TestSupport.ball("3", match, "7", "6", "2", "1", "0");
        TestSupport.ball("3", match, "7", "6", "4", "2", "0");
        TestSupport.ball("3", match, "7", "6", "0", "0", "1");

        // The wide (and its 2 runs) is the bowler's alone; the no ball is faced and its 4 runs are
        // the batsman's; only the legal ball counts as bowled and takes the wicket.
        assertEquals(runs + 4, stat("LearderboardBatsman", "0", "tennis_box", "7", "max_runs"));
        assertEquals(faced + 2, stat("LearderboardBatsman", "0", "tennis_box", "7", "max_balls"));
        assertEquals(conceded + 3 + 5, stat("LearderboardBowler", "0", "tennis_box", "6", "max_runs"));
        assertEquals(bowled + 1, stat("LearderboardBowler", "0", "tennis_box", "6", "max_balls"));
        assertEquals(wickets + 1, stat("LearderboardBowler", "0", "tennis_box", "6", "max_wicket"));
        // A month list is that month of this year only.
        assertEquals(sameMonthTwoMonthsAgo, stat("LearderboardBatsman", "3", "tennis_box", "7", "max_runs"));
        assertEquals(profileRuns + 4, profileRuns("7"));
    }

    private static int profileRuns(String playerId) {
        Matcher runs = Pattern.compile("<td>Runs</td><td>(\\d+)</td>").matcher(TestSupport.page("player_profile.php?id=" + playerId));
        assertTrue(runs.find());
        return Integer.parseInt(runs.group(1));
    }
}
