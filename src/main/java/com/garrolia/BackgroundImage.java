/*
 * Decodes one drawable resource once, in the constructor, and draws it stretched over the whole
 * view. All drawing happens in a fixed 800x480 coordinate space. After onSizeChanged records the
 * real size, onDraw scales the canvas from that space to the view. drawBitmap then maps the bitmap
 * onto the virtual rectangle with a matrix. The paint and matrix are static, so every instance
 * shares them and each constructor replaces them.
 */
package com.garrolia;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;

public class BackgroundImage extends View {

    private boolean gameScreenScaled;
    private static final int SCREEN_WIDTH = 800;
    private static final int SCREEN_HEIGHT = 480;
    private int gameScreenWidth = 0;
    private int gameScreenHeight = 0;
    private static Paint gameBitmapPaint;
    private static Matrix gameBitmapMatrix;
    private Bitmap background;
    private BitmapFactory.Options options;

    public BackgroundImage(Context context, AttributeSet attrs) {
        super(context, attrs);
        options = new BitmapFactory.Options();
        options.inPurgeable = true;
        // Decodes at the resource's pixel size with no density scaling, so the factors computed in
        // drawBitmap come from the bitmap's actual dimensions.
        options.inScaled = false;
        gameBitmapPaint = new Paint();
        gameBitmapMatrix = new Matrix();
        background = BitmapFactory.decodeResource(this.getResources(), R.drawable.mbkg,options);
    }

    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        gameScreenWidth = w;
        gameScreenHeight = h;
        gameScreenScaled = true;
    }

    protected void onDraw(Canvas canvas) {
        if(gameScreenScaled) {
            // Example: a 1600x960 view gives factors 2.0 and 2.0, so the 800x480 virtual rectangle
            // covers the whole view.
            canvas.scale(((float)gameScreenWidth)/((float)SCREEN_WIDTH), ((float)gameScreenHeight)/((float)SCREEN_HEIGHT));
            gameDraw(canvas);
        }
        else
        {
            gameDraw(canvas);
        }
    }

    private void drawBitmap(Canvas c, Bitmap b, float x, float y, float width, float height)
    {
        // Example: a 400-pixel-wide bitmap drawn 800 wide gives fx = 2.0.
        float fx = width/b.getWidth();
        float fy = height/b.getHeight();
        // Start from identity so repeated draws do not accumulate the transform
        gameBitmapMatrix.reset();
        gameBitmapMatrix.postScale( fx, fy );
        // The translation is applied after the scale, so the x and y offsets are not multiplied by
        // fx and fy.
        gameBitmapMatrix.postTranslate( x, y );
        gameBitmapPaint.setAntiAlias(true);
        gameBitmapPaint.setFilterBitmap(true);
        c.drawBitmap( b, gameBitmapMatrix, gameBitmapPaint );
    }

    private void gameDraw(Canvas c) {

        drawBitmap(c, background, 0, 0, SCREEN_WIDTH, SCREEN_HEIGHT);

    }

}
