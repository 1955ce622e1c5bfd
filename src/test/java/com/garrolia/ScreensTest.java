/*
 * Covers the screens around the game: the intro, the sound question, help, options with their
 * sound and rules sub-screens, the Back key and the painted background. Navigation goes through
 * Host, which waits on activityState after each click. toggle checks a button's label before and
 * after one click. The options test restarts the app to see the choices read back from storage.
 */
package com.garrolia;

import static com.garrolia.LudoActivity.*;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;
import android.widget.TextView;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.GraphicsMode;

/** Start, help, options, sound, rules, the Back key and the screens' background. */
@RunWith(RobolectricTestRunner.class)
public class ScreensTest {

    private ActivityController<MainActivity> app;

    @After
    public void end() {
        Host.end(app);
    }

    private static String text(MainActivity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    /** Checks a toggle button's label, presses it and checks the label again. */
    private static void toggle(MainActivity activity, int id, String before, String after) {
        assertEquals(before, text(activity, id));
        activity.findViewById(id).performClick();
        assertEquals(after, text(activity, id));
    }

    @Test
    public void introLastsTwoSecondsThenSoundQuestionNextStartsMusicAndOpensMenu() {
        // The clock starts before Host.start, so the two-second check covers the whole intro.
        long started = System.currentTimeMillis();
        app = Host.start();
        MainActivity activity = app.get();
        Host.state(activity, ACTIVITY_STATE_INTRO);
        Host.state(activity, ACTIVITY_STATE_SOUNDQUESTION);
        // At least 2000 ms pass between the start and the sound question.
        assertTrue(System.currentTimeMillis() - started >= 2000);
        assertEquals(View.VISIBLE, activity.findViewById(R.id.SoundQuestionLayoutFull).getVisibility());
        // No music player exists before the question is answered; pressing Next creates one that
        // is playing.
        assertNull(activity.musicMediaPlayer);
        Host.click(activity, R.id.SoundQuestionNextButton, ACTIVITY_STATE_MENU);
        assertTrue(activity.musicMediaPlayer.isPlaying());
    }

    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    public void backgroundImageStretchesMbkgOverTheScreen() {
        app = Host.start();
        Host.state(app.get(), ACTIVITY_STATE_SOUNDQUESTION);
        View screen = app.get().getWindow().getDecorView();
        // Drawing into a bitmap yields real pixels only because the test runs in native graphics
        // mode.
        Bitmap bitmap = Bitmap.createBitmap(screen.getWidth(), screen.getHeight(), Bitmap.Config.ARGB_8888);
        screen.draw(new Canvas(bitmap));
        // Pixels near two opposite corners have the same opaque colour, so the background reaches
        // both edges.
        assertEquals(0xFF1E4D5C, bitmap.getPixel(2, 2));
        assertEquals(0xFF1E4D5C, bitmap.getPixel(bitmap.getWidth() - 3, bitmap.getHeight() - 3));
    }

    @Test
    public void helpShowsVersionAndGoesBack() {
        app = Host.menu();
        MainActivity activity = app.get();
        Host.click(activity, R.id.MenuHelpButton, ACTIVITY_STATE_HELP);
        assertEquals("v1.6.5", text(activity, R.id.HelpVersionTextView));
        Host.click(activity, R.id.HelpBackButton, ACTIVITY_STATE_MENU);
    }

    @Test
    public void optionsToggleWithLabelsAndAreKeptAcrossRestarts() {
        app = Host.menu();
        MainActivity activity = app.get();
        Host.click(activity, R.id.MenuOptionsButton, ACTIVITY_STATE_OPTIONS);
        // Board rotation starts on and the other three options start off; each click flips one of
        // them.
        toggle(activity, R.id.OptionsBoardRotationButton, "Board rotation: On", "Board rotation: Off");
        toggle(activity, R.id.OptionsAutoDiceButton, "Auto dice: Off", "Auto dice: On");
        toggle(activity, R.id.OptionsAutoMessagesButton, "Auto messages: Off", "Auto messages: On");
        toggle(activity, R.id.OptionsSkipRivalMovesButton, "Skip rival moves: Off", "Skip rival moves: On");
        Host.click(activity, R.id.OptionsBackButton, ACTIVITY_STATE_MENU);
        Host.end(app);

        // The flags are checked at the sound question, before the menu, so their values come from
        // what the previous run stored.
        app = Host.start();
        activity = app.get();
        Host.state(activity, ACTIVITY_STATE_SOUNDQUESTION);
        assertFalse(activity.optionsBoardRotation);
        assertTrue(activity.optionsAutoDice && activity.optionsAutoMessages && activity.optionsSkipRivalMoves);
    }

    @Test
    public void soundTogglesMusicAndSound() {
        app = Host.menu();
        MainActivity activity = app.get();
        Host.click(activity, R.id.MenuOptionsButton, ACTIVITY_STATE_OPTIONS);
        Host.click(activity, R.id.OptionsSoundButton, ACTIVITY_STATE_SOUND);
        // Turning music off removes the player entirely; turning it on again creates a new one
        // that is playing.
        toggle(activity, R.id.SoundMusicButton, "Music: On", "Music: Off");
        assertNull(activity.musicMediaPlayer);
        toggle(activity, R.id.SoundMusicButton, "Music: Off", "Music: On");
        assertTrue(activity.musicMediaPlayer.isPlaying());
        toggle(activity, R.id.SoundSoundButton, "Sound: On", "Sound: Off");
        // Turning sound off clears soundEnabled.
        assertFalse(activity.soundEnabled);
        Host.click(activity, R.id.SoundBackButton, ACTIVITY_STATE_OPTIONS);
    }

    @Test
    public void rulesToggleWithLabelsJumpingStoredInverted() {
        app = Host.menu();
        MainActivity activity = app.get();
        Host.click(activity, R.id.MenuOptionsButton, ACTIVITY_STATE_OPTIONS);
        Host.click(activity, R.id.OptionsRulesButton, ACTIVITY_STATE_RULES);
        // Three dice, jumping and forced kick start on, while pawn outside and blockade start off.
        toggle(activity, R.id.RulesThreeDiceButton, "Three dice: On", "Three dice: Off");
        toggle(activity, R.id.RulesJumpingButton, "Jumping: On", "Jumping: Off");
        toggle(activity, R.id.RulesForcedKickButton, "Forced kick: On", "Forced kick: Off");
        toggle(activity, R.id.RulesPawnOutsideButton, "Pawn outside: Off", "Pawn outside: On");
        toggle(activity, R.id.RulesBlockadeButton, "Blockade: Off", "Blockade: On");
        // After the toggles the labels read Off, Off, Off, On, On, but the array holds false,
        // true, false, true, true: the second entry, jumping, is stored inverted, so it is true
        // when jumping is off.
        assertArrayEquals(new boolean[] {false, true, false, true, true}, activity.optionsAdditionalRules);
        Host.click(activity, R.id.RulesBackButton, ACTIVITY_STATE_OPTIONS);
    }

    @Test
    public void backKeyGoesWhereOnKeyDownSays() {
        app = Host.menu();
        MainActivity activity = app.get();
        Host.click(activity, R.id.MenuNewGameButton, ACTIVITY_STATE_NEWGAME);
        // Back leads from new game and help to the menu, from sound and rules to options, and from
        // options to the menu.
        Host.back(activity, ACTIVITY_STATE_MENU);
        Host.click(activity, R.id.MenuHelpButton, ACTIVITY_STATE_HELP);
        Host.back(activity, ACTIVITY_STATE_MENU);
        Host.click(activity, R.id.MenuOptionsButton, ACTIVITY_STATE_OPTIONS);
        Host.click(activity, R.id.OptionsSoundButton, ACTIVITY_STATE_SOUND);
        Host.back(activity, ACTIVITY_STATE_OPTIONS);
        Host.click(activity, R.id.OptionsRulesButton, ACTIVITY_STATE_RULES);
        Host.back(activity, ACTIVITY_STATE_OPTIONS);
        Host.back(activity, ACTIVITY_STATE_MENU);
        // The first Back on the menu stays there without finishing; a second one finishes the
        // activity, while activityState still reads menu.
        assertFalse(activity.isFinishing());
        Host.back(activity, ACTIVITY_STATE_MENU);
        assertTrue(activity.isFinishing());
    }
}
