/*
 * Renders print content into ARGB_8888 bitmaps: one-dimensional barcodes from ZXing with an
 * optional text caption below, QR codes, lines that can be rotated, and text wrapped character by
 * character. Dark barcode and QR modules are written as opaque black and light ones as fully
 * transparent. getText records the pixel width of the caption in the static useWidth and
 * draw1DBarCode reads it right after to centre the caption, so that call order must be kept.
 */
package com.brabevia.kmlib.kmwifi.utils;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Typeface;
import android.text.TextPaint;

import com.google.zxing.BarcodeFormat;
import com.google.zxing.EncodeHintType;
import com.google.zxing.WriterException;
import com.google.zxing.common.BitMatrix;
import com.google.zxing.oned.Code128Writer;
import com.google.zxing.oned.Code39Writer;
import com.google.zxing.oned.Code93Writer;
import com.google.zxing.qrcode.QRCodeWriter;

import java.util.Hashtable;

/**
 * desc   : 打印
 */
public class PrintUtils {

    /**
     * Style bits for drawText, combined by adding or OR-ing: FONT_BOLD + FONT_UNDER = 5 asks for
     * bold underlined text; FONT_NORMAL carries no bit.
     */
    public static int FONT_NORMAL = 0;
    public static int FONT_BOLD = 1;
    public static int FONT_ITALIC = 2;
    public static int FONT_UNDER = 4;

    /**
     * Width in pixels of the characters the last getText call actually drew.
     */
    private static int useWidth;

    /**
     * 绘制一维码
     *
     * @param contents           内容
     * @param format            类型
     * @param barcodeWidth      条宽
     * @param barcodeHeight     条高
     * @param contentFontHeight 内容字体高度
     * @return 返回绘制的bitmap
     * CODE128	A、B、C 字符集
     * CODE39	ASCII 字符集
     * CODE93	ASCII 字符集
     */
    public static Bitmap draw1DBarCode(String contents, BarcodeFormat format, int barcodeWidth, int barcodeHeight, int contentFontHeight) {
        // The bitmap is tall enough for the bars plus one caption row of contentFontHeight pixels;
        // the bars fill the top barcodeHeight rows.
        Bitmap bitmap = Bitmap.createBitmap(barcodeWidth, barcodeHeight + contentFontHeight, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bitmap);
        int[] pixels = getPixels(contents, barcodeWidth, barcodeHeight, format);
        bitmap.setPixels(pixels, 0, barcodeWidth, 0, 0, barcodeWidth, barcodeHeight);
        //内容字体高度不为0的时候，就绘制内容
        if (contentFontHeight != 0) {
            Bitmap contentBmp = getText(contents, barcodeWidth, contentFontHeight, contentFontHeight);
            // The caption bitmap is barcodeWidth wide, so a 200-pixel barcode whose caption uses
            // 120 pixels gets the text at x = 40.
            int text_left = (contentBmp.getWidth() - useWidth) / 2;
            canvas.drawBitmap(contentBmp, text_left, barcodeHeight, new Paint());
        }
        return bitmap;
    }

    /**
     * 绘制二维码，会自动进行判断，不让出现把二维码给绘制压缩没的情况
     *
     * @param content 内容
     * @param width   要绘制的宽度
     * @param height  要绘制的高度
     * @return 返回绘制的bitmap
     */
    public static Bitmap draw2DQRCode(String content, int width, int height) {
        // The larger side becomes both sides: a 300 x 200 request gives a 300 x 300 bitmap.
        int size = (width > height ? width : height);
        try {
            //配置参数
            Hashtable<EncodeHintType, Object> hints = new Hashtable<EncodeHintType, Object>();
            hints.put(EncodeHintType.CHARACTER_SET, "utf-8");
            //设置空白边距的宽度
            hints.put(EncodeHintType.MARGIN, 0);

            BitMatrix matrix = new QRCodeWriter().encode(content, BarcodeFormat.QR_CODE, size, size, hints);

            // 二维矩阵转为一维像素数组,也就是一直横着排了
            int[] pixels = new int[size * size];
            for (int y = 0; y < size; y++) {
                for (int x = 0; x < size; x++) {
                    if (matrix.get(x, y)) {
                        pixels[y * size + x] = 0xff000000;
                    } else {
                        pixels[y * size + x] = 0x00ffffff;
                    }

                }
            }

            Bitmap bitmap = Bitmap.createBitmap(size, size, Bitmap.Config.ARGB_8888);
            bitmap.setPixels(pixels, 0, size, 0, 0, size, size);
            return bitmap;
        } catch (WriterException e) {
            // An encoding failure returns null, so callers must check the result.
            return null;
        }
    }

