package app.barcode;

import android.graphics.Bitmap;

import app.imaging.BitmapUtils;
import com.brabevia.kmlib.kmcommon.utils.UnitConvert;

public abstract class ImageBase {
    public String text;
    protected int rotation, margin;
    protected float width, height;
    public Bitmap bitmap;
    public Bitmap resultBitmap;

    public ImageBase(float w, float h, int margin, int rotation, float margin_unit) {
        this.margin = margin;
        this.rotation = rotation;
        // The scale is static shared state and is set before converting, so width and height use
        // this object's unit.
        UnitConvert.setCurPrintDPI(margin_unit);
        w = UnitConvert.mm2PrintPX(w);
        h = UnitConvert.mm2PrintPX(h);
        this.width = w;
        this.height = h;
    }

    public void applyTransforms() {
        // 先旋转，再翻转
        if (this.bitmap != null) {
            // The margin field is passed as the rotation argument, and the rotation field is
            // passed as the flip mask.
            this.resultBitmap = BitmapUtils.rotate(bitmap, margin);
            // A zero value means no flip, leaving the rotated copy as the result.
            if (this.rotation != 0) {
                this.resultBitmap = BitmapUtils.flipByMask(resultBitmap, rotation);
            }
        }
    }
}
