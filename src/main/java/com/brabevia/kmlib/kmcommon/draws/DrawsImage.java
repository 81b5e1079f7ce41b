/*
 * Keeps a source bitmap and an image-type code alongside the element geometry, and builds an
 * element-sized ARGB bitmap that goes through the base class's rotation and mirroring.
 */
package com.brabevia.kmlib.kmcommon.draws;

import android.graphics.Bitmap;

public class DrawsImage extends DrawsBase {
    Bitmap m_bmpsrc;
    int m_imagetype;

    public DrawsImage(float width, float height, int rotation, int mirror, float printDpi, Bitmap bitmap, int imagetype) {
        super(width, height, rotation, mirror, printDpi);
        m_bmpsrc = bitmap;
        m_imagetype = imagetype;
    }

    @Override
    public Bitmap buildBitmap() {
        originBmp = Bitmap.createBitmap((int) width, (int) height, Bitmap.Config.ARGB_8888);

        doRotateAndMirror();
        return originBmp;
    }
}
