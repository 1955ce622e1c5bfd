/*
 * Provides the shared steps for the Robolectric tests. start registers every raw resource with
 * ShadowMediaPlayer and then builds MainActivity. The other helpers click a button or send Back,
 * then run the main looper until activityState reaches the expected value. Every wait goes through
 * until, which fails the test after ten seconds.
 */
package com.garrolia;

import static com.garrolia.LudoActivity.*;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.graphics.Bitmap;
import android.os.Looper;
import android.view.KeyEvent;
import android.view.View;

import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;

import java.io.FileOutputStream;
import java.lang.reflect.Field;
import java.util.function.BooleanSupplier;

/** The host's part: starts MainActivity under Robolectric and lets its worker and main thread run. */
class Host {

    static ActivityController<MainActivity> start() {
        // Each R.raw field holds a resource id. Its android.resource URI gets a 100000 ms duration
        // and no preparation delay, so MediaPlayer can load it under Robolectric.
        for (Field raw : R.raw.class.getFields()) {
            try {
                ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource("android.resource://com.garrolia.dgafree/" + raw.getInt(null)),
                        new ShadowMediaPlayer.MediaInfo(100000, 0));
            } catch (IllegalAccessException e) {
                throw new AssertionError(e);
            }
        }
        // setup takes the activity through create, start, postCreate and resume, and makes it
        // visible.
        return Robolectric.buildActivity(MainActivity.class).setup();
    }

    /** Runs the main looper until the condition holds, for at most ten seconds. */
    static void until(BooleanSupplier condition) {
        long end = System.currentTimeMillis() + 10000;
        while (!condition.getAsBoolean()) {
            // The deadline is checked only while the condition is false, so a condition that
            // already holds passes at once.
            assertTrue("timed out", System.currentTimeMillis() < end);
            // idle runs the queued main-looper tasks; the 5 ms sleep gives the app's own threads
            // time to change state.
            shadowOf(Looper.getMainLooper()).idle();
            try {
                Thread.sleep(5);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
        }
    }

    static void state(MainActivity activity, int state) {
        until(() -> activity.activityState == state);
    }

    /** Starts the app and goes through the sound question to the menu. */
    static ActivityController<MainActivity> menu() {
        ActivityController<MainActivity> app = start();
        state(app.get(), ACTIVITY_STATE_SOUNDQUESTION);
        click(app.get(), R.id.SoundQuestionNextButton, ACTIVITY_STATE_MENU);
        return app;
    }

    static void click(MainActivity activity, int id, int state) {
        activity.findViewById(id).performClick();
        state(activity, state);
    }

    static void back(MainActivity activity, int state) {
        activity.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        state(activity, state);
    }

    /** Lets a pending screen change finish and ends the app. */
    static void end(ActivityController<MainActivity> app) {
        // Waits for any screen change in progress to finish before the lifecycle calls that close
        // the app.
        until(() -> app.get().activityState != ACTIVITY_STATE_CHANGE_STATE);
        app.pause().stop().destroy();
    }

    /**
     * Draws the whole window into an ARGB bitmap and writes it out as a full-quality PNG. StartApp
     * calls it under native graphics mode.
     */
    static void screenshot(MainActivity activity, String file) throws Exception {
        View view = activity.getWindow().getDecorView();
        Bitmap bitmap = Bitmap.createBitmap(view.getWidth(), view.getHeight(), Bitmap.Config.ARGB_8888);
        view.draw(new android.graphics.Canvas(bitmap));
        try (FileOutputStream out = new FileOutputStream(file)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
    }
}
