package com.garrolia;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.view.View;

/**
 * The menu's moving background: pawns of the four colours drift over an 800x480 design space on
 * every worker tick and roll the way the device is tilted.
 */
public class MenuBackground extends View {

    private static final int SCREEN_WIDTH = 800;
    private static final int SCREEN_HEIGHT = 480;
    private static final float RADIUS = 24f;
    /** Design units per tick for each m/s^2 of tilt. */
    private static final float TILT_SPEED = 0.6f;

    final float[] x = {100, 300, 500, 700, 200, 400, 600, 750};
    private final float[] y = {80, 400, 160, 320, 240, 40, 440, 200};
    private final float[] speedX = {1.5f, -1f, 2f, -1.5f, 1f, -2f, 1.5f, -1f};
    private final float[] speedY = {1f, -1.5f, -1f, 2f, -2f, 1f, -1f, 1.5f};
    private float tiltX;
    private float tiltY;
    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);

    public MenuBackground(Context context) {
        super(context);
    }

    /** One worker tick: every pawn drifts on and wraps around the edges. */
    public synchronized void gameLogic() {
        for (int n = 0; n < x.length; n++) {
            x[n] = wrap(x[n] + speedX[n] + tiltX, SCREEN_WIDTH);
            y[n] = wrap(y[n] + speedY[n] + tiltY, SCREEN_HEIGHT);
        }
        postInvalidate();
    }

    /** The reading of a device lying flat is (0, 0, g); tilting it rolls the pawns downhill. */
    public synchronized void accelerometer(float x, float y, float z) {
        tiltX = -x * TILT_SPEED;
        tiltY = y * TILT_SPEED;
    }

    private static float wrap(float value, float size) {
        return (value % size + size) % size;
    }

    protected synchronized void onDraw(Canvas canvas) {
        canvas.scale(((float) getWidth()) / SCREEN_WIDTH, ((float) getHeight()) / SCREEN_HEIGHT);
        for (int n = 0; n < x.length; n++) {
            GameView.drawPawn(canvas, paint, x[n], y[n], RADIUS, GameView.SEAT_COLORS[n % 4]);
        }
    }
}
