/*
 * Draws a picture element from a Base64 string kept in the element's own content. The bytes are
 * decoded into a Bitmap and rotated by Rotation when that is non-zero. The result is stretched
 * into the element's pixel rectangle, with width and height exchanged when isVertical() is true.
 * The bitmap is then recycled. incSize is overridden with an empty body, so size increments have
 * no effect on pictures.
 */
package com.brabevia.kmlib.kmprintsdk.entity.labelEntity;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.text.TextUtils;
import android.util.Base64;

import app.imaging.BitmapUtils;

import com.brabevia.kmlib.kmprintsdk.annotation.LabelAnnotation;

import com.brabevia.kmlib.kmcommon.utils.UnitConvert;

public class KmElementPicture extends ElementBase {

    @LabelAnnotation(name = "imageUrlString", type = "String", def = "")
    public String imageUrlString;

    public KmElementPicture() {
        super(null);
    }

    /**
     * An empty body means calls to incSize leave this element's size unchanged.
     */
    @Override
    public void incSize(float incX, float incY) {
    }

    @Override
    public void drawPreView(Canvas canvas, String content, LabelEntity labelEntity) {

        // Only this.content is read. The content argument does not change what is drawn.
        if (TextUtils.isEmpty(this.content))
            return;

        Paint paint = new Paint();

        // content holds the image data as Base64
        byte[] ImageData = Base64.decode(this.content, Base64.DEFAULT);
        // decodeByteArray returns null when the bytes are not a decodable image, so content must
        // hold valid image data. Base64.decode throws IllegalArgumentException on malformed
        // Base64.
        Bitmap bitmap = BitmapFactory.decodeByteArray(ImageData, 0, ImageData.length);

        if (Rotation != 0 && Rotation != 0) {
            bitmap = BitmapUtils.rotate(bitmap, Rotation);
        }
        int ExtWidth = UnitConvert.mm2PrintPX(ElementWidth);
        int ExtHeight = UnitConvert.mm2PrintPX(ElementHeight);
        // For example, a 20 by 10 mm element that is vertical is drawn into a target 10 mm wide
        // and 20 mm tall, in pixels.
        if (isVertical()) {
            int temp = ExtHeight;
            ExtHeight = ExtWidth;
            ExtWidth = temp;
        }

        int ExtLeft = UnitConvert.mm2PrintPX(ElementLeft);
        int ExtTop = UnitConvert.mm2PrintPX(ElementTop);

        canvas.drawBitmap(bitmap, new Rect(0, 0, bitmap.getWidth(), bitmap.getHeight()),
                new Rect(ExtLeft, ExtTop, ExtWidth + ExtLeft, ExtHeight + ExtTop), paint);

        // The decoded bitmap is recycled right after drawing, so it is not kept between previews.
        if (!bitmap.isRecycled()) {
            bitmap.recycle();
        }
    }
}
