/*
 * Renders a one-dimensional barcode, with optional text above or below it, into a bitmap.
 * createBitmap maps the type code to a zxing format, keeps the text band taller than the font, and
 * calls encode. EAN-13 goes through EanBarcodeBuilder, and other formats go through
 * MultiFormatWriter, addQuietZone and toBitmap. The bar image may widen this.width; drawLabel then
 * composes bars and text on this.bitmap, and applyTransforms from ImageBase produces resultBitmap.
 * Encoding errors give a placeholder image rather than null.
 */
package app.barcode;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.RectF;
import android.text.TextPaint;

import app.imaging.Logger;
import render.EanBarcodeBuilder;
import com.brabevia.kmlib.kmcommon.utils.UnitConvert;

import com.google.zxing.BarcodeFormat;
import com.google.zxing.EncodeHintType;
import com.google.zxing.MultiFormatWriter;
import com.google.zxing.common.BitMatrix;

import java.util.Hashtable;

public class BarcodeBitmap extends TextImageBase {
    private Bitmap barcodeBitmap;
    /**
     * textPosition 0 or any unknown value draws no text, 1 puts the text above and 2 below.
     * textOffset is the pixel gap between text and bars. barColorMode 0 gives white spaces, 1
     * transparent ones, and any other value is used directly as the ARGB colour of the spaces.
     */
    private final int format, textPosition, textOffset, barColorMode;
    /**
     * Counted in matrix modules before scaling and added on each side; the EAN-13 path ignores it.
     */
    public int quietZone = 0;// 条码的静区白边
    // EAN13 使用了EanBarcodeBuilder来自行绘制，其它均使用普通的。

    private static final String[] formatNames = {
            "自动", "CodaBar", "Code 39", "Code_93", "Code128"
            , "EAN8", "EAN13", "ITF", "UPC_A", "UPC_E"};
    private static final int[] formatCodes = {0, 1, 2, 3, 4, 6, 7, 8, 14, 15};
    private int textHeight;

    /**
     * Codes without a case, such as 4 or 5, fall back to CODE_128, the same as code 0.
     */
    static public BarcodeFormat formatFromCode(int type) {
        switch (type) {
            case 0:
                return BarcodeFormat.CODE_128;
            case 1:
                return BarcodeFormat.CODABAR;
            case 2:
                return BarcodeFormat.CODE_39;
            case 3:
                return BarcodeFormat.CODE_93;
            case 6:
                return BarcodeFormat.EAN_8;
            case 7:
                return BarcodeFormat.EAN_13;
            case 8:
                return BarcodeFormat.ITF;
            case 12:
                return BarcodeFormat.RSS_14;
            case 13:
                return BarcodeFormat.RSS_EXPANDED;
            case 14:
                return BarcodeFormat.UPC_A;
            case 15:
                return BarcodeFormat.UPC_E;
        }
        return BarcodeFormat.CODE_128;
    }

    private Bitmap encode(BarcodeFormat format, String contents, int width, int height, int textHeight, int textSize) {
        if (width < 100) {
            width = 100;
        }
        if (height < 50) {
            height = 50;
        }
        // EAN-13 skips quietZone, and content split on ';' or a newline puts the add-on first:
        // "12;6901234567892" gives add-on "12" and barcode "6901234567892", and any further parts
        // are ignored.
        if (format == BarcodeFormat.EAN_13) {
            EanBarcodeBuilder builder = new EanBarcodeBuilder();
            String addOn = "", barcode = contents;
            String[] parts = contents.split("[;\n]");
            if (parts.length > 1) {
                addOn = parts[0];
                barcode = parts[1];
            }
            if (textHeight == 0) {
                textHeight = 3;
            }
            builder.setContent(barcode, addOn, textHeight, textSize);
            return builder.draw(width, height);
        }
        try {
            Hashtable hints = new Hashtable<>();
            hints.put(EncodeHintType.CHARACTER_SET, "utf-8");
            MultiFormatWriter writer = new MultiFormatWriter();
            BitMatrix matrix = writer.encode(contents, format, width, height, hints);
            // The writer can return a matrix wider than requested. Cropping to the bars' bounding
            // box drops the writer's own margin, so exactly quietZone modules remain before
            // toBitmap maps the columns onto width pixels.
            matrix = addQuietZone(matrix, quietZone);
            return toBitmap(matrix, width, height);
        } catch (Exception ex) {
            // Any failure, such as characters the format cannot encode, gives an image of the
            // clamped size with a fixed message centred across it at baseline y = 30.
            Logger.logPlain("报错：" + ex.getMessage());
            Bitmap deadBmp = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
            Canvas canvas = new Canvas(deadBmp);
            Paint paint = createTextPaint();
            canvas.drawText("无法生成", (width - paint.measureText("无法生成")) / 2.0f, 30.0f, paint);
            return deadBmp;
        }
    }

