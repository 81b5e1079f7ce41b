/*
 * Builds an element-sized ARGB bitmap and passes it through the base class's rotation and
 * mirroring before returning it.
 */
package com.brabevia.kmlib.kmcommon.draws;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;

public class DrawsGraph extends DrawsBase {
    public DrawsGraph(float width, float height, int rotation, int mirror, float printDpi) {
        super(width, height, rotation, mirror, printDpi);
    }

    @Override
    public Bitmap buildBitmap() {
        // Width and height are cut down to whole pixels, so 10.9 becomes 10.
        originBmp = Bitmap.createBitmap((int) width, (int) height, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(originBmp);

        Paint paintLine = new Paint();
        paintLine.setAntiAlias(true);
        paintLine.setColor(Color.BLACK);

        String s = m_data;
        doRotateAndMirror();
        return originBmp;
    }
}
