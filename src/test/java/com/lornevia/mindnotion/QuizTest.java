/*
 * Signs in as user 12, opens the quiz from the home menu and answers five questions in order,
 * checking the verdict dialog after each and, at the end, the points total that FetchCoinMaster
 * reports before and after. The fields quiz and lastQuestion carry state from one answer call to
 * the next: answer waits until the question text differs from the one answered last, so each call
 * acts on a new question. message reads whatever dialog is latest, so each verdict is read right
 * after submit, and the completion message only once it has appeared.
 */
package com.lornevia.mindnotion;

import android.app.Dialog;
import android.content.Intent;
import android.support.v7.app.AlertDialog;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;

import com.lornevia.mindnotion.activity.HomeActivity;
import com.lornevia.mindnotion.activity.QuizActivity;
import com.lornevia.mindnotion.activity.R;

import org.json.JSONArray;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import backend.Backend;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

/** The quiz from the home menu: verdicts, points for right answers, and its end. */
@RunWith(RobolectricTestRunner.class)
public class QuizTest {
    /**
     * The quiz screen every answer call acts on; it is set before the first answer.
     */
    private QuizActivity quiz;
    /**
     * Empty at the start, so the first shown question already counts as new.
     */
    private String lastQuestion = "";

    @Test
    public void answersAreJudgedScoredAndTheQuizEnds() throws Exception {
        Backend.ensureStarted();
        TestSupport.signInAs("12");
        // The total before the quiz, so the check adds only the points earned here.
        int before = points("12");
        HomeActivity home = Robolectric.buildActivity(HomeActivity.class).setup().get();
        shadowOf(home).clickMenuItem(R.id.quiz);
        // The menu tap starts the quiz screen; its Intent is taken and built into an activity.
        Intent intent = shadowOf(home).getNextStartedActivity();
        quiz = Robolectric.buildActivity(QuizActivity.class, intent).setup().get();

        answer("11", "Given answer is correct.");
        // The second right answer sits at the same place as the first one.
        answer("6", "Given answer is correct.");
        answer("20", "Ohh, incorrect answer");
        answer("Wide", "Given answer is correct.");
        answer("6", "Given answer is correct.");
        // The completion dialog comes after the last verdict is dismissed, so it is awaited.
        TestSupport.waitFor(() -> message().equals("Quiz is completed. Thank you for attempting quiz."));
        // Silver 10 + 10, Gold 20 (the wrong one earns nothing), Platinum 50.
        assertEquals(before + 90, points("12"));
    }

    private void answer(final String option, String verdict) {
        final RadioGroup options = (RadioGroup) quiz.findViewById(R.id.optioRadioGroup);
        final TextView question = (TextView) quiz.findViewById(R.id.question);
        // Waits for both a new question text and the wanted option, since the options load
        // together with the question.
        TestSupport.waitFor(() -> !question.getText().toString().equals(lastQuestion) && find(options, option) != null);
        lastQuestion = question.getText().toString();
        // Picking the radio button before submit is what gets judged.
        find(options, option).performClick();
        quiz.findViewById(R.id.submitQuizBtn).performClick();
        // The verdict dialog is open right after submit and must be dismissed before the next
        // question.
        assertEquals(verdict, message());
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(AlertDialog.BUTTON_POSITIVE).performClick();
    }

    private static RadioButton find(RadioGroup group, String text) {
        for (int i = 0; i < group.getChildCount(); i++) {
            RadioButton button = (RadioButton) group.getChildAt(i);
            if (button.getText().toString().equals(text)) {
                return button;
            }
        }
        return null;
    }

    private static String message() {
        Dialog dialog = ShadowDialog.getLatestDialog();
        // Gives an empty string when no dialog or no message view exists, so waits can keep
        // polling.
        TextView message = dialog == null ? null : (TextView) dialog.findViewById(android.R.id.message);
        return message == null ? "" : message.getText().toString();
    }

    private static int points(String userId) throws Exception {
        // The ranking is a JSON array; this user's TotalPoints is found by user_profile_id, and 0
        // is returned if the user is not listed.
        JSONArray ranking = new JSONArray(TestSupport.post("FetchCoinMaster", "id", userId));
        for (int i = 0; i < ranking.length(); i++) {
            if (ranking.getJSONObject(i).getString("user_profile_id").equals(userId)) {
                return ranking.getJSONObject(i).getInt("TotalPoints");
            }
        }
        return 0;
    }
}