    private Paint createTextPaint() {
        TextPaint mTextPaint = new TextPaint();
        applyFont(mTextPaint);
        mTextPaint.setAntiAlias(false);
        mTextPaint.setTextSize(UnitConvert.mm2PrintPX(this.fontSize));
        return mTextPaint;
    }

    /**
     * Samples one row and stretches it: module column w fills pixels from (int)(w*scaleX) up to
     * (int)((w+1)*scaleX) on every row. With width 300 and 120 modules, scaleX is 2.5, so column 0
     * fills x 0 to 1 and column 1 fills x 2 to 4, giving bars of 2 and 3 pixels. Pixels that no
     * column reaches stay 0, which is fully transparent.
     */
    private Bitmap toBitmap(BitMatrix matrix, int width, int height) {
        int matrixWidth = matrix.getWidth();
        int matrixHeight = matrix.getHeight();
        int[] pixels = new int[width * height];

        // 按照图片的宽度来计算条码的横向缩放比例
        float scaleX = (float) width / matrixWidth;

        int WHITE = 0xffffffff, BLACK = 0xff000000;  // ARGB
        // 其它取值直接作为背景色
        int targetBG = barColorMode;
        switch (barColorMode) {
            case 1:
                targetBG = 0x00000000; // 透明
                break;
            case 0:
                targetBG = WHITE;
                break;
        }
        for (int w = 0; w < matrixWidth; w++) {
            // Only the middle row of the matrix is sampled, because a 1D barcode is the same in every row.
            int color = matrix.get(w, matrixHeight / 2) ? BLACK : targetBG;
            int startX = (int) (w * scaleX), endX = (int) ((w + 1) * scaleX);
            // 简易直接放大
            for (int h = 0; h < height; h++) {
                // 简易直接放大
                for (int x = startX; x < endX; x++) {
                    pixels[h * width + x] = color;
                }
            }
        }
        Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        bitmap.setPixels(pixels, 0, width, 0, 0, width, height);
        return bitmap;
    }

    // 加空白边距
    private BitMatrix addQuietZone(BitMatrix matrix, int quiet) {
        // getEnclosingRectangle gives {left, top, width, height} of the set bits, or null for an
        // empty matrix, which is then returned unchanged. With rect {10, 0, 95, 50} and quiet 5,
        // dst is 105 by 60 and bit (10, 0) moves to (5, 5).
        int doubleQuiet = quiet * 2;
        int[] rect = matrix.getEnclosingRectangle();
        if (rect != null) {
            int targetWidth = rect[2] + doubleQuiet, targetHeight = rect[3] + doubleQuiet;
            BitMatrix dst = new BitMatrix(targetWidth, targetHeight);
            dst.clear();
            for (int w = quiet; w < targetWidth - quiet; w++) {
                for (int h = quiet; h < targetHeight - quiet; h++) {
                    if (matrix.get(w - quiet + rect[0], h - quiet + rect[1])) {
                        dst.set(w, h);
                    }
                }
            }
            return dst;
        } else {
            return matrix;
        }
    }

    /**
     * The super call sets the print DPI in UnitConvert, so the millimetre conversions of
     * textHeight and textOffset below depend on running after it.
     */
    public BarcodeBitmap(float w, float h, int rotation, int mirror, float dpi, String codeText, int codeType, int textPosition, float textHeight, float textOffset, int barColorMode) {
        super(w, h, rotation, mirror, dpi);
        this.text = codeText;
        this.format = codeType;
        this.textPosition = textPosition;
        this.textHeight = UnitConvert.mm2PrintPX(textHeight);
        this.textOffset = UnitConvert.mm2PrintPX(textOffset);
        this.barColorMode = barColorMode;
    }

