/*
 * Plays Ludo games through MainActivity under Robolectric, moving between screens by clicking
 * buttons and waiting on activityState through Host. The helpers fix every throw by replacing
 * GameView.random and touch the board in an 800×480 frame scaled to the view. A move is always:
 * touch the dice, wait for the choose phase, then touch a pawn. Some tests skip play by writing
 * pawn positions into GameView while holding its monitor. Each test keeps its controller in app,
 * so end closes whichever activity was started last, even one started partway through a test.
 */
package com.garrolia;

import static com.garrolia.GameView.HOME;
import static com.garrolia.LudoActivity.*;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertSame;

import android.hardware.Sensor;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.SensorEventBuilder;
import org.robolectric.shadows.ShadowSensor;

import java.util.Random;

/** A game from the launcher, black (human) against yellow (telephone), and resuming it. */
@RunWith(RobolectricTestRunner.class)
public class GameTest {

    /**
     * Reassigned whenever a test restarts the app, so end always closes the latest controller.
     */
    private ActivityController<MainActivity> app;

    @After
    public void end() {
        Host.end(app);
    }

    /**
     * Opens the new-game screen and accepts the default seats; the activity's gameView is read
     * only after the game state is reached.
     */
    private static GameView newGame(MainActivity activity) {
        Host.click(activity, R.id.MenuNewGameButton, ACTIVITY_STATE_NEWGAME);
        Host.click(activity, R.id.NewGameNextButton, ACTIVITY_STATE_GAME);
        return activity.gameView;
    }

    /**
     * Every later throw is fixed: nextInt returns value - 1 for any bound, so dice(game, 6) makes
     * it return 5.
     */
    private static void dice(GameView game, int value) {
        game.random = new Random() {
            public int nextInt(int bound) {
                return value - 1;
            }
        };
    }

