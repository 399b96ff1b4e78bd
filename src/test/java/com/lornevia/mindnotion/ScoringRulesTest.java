/*
 * Checks the refusals and end states of scoring as the app shows them. The cases are: a ball from
 * a user no longer a scorer, balls after the match was ended by posts to the backend, a scorer
 * added with wrong phone digits, and a scorer trying to remove the owner. Each test first posts
 * matches, tosses, scorers and balls through TestSupport, then drives the screens against that
 * state using ScoreMatchTest's static helpers.
 */
package com.lornevia.mindnotion;

import android.support.v7.widget.RecyclerView;
import android.view.View;

import com.lornevia.mindnotion.activity.AddScorerActivity;
import com.lornevia.mindnotion.activity.R;
import com.lornevia.mindnotion.activity.ScoreBoardActivity;

import org.json.JSONArray;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import backend.Backend;

import static com.lornevia.mindnotion.ScoreMatchTest.newUser;
import static com.lornevia.mindnotion.ScoreMatchTest.open;
import static com.lornevia.mindnotion.ScoreMatchTest.scorerRow;
import static com.lornevia.mindnotion.ScoreMatchTest.scorers;
import static com.lornevia.mindnotion.ScoreMatchTest.text;
import static com.lornevia.mindnotion.ScoreMatchTest.toss;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

/** The rules under scoring: who may score or manage the scorers, and a match that ends while its board is open. */
@RunWith(RobolectricTestRunner.class)
public class ScoringRulesTest {

    @Before
    public void start() {
        Backend.ensureStarted();
    }

    @Test
    public void ballFromSomeoneNoLongerAScorerIsRefused() {
        // Two users: one owns the match, the other is added as a scorer.
        String owner = newUser("9833300011"), scorer = newUser("9833300012");
        String match = sharedMatch(owner, scorer);
        ScoreBoardActivity board = open(scorerRow(scorer, 0).findViewById(R.id.startBtn), ScoreBoardActivity.class);
        // The scorer opens the board from their own list, and it loads with no ball yet.
        TestSupport.waitFor(() -> text(board, R.id.oversTV).equals("Overs 0.0 / 2"));
        // The owner removes the scorer through the backend while the board stays open.
        TestSupport.post("DeleteScorerFromMatch", "id", owner, "match_id", match, "player_id", scorer);
        board.findViewById(R.id.run0Btn).performClick();
        TestSupport.waitForToast("Only the match's scorers can score this match");
        // The overs are unchanged, so the refused ball was not recorded.
        assertEquals("Overs 0.0 / 2", text(board, R.id.oversTV));
    }

    @Test
    public void matchEndedByAnotherScorerTakesNoMoreBalls() {
        String me = newUser("9833300013");
        String match = TestSupport.createMatch(me, "4", "5", "1", "0", "0", "2026-06-02 10:00:00");
        toss(me, match, "4", "2");
        ScoreBoardActivity board = open(scorerRow(me, 0).findViewById(R.id.startBtn), ScoreBoardActivity.class);
        TestSupport.waitFor(() -> text(board, R.id.battingTeamTV).equals("Sharks batting, 1st innings"));
        // Sharks 6 all out (three wickets: four players), then Falcons 1 all out.
        TestSupport.ball(me, match, "5", "11", "6", "0", "0");
        for (String batsman : new String[]{"5", "2", "9"}) {
            TestSupport.ball(me, match, batsman, "11", "0", "0", "1");
        }
        // Falcons score 1 and then lose three wickets; 6 - 1 gives the 5-run margin.
        TestSupport.ball(me, match, "11", "5", "1", "0", "0");
        for (String batsman : new String[]{"11", "12", "6"}) {
            TestSupport.ball(me, match, batsman, "5", "0", "0", "1");
        }
        // The open board still shows balls to play, and its next ball is refused with the result.
        board.findViewById(R.id.run0Btn).performClick();
        TestSupport.waitForToast("The match has ended: Sharks won by 5 runs");

        // A board built anew from the same intent loads the ended state from the backend.
        ScoreBoardActivity again = Robolectric.buildActivity(ScoreBoardActivity.class, board.getIntent()).setup().get();
        TestSupport.waitFor(() -> text(again, R.id.resultTV).equals("Sharks won by 5 runs"));
        assertEquals("Falcons batting, 2nd innings", text(again, R.id.battingTeamTV));
        assertEquals("1/3", text(again, R.id.scoreTV));
        assertEquals(View.GONE, again.findViewById(R.id.ballButtonsLL).getVisibility());
    }

    @Test
    public void wrongPhoneDigitsAddNoScorer() throws Exception {
        String me = newUser("9833300014");
        String match = TestSupport.createMatch(me, "2", "4", "2", "0", "0", "2026-06-03 10:00:00");
        toss(me, match, "2", "2");
        AddScorerActivity scorers = scorers(me).get();
        TestSupport.waitFor(() -> ((RecyclerView) scorers.findViewById(R.id.recyclerViewScorer)).getAdapter().getItemCount() == 1);
        // Deepak Rao's phone ends in 008.
        assertFalse(ScoreMatchTest.searchScorer(scorers, "Deepak", "800").isFinishing());
        TestSupport.waitForToast("No match found");
        // The backend still lists a single scorer, the owner.
        assertEquals(1, new JSONArray(TestSupport.post("GetMatchScorer", "id", me, "match_id", match)).length());
    }

    @Test
    public void onlyTheOwnerRemovesScorers() {
        String scorer = newUser("9833300016");
        sharedMatch(newUser("9833300015"), scorer);
        // The scorer reaches the scorers screen of the owner's match from their own list.
        RecyclerView list = (RecyclerView) scorers(scorer).get().findViewById(R.id.recyclerViewScorer);
        TestSupport.waitFor(() -> list.getAdapter().getItemCount() == 2);
        // The scorer tries to remove the owner, the first in the list.
        ScoreMatchTest.delete(list, 0);
        TestSupport.waitForToast("Only the match owner can remove scorers");
        // Both rows remain after the refusal.
        TestSupport.waitFor(() -> list.getAdapter().getItemCount() == 2);
    }

    /** A tossed match of the owner's, two overs of Tigers against Eagles, which the other user may score too. */
    private static String sharedMatch(String owner, String scorer) {
        String match = TestSupport.createMatch(owner, "2", "3", "2", "0", "0", "2026-06-01 10:00:00");
        toss(owner, match, "2", "2");
        // Posted directly, the scorer needs no phone digits, and the shared match then shows up in
        // their own Scorer list.
        TestSupport.post("AddScorer", "id", owner, "match_id", match, "player_id", scorer, "player_phone", "", "tournament_id", "0");
        return match;
    }
}
