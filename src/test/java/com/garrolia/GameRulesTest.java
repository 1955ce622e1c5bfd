/*
 * Checks GameView's rules and turn flow on an activity built by Robolectric, with black as the
 * human seat 0 and yellow as the telephone seat 1. Each test starts a fresh game, fixes the dice
 * with a Random that always returns one value, and sets pawns, rules and options straight on the
 * public fields. Rule methods such as target and movable are checked alone, while turn flow goes
 * through rolled, move and gameLogic ticks as the worker would drive it.
 */
package com.garrolia;

import static com.garrolia.GameView.HOME;
import static com.garrolia.GameView.NO_MOVE;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.Random;

/** The rules and options of the game, on a board of black (human) and yellow (telephone). */
@RunWith(RobolectricTestRunner.class)
public class GameRulesTest {

    private MainActivity activity;
    private GameView game;

    @Before
    public void newGame() {
        activity = Robolectric.buildActivity(MainActivity.class).create().get();
        activity.loadSettings(); // seats human, telephone; three dice, jumping and forced kick on
        game = new GameViewSD(activity);
        game.initGameView();
        game.initGame();
    }

    /**
     * Both the rolling frames in gameLogic and the final throw in rolled then show value.
     */
    private void dice(int value) {
        game.random = new Random() {
            public int nextInt(int bound) {
                return value - 1;
            }
        };
    }

    private void ticks(int count) {
        for (int n = 0; n < count; n++) game.gameLogic();
    }

    private static boolean[] movable(boolean... values) {
        return values;
    }

    @Test
    public void legalMoves() {
        // All pawns start home, so only a 6 moves any, and with field 0 empty each of the four may
        // come out.
        assertArrayEquals(movable(false, false, false, false), game.movable(0, 5));
        assertArrayEquals(movable(true, true, true, true), game.movable(0, 6));
        game.pawn[0] = new int[] {0, HOME, HOME, HOME};
        // A pawn on the start field blocks the others, as a second own pawn may stand there only
        // under the blockade rule.
        assertArrayEquals(movable(true, false, false, false), game.movable(0, 6));
        game.pawn[0] = new int[] {3, 5, 39, 42};
        assertEquals(NO_MOVE, game.target(0, 0, 2)); // own colour
        assertEquals(7, game.target(0, 1, 2));
        // 39 + 4 = 43 passes the own pawn on 42, allowed while jumping is on; 42 + 2 = 44 below is
        // past LAST.
        assertEquals(43, game.target(0, 2, 4));
        assertEquals(NO_MOVE, game.target(0, 2, 5)); // past the last goal field
        assertEquals(NO_MOVE, game.target(0, 3, 2));
    }

    @Test
    public void sixBringsOutAndThrowsAgainThenTheNextSeat() {
        // Black moves first because initGame starts from the seat after 3.
        dice(6);
        game.rolled();
        game.move(0);
        assertEquals(0, game.pawn[0][0]);
        assertEquals(0, game.turn);
        assertEquals(GameView.PHASE_THROW, game.phase);
        dice(3);
        game.rolled();
        game.move(0);
        // Three ticks step the pawn to 1, 2 and 3; reaching moveTarget calls arrive, which passes
        // the turn.
        ticks(3);
        assertEquals(3, game.pawn[0][0]);
        assertEquals(1, game.turn);
    }

    @Test
    public void kickSendsTheRivalHome() {
        game.pawn[0] = new int[] {3, HOME, HOME, HOME};
        game.pawn[1] = new int[] {35, HOME, HOME, HOME}; // yellow on track field 5
        // A 2 takes black from 3 to field 5, where yellow stands; two ticks step it there and
        // arrive sends yellow home.
        dice(2);
        game.rolled();
        game.move(0);
        ticks(2);
        assertEquals(HOME, game.pawn[1][0]);
        assertEquals("Black kicks Yellow", game.message);
    }

    @Test
    public void forcedKickAllowsOnlyKicking() {
        game.pawn[0] = new int[] {3, 20, HOME, HOME};
        game.pawn[1] = new int[] {35, HOME, HOME, HOME};
        // Pawn 1 could go from 20 to 22, but forced kick keeps only the kicking pawn.
        assertArrayEquals(movable(true, false, false, false), game.movable(0, 2));
        activity.optionsAdditionalRules[2] = false;
        assertArrayEquals(movable(true, true, false, false), game.movable(0, 2));
    }

    @Test
    public void blockadeMayNotBePassedLandedOnOrKicked() {
        game.pawn[0] = new int[] {3, 5, HOME, HOME};
        game.pawn[1] = new int[] {33, HOME, HOME, HOME}; // yellow on track field 3
        assertEquals(NO_MOVE, game.target(0, 0, 2));
        activity.optionsAdditionalRules[4] = true;
        assertEquals(5, game.target(0, 0, 2));
        game.pawn[0][0] = 5;
        // With two black pawns on field 5, yellow from 33 can neither land there with a 2 nor pass
        // it with a 3, but a 1 to 34 is free.
        assertEquals(NO_MOVE, game.target(1, 0, 2));
        assertEquals(NO_MOVE, game.target(1, 0, 3));
        assertEquals(34, game.target(1, 0, 1));
    }

    @Test
    public void jumpingInTheGoal() {
        game.pawn[0] = new int[] {40, 41, HOME, HOME};
        assertEquals(42, game.target(0, 0, 2));
        // Place 41 holds an own pawn, so landing there fails, while passing it with a 2 is
        // allowed.
        assertEquals(NO_MOVE, game.target(0, 0, 1));
        activity.optionsAdditionalRules[1] = true; // stored inverted: jumping off
        assertEquals(NO_MOVE, game.target(0, 0, 2));
        assertEquals(42, game.target(0, 1, 1));
    }

