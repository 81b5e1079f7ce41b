/*
 * Draws a two-dimensional code preview. The text comes from the content argument, or else from the
 * stored content after conversion with "UTF-8". A QrCodeBitmap is built from the element's size,
 * mirror, rotation, dpi and the code settings and logo held in the fields below. After generate()
 * fills its bitmap, any non-zero Rotation is applied with BitmapUtils.rotate. The result is then
 * scaled into the element's pixel rectangle with anti-aliasing on.
 */
package com.brabevia.kmlib.kmprintsdk.entity.labelEntity;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.text.TextUtils;

import app.imaging.BitmapUtils;
import app.imaging.ByteFormatter;

import com.brabevia.kmlib.kmprintsdk.annotation.LabelAnnotation;

import app.barcode.QrCodeBitmap;

import com.brabevia.kmlib.kmcommon.utils.UnitConvert;

public class KmElementCode2D extends ElementBase {

    @LabelAnnotation(name = "barcodeType", type = "Integer", def = "0")
    public int barcodeType;// 二维码类型
    @LabelAnnotation(name = "encoding", type = "Integer", def = "0")
    public int encoding;// 编码格式
    @LabelAnnotation(name = "version", type = "Integer", def = "0")
    public int version = 0;// 版本

    @LabelAnnotation(name = "errorCorrectionLevel", type = "Integer", def = "0")
    public int errorCorrectionLevel;// 错误纠正等级
    @LabelAnnotation(name = "backgroundTransparency", type = "Integer", def = "0")
    public int backgroundTransparency = 0;// 背景透明度
    @LabelAnnotation(name = "margin", type = "Integer", def = "0")
    public int margin = 0;// 边距
    @LabelAnnotation(name = "autoexpand", type = "Integer", def = "0")
    public int autoexpand = 0;// 是否自动放大

    @LabelAnnotation(name = "logo", type = "IMAGE")
    public Bitmap logo;

    public KmElementCode2D() {
        super(null);
    }

    @Override
    public void drawPreView(Canvas canvas, String content, LabelEntity labelEntity) {

        // TextUtils.isEmpty treats null and "" alike, so an empty argument falls back to the
        // stored content. If both are empty, the method returns without drawing.
        if (TextUtils.isEmpty(content)) {
            if (TextUtils.isEmpty(this.content))
                return;
            content = ByteFormatter.convertEncoding(this.content, "UTF-8");
        }

        int ExtLeft = UnitConvert.mm2PrintPX(ElementLeft);
        int ExtTop = UnitConvert.mm2PrintPX(ElementTop);
        int ExtWidth = UnitConvert.mm2PrintPX(ElementWidth);
        int ExtHeight = UnitConvert.mm2PrintPX(ElementHeight);

        // If the element has no owner, the dpi stays at 203. Otherwise the owner's PageDpi is
        // used.
        int dpi = 203;
        if (m_owner != null)
            dpi = m_owner.PageDpi;

        // QrCodeBitmap takes Mirror before Rotation, which is the reverse of BarcodeBitmap's
        // argument order.
        QrCodeBitmap qrcode =
                new QrCodeBitmap(ElementWidth, ElementHeight, Mirror, Rotation, dpi, content, barcodeType, encoding, version, errorCorrectionLevel, margin, autoexpand,
                        backgroundTransparency, logo);
        // generate() must run before qrcode.bitmap is read.
        qrcode.generate();

        Bitmap bmpqrcode = qrcode.bitmap;

        // The rotation is applied to the finished bitmap, after Rotation has also been passed to
        // QrCodeBitmap.
        if (Rotation != 0) {
            bmpqrcode = BitmapUtils.rotate(bmpqrcode, Rotation);
        }

        Paint paint = new Paint();
        paint.setAntiAlias(true);

        // The whole bitmap is stretched into the rectangle at ExtLeft, ExtTop with size ExtWidth
        // by ExtHeight. A rotated bitmap with different proportions is therefore distorted to fit.
        canvas.drawBitmap(bmpqrcode, new Rect(0, 0, bmpqrcode.getWidth(), bmpqrcode.getHeight()), new Rect(ExtLeft, ExtTop, ExtWidth + ExtLeft, ExtHeight + ExtTop), paint);
    }

}
