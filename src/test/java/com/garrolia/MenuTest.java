/*
 * Checks the menu reached through Host.menu: the animated background, the resume button with no
 * saved game, the intents started by two link buttons, and whether the privacy dialog appears. The
 * background test stops the activity's tick loop and then calls gameLogic directly, so a step
 * without tilt can be compared with one after a tilt.
 */
package com.garrolia;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.hardware.Sensor;
import android.view.View;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.SensorEventBuilder;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowSensor;

/** The menu: its moving background, its buttons and links, the privacy pop-up. */
@RunWith(RobolectricTestRunner.class)
public class MenuTest {

    private ActivityController<MainActivity> app;

    @After
    public void end() {
        Host.end(app);
    }

    @Test
    public void backgroundMovesOnTicksAndWithTilt() throws InterruptedException {
        app = Host.menu();
        MainActivity activity = app.get();
        MenuBackground background = activity.menuBackground;
        // The background is the first child of the menuBackground container. Its first x changing
        // by itself shows that the ticks move it.
        assertEquals(background, ((android.view.ViewGroup) activity.findViewById(R.id.menuBackground)).getChildAt(0));
        float start = background.x[0];
        Host.until(() -> background.x[0] != start);

        // Clearing activityThreadRunning stops the ticks, and the 200 ms sleep lets a tick in
        // progress finish, so the steps measured next come from the test's own gameLogic calls.
        activity.activityThreadRunning = false;
        Thread.sleep(200);
        float before = background.x[0];
        background.gameLogic();
        // One step without tilt gives the baseline distance.
        float flat = background.x[0] - before;
        // After an accelerometer reading of (6, 6, 5), one more step must move x by an amount that
        // differs from the baseline by more than 0.01.
        activity.onSensorChanged(SensorEventBuilder.newBuilder()
                .setSensor(ShadowSensor.newInstance(Sensor.TYPE_ACCELEROMETER))
                .setValues(new float[] {6, 6, 5}).build());
        before = background.x[0];
        background.gameLogic();
        assertNotEquals(flat, background.x[0] - before, 0.01f);
    }

    @Test
    public void buttonsAndLinks() {
        app = Host.menu();
        MainActivity activity = app.get();
        // A fresh start has no saved game, so the resume button is invisible rather than gone.
        assertEquals(View.INVISIBLE, activity.findViewById(R.id.MenuResumeGameButton).getVisibility());
        activity.findViewById(R.id.KniffelButton).performClick();
        // Each click starts an activity; getNextStartedActivity returns its intent, and the
        // intent's data is the link.
        assertEquals("market://details?id=com.garrolia.kniffel.live", shadowOf(activity).getNextStartedActivity().getDataString());
        activity.findViewById(R.id.buttonFaceBook).performClick();
        assertEquals("http://goto.games-company.example/fb-page/and-dga-free", shadowOf(activity).getNextStartedActivity().getDataString());
    }

    @Test
    public void privacyPopUpOnFirstInstall() {
        app = Host.menu();
        // The preferences are fresh, so the policy has not been accepted and its dialog is showing
        // once the menu is reached.
        assertTrue(ShadowAlertDialog.getLatestAlertDialog().isShowing());
    }

    @Test
    public void noPrivacyPopUpAfterUpdate() {
        // With soundEnabled already stored in PREFS_PRIVATE, as after an earlier install, no
        // dialog is created at all.
        RuntimeEnvironment.getApplication().getSharedPreferences(LudoActivity.PREFS_PRIVATE, Context.MODE_PRIVATE).edit().putBoolean("soundEnabled", true).commit();
        app = Host.menu();
        assertNull(ShadowAlertDialog.getLatestAlertDialog());
    }
}
