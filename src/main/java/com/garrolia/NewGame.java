/*
 * Shows the four seats of a new game as boxes laid out like the board, each with its name and
 * player kind, and four pawns when marked taken. Box places are fractions of the view, so drawing
 * scales them into the design space while touches are tested against the raw fraction of the
 * view's size. A touch acts only while the activity's touchAble is true, clears it, and passes the
 * seat to slideIn.
 */
package com.garrolia;

import android.graphics.Canvas;
import android.graphics.Paint;
import android.view.MotionEvent;
import android.view.View;

/**
 * The new-game screen's view of the four seats, placed as on the board: black top left, yellow
 * top right, green bottom right, red bottom left. A taken seat shows its four pawns; touching a
 * seat opens its panel through MainActivity.slideIn. Drawn in a design space of the subclass's
 * size.
 */
public class NewGame extends View {

    /** Left and top of each seat's box, as parts of the design space. */
    private static final float[] SEAT_LEFT = {0.04f, 0.52f, 0.52f, 0.04f};
    /**
     * Boxes span 0.04 to 0.40 and 0.44 to 0.80 of the height; the 0.04 gaps keep them apart, so a
     * touch hits at most one box.
     */
    private static final float[] SEAT_TOP = {0.04f, 0.04f, 0.44f, 0.44f};
    private static final float SEAT_WIDTH = 0.44f;
    private static final float SEAT_HEIGHT = 0.36f;

    private final MainActivity activity;
    private final int screenWidth;
    private final int screenHeight;
    /**
     * A value of 1 draws the seat's four pawns; any other value draws none.
     */
    final int[] pawns = new int[4];
    private final String[] typeText;
    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);

    public NewGame(MainActivity activity, int screenWidth, int screenHeight) {
        super(activity);
        this.activity = activity;
        this.screenWidth = screenWidth;
        this.screenHeight = screenHeight;
        // Indexed by settingsPlayerType, so types 0, 1 and 2 take these three texts in order.
        typeText = new String[] {activity.getString(R.string.new_game_x_text),
                activity.getString(R.string.new_game_human_text), activity.getString(R.string.new_game_telephone_text)};
    }

    public void setBlackPawns(int pawns) {
        setPawns(0, pawns);
    }

    public void setYelowPawns(int pawns) {
        setPawns(1, pawns);
    }

    public void setGreenPawns(int pawns) {
        setPawns(2, pawns);
    }

    public void setRedPawns(int pawns) {
        setPawns(3, pawns);
    }

    private void setPawns(int seat, int taken) {
        pawns[seat] = taken;
        // invalidate must run on the UI thread, unlike the postInvalidate of the worker-driven
        // views.
        invalidate();
    }

    public boolean onTouchEvent(MotionEvent event) {
        if (event.getAction() == MotionEvent.ACTION_DOWN && activity.touchAble) {
            // A touch at 600 of an 800-wide view gives 0.75, inside the right-hand boxes that
            // start at 0.52.
            float x = event.getX() / getWidth();
            float y = event.getY() / getHeight();
            for (int seat = 0; seat < 4; seat++) {
                if (x >= SEAT_LEFT[seat] && x < SEAT_LEFT[seat] + SEAT_WIDTH && y >= SEAT_TOP[seat] && y < SEAT_TOP[seat] + SEAT_HEIGHT) {
                    // Cleared before slideIn so further touches do nothing until the activity sets
                    // it again.
                    activity.touchAble = false;
                    activity.slideIn(seat);
                    return true;
                }
            }
        }
        return true;
    }

    protected void onDraw(Canvas canvas) {
        canvas.scale(((float) getWidth()) / screenWidth, ((float) getHeight()) / screenHeight);
        float width = SEAT_WIDTH * screenWidth;
        float height = SEAT_HEIGHT * screenHeight;
        // On 800x480 a box is 352 by 172.8, so radius and text size come to about 24.7.
        float radius = height / 7;
        for (int seat = 0; seat < 4; seat++) {
            float left = SEAT_LEFT[seat] * screenWidth;
            float top = SEAT_TOP[seat] * screenHeight;
            paint.setStyle(Paint.Style.FILL);
            paint.setColor(0xC0FFFFFF);
            canvas.drawRect(left, top, left + width, top + height, paint);
            paint.setStyle(Paint.Style.STROKE);
            paint.setStrokeWidth(radius / 4);
            paint.setColor(GameView.SEAT_COLORS[seat]);
            canvas.drawRect(left, top, left + width, top + height, paint);
            for (int n = 0; n < 4 && pawns[seat] == 1; n++) {
                // Pawn centres sit at one to four fifths of the box width, a third of the way
                // down.
                GameView.drawPawn(canvas, paint, left + width * (n + 1) / 5, top + height / 3, radius, GameView.SEAT_COLORS[seat]);
            }
            paint.setStyle(Paint.Style.FILL);
            paint.setColor(0xFF202020);
            paint.setTextSize(radius);
            canvas.drawText(activity.settingsPlayerName[seat] + " - " + typeText[activity.settingsPlayerType[seat]],
                    left + radius, top + height - radius, paint);
        }
    }
}
