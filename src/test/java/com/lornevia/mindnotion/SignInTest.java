/*
 * Drives the sign-in screen under Robolectric against the test backend, which open starts before
 * it builds a fresh screen for each test. Each test clicks through one path and judges the outcome
 * by toasts, by the started-activity queue and by stored preferences.
 */
package com.lornevia.mindnotion;

import android.content.Intent;
import android.widget.EditText;

import com.lornevia.mindnotion.activity.HomeActivity;
import com.lornevia.mindnotion.activity.R;
import com.lornevia.mindnotion.activity.SignInActivity;
import com.lornevia.mindnotion.constant.Constants;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import backend.Backend;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

/** Sign-in's other paths: a wrong code, no phone, and going on as the guest. */
@RunWith(RobolectricTestRunner.class)
public class SignInTest {
    private SignInActivity activity;

    @Before
    public void open() {
        Backend.ensureStarted();
        // setup() takes the screen through create, start and resume, so its views are laid out and
        // can be clicked.
        activity = Robolectric.buildActivity(SignInActivity.class).setup().get();
    }

    @Test
    public void wrongCodeShowsTheBackendMessageAndStays() {
        ((EditText) activity.findViewById(R.id.username)).setText("9811100002");
        activity.findViewById(R.id.resendOTP).performClick();
        // The backend makes the code it issued for a phone readable as a system property named
        // after that number, and the wait holds until it appears.
        TestSupport.waitFor(() -> System.getProperty("backend.otp.9811100002") != null);
        // Picks whichever of two codes differs from the issued one, so the code typed is never the
        // right one.
        String wrong = System.getProperty("backend.otp.9811100002").equals("000000") ? "111111" : "000000";
        ((EditText) activity.findViewById(R.id.OTP)).setText(wrong);
        activity.findViewById(R.id.submitBtn).performClick();
        TestSupport.waitForToast("Invalid OTP. Please try again");
        // Staying means the screen neither finishes nor starts another activity.
        assertFalse(activity.isFinishing());
        assertNull(shadowOf(activity).getNextStartedActivity());
    }

    @Test
    public void emptyPhoneIsRefused() {
        activity.findViewById(R.id.resendOTP).performClick();
        // With no number typed the refusal comes at once, so the toast is read without waiting.
        assertEquals("Please enter phone number", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void maybeLaterGoesHomeAsTheGuest() {
        activity.findViewById(R.id.maybelaterLL).performClick();
        Intent home = shadowOf(activity).getNextStartedActivity();
        assertEquals(HomeActivity.class.getName(), home.getComponent().getClassName());
        // The guest is stored as user "1" named "Guest"; the defaults "0" and "" make a missing
        // entry fail these assertions.
        assertEquals("1", TestSupport.prefs().getString(Constants.USER_ID, "0"));
        assertEquals("Guest", TestSupport.prefs().getString(Constants.NAME, ""));
    }
}
