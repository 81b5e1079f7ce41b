/*
 * Draws a one-pixel opaque yellow ellipse outline, inset from the edges, on a transparent
 * ARGB_8888 bitmap sized by ImageBase. applyTransforms then fills resultBitmap with the rotated
 * and mirrored copy, while createOvalBitmap returns the untransformed bitmap.
 */
package app.barcode;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;

public class OvalImage extends ImageBase {
    public OvalImage(float w, float h, int rotation, int mirror, float dpi) {
        super(w, h, rotation, mirror, dpi);
    }

    public Bitmap createOvalBitmap() {
        this.bitmap = Bitmap.createBitmap((int) this.width, (int) this.height, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(this.bitmap);
        Paint paint = new Paint();
        paint.setStyle(Paint.Style.STROKE);
        paint.setStrokeWidth(1);
        paint.setAntiAlias(false);
        paint.setColor(0xFFFFFF00);
        // 保留边框线宽
        canvas.drawOval(new RectF(1, 1, this.width - 2, this.height - 2), paint);
        this.applyTransforms();
        return this.bitmap;
    }
}
