/*
 * Walks through the new-game screen. A touch on a seat opens that seat's player panel, only one at
 * a time. The panel's Human, Telephone and X buttons set the seat's type and close it. After each
 * step the test reads settingsPlayerType, settingsPlayerName, the seat view's pawns array and
 * whether Next is visible.
 */
package com.garrolia;

import static com.garrolia.LudoActivity.*;
import static org.junit.Assert.assertEquals;

import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

/** The new-game screen: seats, their panels, names and the Next button. */
@RunWith(RobolectricTestRunner.class)
public class NewGameTest {

    private ActivityController<MainActivity> app;

    @After
    public void end() {
        Host.end(app);
    }

    /**
     * Takes raw view coordinates, unlike GameTest's scaled touch: (100, 100) hits the top-left
     * seat, (500, 100) the top right and (600, 300) the bottom right.
     */
    private static void touch(MainActivity activity, float x, float y) {
        activity.newGame.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, x, y, 0));
    }

    @Test
    public void seatsPanelsNamesAndNext() {
        app = Host.menu();
        MainActivity activity = app.get();
        Host.click(activity, R.id.MenuNewGameButton, ACTIVITY_STATE_NEWGAME);
        View next = activity.findViewById(R.id.NewGameNextButton);
        assertEquals(View.VISIBLE, next.getVisibility());
        // By default yellow has a pawn drawn and green has none.
        assertEquals(1, activity.newGame.pawns[1]);
        assertEquals(0, activity.newGame.pawns[2]);

        touch(activity, 600, 300); // green, bottom right
        assertEquals(View.VISIBLE, activity.playerLayout[2].getVisibility());
        // While green's panel is open, a touch on black's seat leaves black's panel closed.
        touch(activity, 100, 100); // no second panel while one is open
        assertEquals(View.GONE, activity.playerLayout[0].getVisibility());
        ((EditText) activity.findViewById(R.id.NewGameEditText2)).setText("Gina");
        activity.findViewById(R.id.HumanButton2).performClick();
        assertEquals(View.GONE, activity.playerLayout[2].getVisibility());
        // Human is type 1; the name typed before the press is stored, and green now has a pawn
        // drawn.
        assertEquals(1, activity.settingsPlayerType[2]);
        assertEquals("Gina", activity.settingsPlayerName[2]);
        assertEquals(1, activity.newGame.pawns[2]);

        touch(activity, 600, 300);
        EditText name = activity.findViewById(R.id.NewGameEditText2);
        assertEquals("Gina", name.getText().toString());
        name.setText("");
        activity.findViewById(R.id.XButton2).performClick();
        // Pressing X with an empty field makes the seat empty, type 0, but keeps the stored name,
        // which the field showed again when the panel reopened.
        assertEquals(0, activity.settingsPlayerType[2]);
        assertEquals("Gina", activity.settingsPlayerName[2]);
        assertEquals(0, activity.newGame.pawns[2]);

        touch(activity, 100, 100); // black, top left
        activity.findViewById(R.id.TelephoneButton0).performClick();
        // Telephone is type 2; with a telephone in seat 0 Next is hidden, and a human there shows
        // it again.
        assertEquals(2, activity.settingsPlayerType[0]);
        assertEquals(View.GONE, next.getVisibility());
        touch(activity, 100, 100);
        activity.findViewById(R.id.HumanButton0).performClick();
        assertEquals(View.VISIBLE, next.getVisibility());
        touch(activity, 500, 100); // yellow, top right
        // With yellow emptied as well, Next is hidden again.
        activity.findViewById(R.id.XButton1).performClick();
        assertEquals(View.GONE, next.getVisibility());

        Host.click(activity, R.id.NewGameBackButton, ACTIVITY_STATE_MENU);
    }
}
