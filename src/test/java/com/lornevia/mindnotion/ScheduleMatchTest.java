package com.lornevia.mindnotion;

import android.widget.Button;

import com.lornevia.mindnotion.activity.ScheduleMatchActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowToast;

import static org.junit.Assert.assertEquals;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class ScheduleMatchTest {

    @Test
    public void submitWithoutTeamsIsRefused() {
        ScheduleMatchActivity activity = Robolectric.buildActivity(ScheduleMatchActivity.class).setup().get();
        TestSupport.screenshot(activity, "schedule_match");
        ((Button) activity.findViewById(com.lornevia.mindnotion.R.id.submitTeamScheduleBtn)).performClick();
        assertEquals("Please choose teams", ShadowToast.getTextOfLatestToast());
    }
}