    /**
     * 绘制横线
     *
     * @param width    线长
     * @param height   线宽
     * @param position 旋转角度
     * @return 返回绘制的bitmap
     */
    public static Bitmap drawLine(int width, int height, int position) {
        Paint paint = new Paint();
        paint.setAntiAlias(true);
        // A stroke as wide as the bitmap is tall, drawn at mid-height, fills the full height, e.g.
        // a 4-pixel-tall bitmap drawn along y = 2.
        paint.setStrokeWidth(height);
        Bitmap bmp = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bmp);
        canvas.drawLine(0, height / 2, width, height / 2, paint);
        Bitmap bitmap = rotateBitmap(bmp, position);
        //释放
        if (!bmp.isRecycled()) bmp.recycle();
        return bitmap;
    }

    /**
     * 获取绘制条形码的条码位
     *
     * @return 条码的像素数组
     */
    private static int[] getPixels(String contents, int barcodeWidth, int barcodeHeight, BarcodeFormat type) {
        try {
            Hashtable<EncodeHintType, Object> hints = new Hashtable<EncodeHintType, Object>();
            hints.put(EncodeHintType.CHARACTER_SET, "utf-8");
            hints.put(EncodeHintType.MARGIN, 0);
            BitMatrix matrix = null;
            // Only CODE_128, CODE_93 and CODE_39 set a matrix; for any other format matrix stays
            // null, the loop below throws, and the catch turns it into the RuntimeException.
            if (type == BarcodeFormat.CODE_128) {
                matrix = new Code128Writer().encode(contents, BarcodeFormat.CODE_128, barcodeWidth, barcodeHeight, hints);
            } else if (type == BarcodeFormat.CODE_93) {
                matrix = new Code93Writer().encode(contents, BarcodeFormat.CODE_93, barcodeWidth, barcodeHeight, hints);
            } else if (type == BarcodeFormat.CODE_39) {
                matrix = new Code39Writer().encode(contents, BarcodeFormat.CODE_39, barcodeWidth, barcodeHeight, hints);
            }
            //二维数组转换
            int[] pixels = new int[barcodeWidth * barcodeHeight];
            int color_black = 0xff000000;
            int color_write = 0x00ffffff;
            for (int y = 0; y < barcodeHeight; y++) {
                for (int x = 0; x < barcodeWidth; x++) {
                    if (matrix.get(x, y)) pixels[y * barcodeWidth + x] = color_black;
                    else pixels[y * barcodeWidth + x] = color_write;
                }
            }
            return pixels;
        } catch (Exception e) {
            // Every encoding or conversion error, such as content a format cannot encode, is
            // rethrown as an unchecked exception.
            throw new RuntimeException("绘制一维码出错");
        }
    }

    /**
     * 绘制内容
     *
     * @param contents 内容
     * @param width    宽度
     * @param height   高度
     * @param fontSize 字体大小
     * @return 返回绘制的bitmap
     */
    private static Bitmap getText(String contents, int width, int height, int fontSize) {
        Bitmap bmp = Bitmap.createBitmap(width, height,
                Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bmp);
        TextPaint textPaint = new TextPaint();
        textPaint.setAntiAlias(true);
        textPaint.setColor(Color.BLACK);
        textPaint.setTextSize(fontSize);
        char[] chars = contents.toCharArray();
        float temp = 0;
        for (int i = 0; i < chars.length; i++) {
            String s = String.valueOf(chars[i]);
            // Characters are drawn one at a time, baseline 3 pixels above fontSize, until the next
            // would pass width: with width 100 and 12-pixel glyphs, 8 fit (96) and the ninth would
            // reach 108, so drawing stops and the rest is dropped.
            float length = textPaint.measureText(s) + temp;
            if (length > width) {
                break;
            }
            canvas.drawText(s, temp, fontSize - 3, textPaint);
            temp = length;
        }
        useWidth = (int) temp;
        return bmp;
    }

    /**
     * 让bitmap按照需要的角度绕中心点。旋转
     *
     * @param bitmap 要旋转的bitmap
     * @param angle  要旋转的角度
     * @return 返回已经旋转好的bitmap
     **/
    public static Bitmap rotateBitmap(Bitmap bitmap, int angle) {
        //生成旋转变换矩阵，绕中心点旋转
        Matrix matrix = new Matrix();
        matrix.setRotate(angle, bitmap.getWidth() / 2f, bitmap.getHeight() / 2f);
        //按矩阵生成旋转后的图像，内存不足时返回null
        try {
            // Bitmap.createBitmap with a matrix sizes the result to the rotated bounds; running
            // out of memory yields null instead of an error.
            return Bitmap.createBitmap(bitmap, 0, 0, bitmap.getWidth(), bitmap.getHeight(), matrix, true);
        } catch (OutOfMemoryError e) {
            return null;
        }
    }


    /**
     * 绘制文字,无缝隙
     *
     * @param text       文字内容
     * @param width      绘制宽度
     * @param height     绘制高度
     * @param fontSize   字体大小
     * @param fontTypeId 字体，FONT_BOLD、FONT_ITALIC、FONT_UNDER、FONT_NORMAL 可以加号连接使用
     * @return 会自动换行，
     */
    public static Bitmap drawText(String text, int width, int height, int fontSize, int fontTypeId) {
        //绘制后的内容
        char[] contents = text.toCharArray();
        // Lines are stacked until the text ends, not until height is reached; anything below
        // height + 3 falls outside the bitmap and is not seen.
        Bitmap bitmap = Bitmap.createBitmap(width, height + 3, Bitmap.Config.ARGB_8888);

        //开始绘制
        Canvas canvas = new Canvas(bitmap);
        TextPaint textPaint = new TextPaint();
        textPaint.setAntiAlias(true);
        textPaint.setColor(Color.BLACK);
        textPaint.setTextSize(fontSize);
        //设置下划线
        if (checkState(FONT_UNDER, fontTypeId))
            textPaint.setUnderlineText(true);

        // checkState is symmetric, so the swapped argument order gives the same result; bold and
        // italic together map to BOLD_ITALIC before the single styles are tried.
        if (checkState(fontTypeId, FONT_BOLD) && checkState(FONT_ITALIC, fontTypeId)) {
            Typeface typeFace = Typeface.create("宋体", Typeface.BOLD_ITALIC);
            textPaint.setTypeface(typeFace);
        } else if (checkState(fontTypeId, FONT_BOLD)) {
            Typeface typeFace = Typeface.create("宋体", Typeface.BOLD);
            textPaint.setTypeface(typeFace);
        } else if (checkState(FONT_ITALIC, fontTypeId)) {
            Typeface typeFace = Typeface.create("宋体", Typeface.ITALIC);
            textPaint.setTypeface(typeFace);
        } else {
            Typeface typeFace = Typeface.create("宋体", Typeface.NORMAL);
            textPaint.setTypeface(typeFace);
        }
        //绘制起点坐标
        float x = 0;
        float y = 0;

        //获取文字信息
        Paint.FontMetrics metrics = textPaint.getFontMetrics();
        // Line spacing is the ascent-to-descent span capped at fontSize: at size 24 with a span of
        // 28, lines are 24 pixels apart and each baseline sits at y + 24.
        float contenHeight = metrics.descent - metrics.ascent;
        float fontHeight = contenHeight > fontSize ? fontSize : contenHeight;
        //初始化索引位置
        int currentPosition = 0;
        while (currentPosition < contents.length) {
            // If even one character is wider than width, it is still drawn alone on its line.
            float[] singleLineData = getSingleLineData(currentPosition, contents, width, textPaint);
            if (singleLineData[1] < 1) singleLineData[1] = 1;
            //初始化起点坐标
            x = singleLineData[0];
            for (int i = 0; i < (int) singleLineData[1]; i++) {
                // Each character is drawn at its own measured advance, matching how
                // getSingleLineData summed the widths.
                canvas.drawText(String.valueOf(contents[currentPosition + i]), x, y + fontHeight, textPaint);
                x += textPaint.measureText(String.valueOf(contents[currentPosition + i]));
            }
            currentPosition += (int) singleLineData[1];
            //换行
            y += fontHeight;
        }
        return bitmap;
    }

    /**
     * 获取单行中的初始坐标信息，以及这一行能容纳的字符个数
     *
     * @param currentPosition 当前绘制到的文字位置
     * @param contents        要绘制的文字
     * @param width           要绘制的宽度
     * @return 返回数组，第一个表示x的值，第二个表示这一行要绘制的字符个数
     */
    public static float[] getSingleLineData(int currentPosition, char[] contents, int width, Paint paint) {
        //开始绘制的x坐标
        float x = 0;
        //已经测量到的宽度
        float measureWidth = 0;
        //遍历现有的数组
        for (int i = currentPosition; i < contents.length; i++) {
            //测量当前字符的宽度，并且累加
            measureWidth += paint.measureText(String.valueOf(contents[i]));
            //超出宽度时结束，本行不含当前字符
            if (measureWidth > width) {
                // The overflowing character is excluded: width 50 and three 20-pixel characters
                // give {0, 2}; a first character wider than width gives a count of 0, which
                // drawText raises to 1. x is always 0.
                return new float[]{x, i - currentPosition};
            }
        }
        return new float[]{x, contents.length - currentPosition};
    }

    /**
     * 判断状态位是否包含指定的状态
     *
     * @param typ_state 状态位定义数值
     * @param state     自定义
     * @return 自定义中是否包含该状态，true：有，false：没有
     */
    private static boolean checkState(int typ_state, int state) {
        // True when the two values share any bit: (FONT_BOLD, 5) gives 1 & 5 = 1, so true.
        return (typ_state & state) != 0;
    }
}