    public Bitmap createBitmap() {
        BarcodeFormat barcodeFormat = formatFromCode(this.format);
        this.text = this.text != null && this.text.length() > 0 ? this.text : "1234567890";
        int textSize = UnitConvert.mm2PrintPX(fontSize);
        // The text height must exceed the text size. Example: a text size of 12 px forces a text
        // height of at least 13.
        if (textHeight <= textSize) {
            textHeight = textSize + 1;
        }
        barcodeBitmap = this.encode(barcodeFormat, this.text, (int) this.width, (int) this.height, this.textHeight, textSize);
        // Only the width grows to fit the bars; the height stays fixed, so drawLabel fits the bars
        // vertically into it.
        if (this.barcodeBitmap != null && this.width < this.barcodeBitmap.getWidth()) {
            this.width = this.barcodeBitmap.getWidth();
        }
        this.bitmap = Bitmap.createBitmap((int) this.width, (int) this.height, Bitmap.Config.ARGB_4444);
        if (barcodeBitmap != null) {
            this.drawLabel(textHeight, textOffset);
        }
        // resultBitmap receives the rotated and mirrored copy; the value returned is the
        // untransformed canvas.
        super.applyTransforms();
        return this.bitmap;
    }

    /**
     * Needs this.bitmap and barcodeBitmap to be set, which createBitmap does first. The text
     * baseline is the band top plus half the spare height minus the ascent: a band of 40, a line
     * height of 30 and an ascent of -24 give a baseline at 29.
     */
    public void drawLabel(int labelHeight, int labelMargin) {
        Paint paint = createTextPaint();
        Paint.FontMetrics fontMetrics = paint.getFontMetrics();
        float paintHeight = fontMetrics.bottom - fontMetrics.top, paintWidth = paint.measureText(this.text);
        if (labelHeight < paintHeight) {
            labelHeight = (int) paintHeight;
        }
        float baseline = paint.ascent();
        Canvas canvas = new Canvas(this.bitmap);
        // 文字的x坐标，要居中才行
        float textX = (this.width - paintWidth) / 2.0f;
        int barcodeWidth = this.barcodeBitmap.getWidth(), barcodeHeight = this.barcodeBitmap.getHeight();
        int barcodeX = (int) ((this.width - barcodeWidth) / 2.0f);
        RectF rectDst;
        switch (this.textPosition) {
            case 0: // 不显示
            default:
                rectDst = new RectF(barcodeX, 0, barcodeX + barcodeWidth, this.height);
                canvas.drawBitmap(this.barcodeBitmap, new Rect(0, 0, barcodeWidth, barcodeHeight), rectDst, null);
                break;
            case 1:// 条码上方
                int barcodeTop = labelMargin + labelHeight;
                rectDst = new RectF(barcodeX, barcodeTop, barcodeX + barcodeWidth, this.height);
                // Source rows are limited to the space left, so the bars are cut rather than
                // squeezed: height 200, labelHeight 40 and margin 10 place source rows 0 to 149 at
                // y 50 to 200.
                canvas.drawBitmap(barcodeBitmap, new Rect(0, 0, barcodeWidth, (int) (this.height - barcodeTop)), rectDst, null);
                canvas.drawText(this.text, textX, (labelHeight - paintHeight) / 2.0f - baseline, paint);
                break;
            case 2: // 条码下方
                // Same cut with the text band below: those numbers give bars in y 0 to 150 and
                // text centred in y 160 to 200.
                int barcodeBottom = (int) (this.height - labelHeight - labelMargin);
                RectF barcodeRectDst = new RectF(barcodeX, 0, barcodeX + barcodeWidth, barcodeBottom);
                canvas.drawBitmap(barcodeBitmap, new Rect(0, 0, barcodeWidth, barcodeBottom), barcodeRectDst, null);
                canvas.drawText(this.text, textX, barcodeBottom + labelMargin + (labelHeight - paintHeight) / 2.0f - baseline, paint);
                break;
        }
    }
}