    /**
     * Coordinates are in an 800×480 frame scaled to the view's size: on a 1600×960 view, (640, 90)
     * lands at (1280, 180). Only a down event is sent.
     */
    private static void touch(GameView game, float x, float y) {
        game.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, x * game.getWidth() / 800, y * game.getHeight() / 480, 0));
    }

    /**
     * The position from game.point(0, pawn) for player 0, black, goes through touch, which treats
     * it as an 800×480 coordinate.
     */
    private static void touchPawn(GameView game, int pawn) {
        float[] xy = game.point(0, pawn);
        touch(game, xy[0], xy[1]);
    }

    private static void phase(GameView game, int phase) {
        Host.until(() -> game.phase == phase);
    }

    /** Black throws a 6 by touching the dice and moves its first pawn: out of home, or six fields on. */
    private static void blackMovesFirstPawnWithASix(GameView game) {
        dice(game, 6);
        touch(game, 640, 90); // the dice
        // A pawn can be chosen only after the throw is handled, so the pawn touch waits for the
        // choose phase.
        phase(game, GameView.PHASE_CHOOSE);
        touchPawn(game, 0);
    }

    /** From the launcher into a new game where black brings out a pawn with a 6, then back to the menu. */
    private GameView blackOutThenMenu() {
        app = Host.menu();
        MainActivity activity = app.get();
        GameView game = newGame(activity);
        blackMovesFirstPawnWithASix(game);
        // The game view is returned so callers can compare it with the one they get on resume.
        Host.back(activity, ACTIVITY_STATE_MENU);
        return game;
    }

    /** The menu is built on this thread, so a pause that waited for it would never end: after 3 s a watcher frees it. */
    private void pauseBeforeTheMenuIsBuilt(MainActivity activity) {
        // The one-element array lets the watcher's lambda set a flag that this thread reads after
        // the pause returns.
        boolean[] waited = new boolean[1];
        Thread watcher = new Thread(() -> {
            try {
                Thread.sleep(3000);
                waited[0] = true;
                // Setting ACTIVITY_STATE_NONE releases a pause that is stuck waiting, so the test
                // can go on and fail on the assertion below instead of hanging.
                activity.activityState = ACTIVITY_STATE_NONE;
            } catch (InterruptedException e) {
            }
        });
        watcher.start();
        // If the pause returns within three seconds, interrupt wakes the sleeping watcher before
        // it sets the flag, so waited stays false.
        app.pause();
        watcher.interrupt();
        assertFalse("the pause waited for the menu", waited[0]);
    }

    @Test
    public void playToTheEnd() {
        app = Host.menu();
        MainActivity activity = app.get();
        GameView game = newGame(activity);
        assertSame(activity.findViewById(R.id.game_frame), game.getParent());
        assertEquals(View.VISIBLE, activity.findViewById(R.id.bottom_frame).getVisibility());
        blackMovesFirstPawnWithASix(game);
        // The rigged 6 has brought black's first pawn out of home onto field 0.
        assertEquals(0, game.pawn[0][0]);
        // An accelerometer event is sent straight to the activity, and the game is next awaited in
        // the choose phase with no touch on the dice, so the event alone must bring the game back
        // to choosing.
        activity.onSensorChanged(SensorEventBuilder.newBuilder()
                .setSensor(ShadowSensor.newInstance(Sensor.TYPE_ACCELEROMETER))
                .setValues(new float[] {20, 20, 9.8f}).build());
        phase(game, GameView.PHASE_CHOOSE);
        // Both writes are made under the game's monitor, so code synchronized on the game sees
        // them together; yellow's first pawn is placed on field 0 so it can move later.
        synchronized (game) {
            dice(game, 3);
            game.pawn[1][0] = 0;
        }
        touchPawn(game, 0);
        // Field 0 plus the 6 still rigged for that throw gives field 6; black then throws again,
        // this time with the rigged 3.
        Host.until(() -> game.pawn[0][0] == 6 && game.phase == GameView.PHASE_THROW);
        touch(game, 640, 90);
        phase(game, GameView.PHASE_CHOOSE);
        touchPawn(game, 0);
        // Yellow's pawn moves from 0 to 3 with the same rigged 3, and no input from the test is
        // needed.
        Host.until(() -> game.pawn[1][0] == 3); // the telephone moves by itself
        Host.until(() -> game.turn == 0 && game.phase == GameView.PHASE_THROW);

        synchronized (game) {
            // With the rigged 1, the first pawn moves from 39 to 40, next to the others on 41 to
            // 43, and the game is then expected to end.
            game.pawn[0] = new int[] {39, 41, 42, 43};
            dice(game, 1);
        }
        touch(game, 640, 90);
        phase(game, GameView.PHASE_CHOOSE);
        touchPawn(game, 0);
        phase(game, GameView.PHASE_OVER);
        // place ranks black first and yellow second; the other two seats keep 0.
        assertArrayEquals(new int[] {1, 2, 0, 0}, game.place);
        assertEquals("Game over", game.status);
    }

    @Test
    public void resumeTheSameGame() {
        GameView game = blackOutThenMenu();
        MainActivity activity = app.get();
        // A saved game makes the resume button visible, whereas MenuTest finds it invisible on a
        // fresh start.
        assertEquals(View.VISIBLE, activity.findViewById(R.id.MenuResumeGameButton).getVisibility());
        Host.click(activity, R.id.MenuResumeGameButton, ACTIVITY_STATE_GAME);
        // Resuming in the same activity keeps the same GameView object, with its pawn still on
        // field 0.
        assertSame(game, activity.gameView);
        assertEquals(0, game.pawn[0][0]);
        // Back is sent directly instead of through Host.back, which would wait for the menu; the
        // pause has to come while the screen change is still pending.
        activity.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        pauseBeforeTheMenuIsBuilt(activity);
        Host.state(activity, ACTIVITY_STATE_MENU);
        app.stop().destroy();

        app = Host.menu();
        app.pause().resume(); // a pause before the game screen keeps the saved game
        activity = app.get();
        Host.click(activity, R.id.MenuResumeGameButton, ACTIVITY_STATE_GAME);
        GameView resumed = activity.gameView;
        // A new activity builds a new GameView whose pawns, names and turn match the saved game.
        assertNotSame(game, resumed);
        assertArrayEquals(game.pawn[0], resumed.pawn[0]);
        assertArrayEquals(game.name, resumed.name);
        assertEquals(game.turn, resumed.turn);
        Host.back(activity, ACTIVITY_STATE_MENU);
        // A new game started after a resume puts the first pawn back at HOME.
        assertEquals(HOME, newGame(activity).pawn[0][0]);
    }

    @Test
    public void resumeAfterEverySeatWasEmptied() {
        GameView game = blackOutThenMenu();
        MainActivity activity = app.get();
        Host.click(activity, R.id.MenuNewGameButton, ACTIVITY_STATE_NEWGAME);
        // Seat 0 is touched at (100, 100) and seat 1 at (500, 100), and each is emptied with its X
        // button; the screen is then left with Back.
        for (int seat = 0; seat < 2; seat++) {
            activity.newGame.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 100 + 400 * seat, 100, 0));
            activity.findViewById(seat == 0 ? R.id.XButton0 : R.id.XButton1).performClick();
        }
        Host.click(activity, R.id.NewGameBackButton, ACTIVITY_STATE_MENU);
        // Ending the app and starting it again means the game must be read back from storage.
        Host.end(app);

        app = Host.menu();
        activity = app.get();
        Host.click(activity, R.id.MenuResumeGameButton, ACTIVITY_STATE_GAME);
        GameView resumed = activity.gameView;
        // The resumed game still has the types, names, pawns and turn from before the seats were
        // emptied, and it can be played: a 6 moves the pawn from 0 to 6.
        assertArrayEquals(game.type, resumed.type);
        assertArrayEquals(game.name, resumed.name);
        assertArrayEquals(game.pawn[0], resumed.pawn[0]);
        assertEquals(game.turn, resumed.turn);
        blackMovesFirstPawnWithASix(resumed);
        Host.until(() -> resumed.pawn[0][0] == 6);
        Host.back(activity, ACTIVITY_STATE_MENU);
    }
}
