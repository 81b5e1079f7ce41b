package app.barcode;

import android.graphics.Bitmap;

import app.imaging.BitmapUtils;
import com.brabevia.kmlib.kmcommon.utils.UnitConvert;

public abstract class ImageBase {
    public String text;
    protected int mirror, rotation;
    protected float width, height;
    public Bitmap bitmap;
    public Bitmap resultBitmap;

    public ImageBase(float w, float h, int rotation, int mirror, float dpi) {
        this.rotation = rotation;
        this.mirror = mirror;
        // The scale is static shared state and is set before converting, so width and height use
        // this object's unit.
        UnitConvert.setCurPrintDPI(dpi);
        w = UnitConvert.mm2PrintPX(w);
        h = UnitConvert.mm2PrintPX(h);
        this.width = w;
        this.height = h;
    }

    public void applyTransforms() {
        // 先旋转，再翻转
        if (this.bitmap != null) {
            // The rotation field is passed as the rotation argument, and the mirror field is
            // passed as the flip mask.
            this.resultBitmap = BitmapUtils.rotate(bitmap, rotation);
            // A zero value means no flip, leaving the rotated copy as the result.
            if (this.mirror != 0) {
                this.resultBitmap = BitmapUtils.flipByMask(resultBitmap, mirror);
            }
        }
    }
}
