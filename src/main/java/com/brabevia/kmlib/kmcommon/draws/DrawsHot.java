/*
 * Draws a thin yellow oval outline filling the element's bitmap, then applies the base class's
 * rotation and mirroring.
 */
package com.brabevia.kmlib.kmcommon.draws;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;

public class DrawsHot extends DrawsBase {
    public DrawsHot(float width, float height, int rotation, int mirror, float printDpi) {
        super(width, height, rotation, mirror, printDpi);
    }

    @Override
    public Bitmap buildBitmap() {
        originBmp = Bitmap.createBitmap((int) width, (int) height, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(originBmp);

        Paint paint = new Paint();
        paint.setStyle(Paint.Style.STROKE);
        paint.setStrokeWidth(1);
        // With anti-aliasing off, the 1-pixel outline uses only solid yellow pixels.
        paint.setAntiAlias(false);
        paint.setColor(Color.YELLOW);

        // The oval is inset from the edges; with a width of 100 it spans x from 1 to 98.
        RectF rect = new RectF(1, 1, width - 2, height - 2);
        canvas.drawOval(rect, paint);

        // Drawing happens first so that the oval gets rotated and mirrored along with the bitmap.
        doRotateAndMirror();
        return originBmp;
    }
}