    @Test
    public void threeThrowsForASixOnlyWithNoPawnThatCouldMove() {
        // With every pawn home a 3 gives no move, so the seat keeps throwing until throwCount
        // reaches 3.
        dice(3);
        game.rolled();
        game.rolled();
        assertEquals(0, game.turn);
        assertEquals("Black cannot move", game.notice);
        game.rolled();
        assertEquals(1, game.turn);
        // Without the rule yellow's one failed throw passes the turn back to black.
        activity.optionsAdditionalRules[0] = false;
        game.rolled();
        assertEquals(0, game.turn);
        activity.optionsAdditionalRules[0] = true;
        // 41 + 1 = 42 is free, so couldNotMove is false and one failed 3 ends the turn.
        game.pawn[0] = new int[] {41, 43, HOME, HOME}; // could move with a 1
        game.rolled();
        assertEquals(1, game.turn);
    }

    @Test
    public void finishingOrderAndGameEnd() {
        // A third player keeps the first finisher from ending the game.
        game.type[2] = 2;
        game.name[2] = "Green";
        game.pawn[0] = new int[] {39, 41, 42, 43};
        dice(1);
        game.rolled();
        assertArrayEquals(movable(true, false, false, false), game.movable);
        game.move(0);
        ticks(1);
        assertEquals(1, game.place[0]);
        assertEquals("Black is home, place 1", game.message);
        assertEquals(1, game.turn);
        // Dismisses the finishing message; while one is shown gameLogic does nothing else.
        game.touch(0, 0);
        game.pawn[1] = new int[] {43, 42, 41, 39};
        game.rolled();
        game.move(3);
        ticks(1);
        // Yellow finishing leaves only green, so gameOver gives it place 3; the empty seat 3 keeps
        // 0.
        assertEquals(GameView.PHASE_OVER, game.phase);
        assertArrayEquals(new int[] {1, 2, 3, 0}, game.place);
    }

    @Test
    public void whoThrowsOnTicks() {
        ticks(10);
        assertEquals(GameView.PHASE_THROW, game.phase); // the human throws by touch
        // The human's wait counts only with auto dice, so the 7th tick passes PAUSE_TICKS of 6 and
        // throws.
        activity.optionsAutoDice = true;
        ticks(7);
        assertEquals(GameView.PHASE_ROLL, game.phase);
        activity.optionsAutoDice = false;
        game.turn = 1;
        game.phase = GameView.PHASE_THROW;
        ticks(7);
        assertEquals(GameView.PHASE_ROLL, game.phase);
    }

    @Test
    public void shakeAndTouchThrowForTheHuman() {
        // At rest the magnitude matches gravity; sqrt(15² + 9.8²) is about 17.9, which differs by
        // about 8.1, above SHAKE.
        game.accelerometer(0, 0, 9.8f);
        assertEquals(GameView.PHASE_THROW, game.phase);
        game.accelerometer(0, 15, 9.8f);
        assertEquals(GameView.PHASE_ROLL, game.phase);
        game.phase = GameView.PHASE_THROW;
        // On 800x480 the dice spans about x 596 to 684 and y 44 to 131, so (640, 90) hits it and
        // (100, 100) lies on the board.
        game.touch(100, 100);
        assertEquals(GameView.PHASE_THROW, game.phase);
        game.touch(640, 90);
        assertEquals(GameView.PHASE_ROLL, game.phase);
        game.turn = 1;
        game.phase = GameView.PHASE_THROW;
        game.accelerometer(0, 15, 9.8f);
        game.touch(640, 90);
        assertEquals(GameView.PHASE_THROW, game.phase);
    }

    @Test
    public void messagesGoByThemselvesOnlyWithAutoMessages() {
        game.message = "Black kicks Yellow";
        // Without auto messages wait is not counted, so only a touch clears the message; with them
        // it goes on the 21st tick.
        ticks(30);
        assertEquals("Black kicks Yellow", game.message);
        game.touch(0, 0);
        assertNull(game.message);
        game.message = "Black kicks Yellow";
        activity.optionsAutoMessages = true;
        ticks(30);
        assertNull(game.message);
    }

    @Test
    public void skipRivalMovesMovesTheTelephoneAtOnce() {
        game.turn = 1;
        game.pawn[1] = new int[] {3, HOME, HOME, HOME};
        dice(3);
        game.rolled();
        // The 7th tick passes the pause and moves the chosen pawn; the 8th steps it from 3 to 4.
        ticks(8);
        assertEquals(GameView.PHASE_MOVE, game.phase);
        assertEquals(4, game.pawn[1][0]);
        game.pawn[1][0] = 3;
        game.turn = 1;
        activity.optionsSkipRivalMoves = true;
        game.rolled();
        // With skipping the pause is 0, so one tick chooses, sets the pawn to 6 and passes the
        // turn.
        ticks(1);
        assertEquals(6, game.pawn[1][0]);
        assertEquals(0, game.turn);
    }

    @Test
    public void boardTurnsTheSeatToMoveToTheBottom() {
        game.setRotation();
        // (7 - turn) % 4 gives seat 0 three quarter turns and seat 1 two.
        assertEquals(3, game.boardTurns);
        game.turn = 1;
        game.setRotation();
        assertEquals(2, game.boardTurns);
        activity.optionsBoardRotation = false;
        game.setRotation();
        assertEquals(0, game.boardTurns);
    }
}
