/*
 * Draws a one-dimensional barcode preview for a label element. The text comes from the content
 * argument, or else from the element's own content after ByteFormatter.convertEncoding with
 * "ISO-8859-1". A BarcodeBitmap is built from the element's size, rotation, mirror flag, the
 * owner's PageDpi and the text settings below. Its resultBitmap is then stretched into the
 * element's pixel rectangle and recycled once it is drawn.
 */
package com.brabevia.kmlib.kmprintsdk.entity.labelEntity;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;

import app.imaging.ByteFormatter;

import com.brabevia.kmlib.kmprintsdk.annotation.LabelAnnotation;

import app.barcode.BarcodeBitmap;

import com.brabevia.kmlib.kmcommon.utils.UnitConvert;

public class KmElementCode1D extends KmElementFont {
    @LabelAnnotation(name = "barcodeType", type = "Integer", def = "0")
    public int barcodeType = 0;
    @LabelAnnotation(name = "textPlace", type = "Integer", def = "-1")
    public int textPlace = -1;
    @LabelAnnotation(name = "textHeight", type = "Float", def = "0")
    public float textHeight = 0.0f;
    @LabelAnnotation(name = "textOffset", type = "Float", def = "5")
    public float textOffset = 5.0f;
    public int space = UnitConvert.mm2PrintPX(0.5F);

    public int useWidth;

    @Override
    public void drawPreView(Canvas canvas, String content, LabelEntity labelEntity) {
        // A non-empty content argument takes priority. If both it and the stored content are null
        // or empty, nothing is drawn.
        if (content == null || "".equals(content)) {
            if (this.content == null || this.content.equals("")) {
                return;
            }
            content = ByteFormatter.convertEncoding(this.content, "ISO-8859-1");
        }
        // m_owner must be set here, because its PageDpi is read without a null check.
        BarcodeBitmap bitmap =
                new BarcodeBitmap(ElementWidth, ElementHeight, Rotation, Mirror, m_owner.PageDpi, content, barcodeType, textPlace, textHeight, textOffset, 0);

        // createBitmap has to run before resultBitmap is read on the next lines.
        bitmap.createBitmap();

        int ExtWidth = UnitConvert.mm2PrintPX(ElementWidth);
        int ExtHeight = UnitConvert.mm2PrintPX(ElementHeight);

        int ExtLeft = UnitConvert.mm2PrintPX(ElementLeft);
        int ExtTop = UnitConvert.mm2PrintPX(ElementTop);

        Paint paint = new Paint();
        paint.setAntiAlias(false);

        Bitmap bmpqrcode = bitmap.resultBitmap;
        canvas.drawBitmap(bmpqrcode, new Rect(0, 0, bmpqrcode.getWidth(), bmpqrcode.getHeight()),
                new Rect(ExtLeft, ExtTop, ExtWidth + ExtLeft, ExtHeight + ExtTop), paint);
        // The bitmap is recycled right after drawing, so it must not be used after this method
        // returns.
        if (!bmpqrcode.isRecycled()) {
            bmpqrcode.recycle();
        }
    }
}
