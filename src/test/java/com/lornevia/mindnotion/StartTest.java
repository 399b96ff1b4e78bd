/*
 * Runs the app from its launcher entry to the home screen under Robolectric against the test
 * backend, saving screenshots on the way. The launcher activity is read from the package manager,
 * so the test follows whatever screen the manifest names. It asks the backend for a code and reads
 * it back from the system property kept for that phone. After submitting, it checks the stored
 * phone, name and user id, then builds home from the intent sign-in started.
 */
package com.lornevia.mindnotion;

import android.app.Activity;
import android.content.Intent;
import android.widget.EditText;

import com.lornevia.mindnotion.activity.HomeActivity;
import com.lornevia.mindnotion.activity.R;
import com.lornevia.mindnotion.constant.Constants;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

import backend.Backend;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * The app's start as a user meets it (the README's start command runs this): the launcher screen,
 * signing in with the code the backend sent, and the home screen. Screenshots go to
 * target/screenshots/sign_in.png and home.png.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class StartTest {

    @Test
    public void launcherSignsInWithTheIssuedCodeAndOpensHome() throws Exception {
        Backend.ensureStarted();
        Intent launch = RuntimeEnvironment.getApplication().getPackageManager()
                .getLaunchIntentForPackage(RuntimeEnvironment.getApplication().getPackageName());
        // Loading the class by name lets Robolectric build the launcher screen from the same
        // intent the system would deliver.
        Class<? extends Activity> launcher = Class.forName(launch.getComponent().getClassName()).asSubclass(Activity.class);
        final Activity signIn = Robolectric.buildActivity(launcher, launch).setup().get();
        TestSupport.screenshot(signIn, "sign_in");

        ((EditText) signIn.findViewById(R.id.username)).setText("9811100001");
        signIn.findViewById(R.id.resendOTP).performClick();
        // The code exists only after the backend has answered, so the test waits for the property.
        TestSupport.waitFor(() -> System.getProperty("backend.otp.9811100001") != null);
        ((EditText) signIn.findViewById(R.id.OTP)).setText(System.getProperty("backend.otp.9811100001"));
        signIn.findViewById(R.id.submitBtn).performClick();
        // Sign-in finishes itself on success, so waiting for that also waits for the sign-in
        // request.
        TestSupport.waitFor(signIn::isFinishing);

        Intent home = shadowOf(signIn).getNextStartedActivity();
        assertEquals(HomeActivity.class.getName(), home.getComponent().getClassName());
        // The defaults "" and null make a missing entry fail the checks.
        assertEquals("9811100001", TestSupport.prefs().getString(Constants.TELEPHONE, ""));
        assertNotNull(TestSupport.prefs().getString(Constants.NAME, null));
        // Real users start at 2; 1 is the guest.
        assertTrue(Integer.parseInt(TestSupport.prefs().getString(Constants.USER_ID, "0")) >= 2);
        // Home is built from the intent sign-in queued, so it gets whatever extras sign-in passed.
        TestSupport.screenshot(Robolectric.buildActivity(HomeActivity.class, home).setup().get(), "home");
    }
}
