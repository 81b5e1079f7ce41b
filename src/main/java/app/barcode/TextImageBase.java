/*
 * Holds the public font settings that subclasses read when building a label paint, which applyFont
 * turns into paint state. Also holds static tables of named font sizes, with lookups between a
 * size, its index and its name. FONT_SIZES is ordered by descending pointSize, and the first-match
 * searches in indexForSize and nameForSize rely on that order.
 */
package app.barcode;

import android.graphics.Typeface;
import android.text.TextPaint;

/**
 * 文本图片的基本类，如条码
 */

public abstract class TextImageBase extends ImageBase {
    public String fontName = "黑体";
    /**
     * Read as millimetres: BarcodeBitmap converts it with mm2PrintPX both for the paint and for
     * the text-band check.
     */
    public float fontSize = 10.f;
    public float letterSpacing, scaleX = 1.0f;
    public int bold, italic, underline, textAlign, spacing, textColor = 0xff000000;
    public Typeface typeface = null;
    public boolean antiAlias;

    // 用于条码计算专用的简单字号
    public static FontSize FONT_SIZES[] = {
            new FontSize(128.0f, 44.987f, "128磅"),
            new FontSize(100.0f, 35.146f, "100磅"),
            new FontSize(84.0f, 29.523f, "84磅"),
            new FontSize(72.0f, 25.305f, "特大号"),
            new FontSize(63.0f, 22.142f, "大特号"),
            new FontSize(54.0f, 18.979f, "特号"),
            new FontSize(42.0f, 14.761f, "初号"),
            new FontSize(36.0f, 12.653f, "小初号"),
            new FontSize(31.5f, 11.071f, "大一号"),
            new FontSize(26.0f, 9.139f, "一号"),
            new FontSize(24.0f, 8.436f, "小一号"),
            new FontSize(22.0f, 7.732f, "二号"),
            new FontSize(18.0f, 6.327f, "小二号"),
            new FontSize(16.0f, 5.623f, "三号"),
            new FontSize(15.0f, 5.272f, "小三号"),
            new FontSize(14.0f, 4.92f, "四号"),
            new FontSize(12.0f, 4.218f, "小四号"),
            new FontSize(10.5f, 3.69f, "五号"),
            new FontSize(9.0f, 3.163f, "小五号"),
            new FontSize(8.0f, 2.812f, "大六号"),
            new FontSize(7.5f, 2.636f, "六号"),
            new FontSize(7.0f, 2.46f, "中六号"),
            new FontSize(6.5f, 2.285f, "小六号"),
            new FontSize(6.0f, 2.109f, "大七号"),
            new FontSize(5.5f, 1.933f, "七号"),
            new FontSize(5.0f, 1.757f, "八号"),
    };
    /**
     * Same 26 entries in the same order as FONT_SIZES; only the first three labels differ from the
     * names stored there.
     */
    public static String FONT_SIZE_NAMES[] = {
            "128点", "100点", "84点", "特大号", "大特号", "特号", "初号", "小初号",
            "大一号", "一号", "小一号", "二号", "小二号", "三号", "小三号", "四号", "小四号", "五号",
            "小五号", "大六号", "六号", "中六号", "小六号", "大七号", "七号", "八号"
    };

    // 常规字号
    public static float FONT_PX[] = {
            8, 9, 10, 11, 12, 14, 16, 18, 20, 22, 24, 26, 28, 36, 48, 72,
            42, 36, 26, 24, 22, 18, 16, 15, 14, 12, 10.5f, 9, 7.5f, 6.5f, 5.5f, 5.0f, 4.5f,
    };

    public TextImageBase(float w, float h, int rotation, int mirror, float dpi) {
        super(w, h, rotation, mirror, dpi);
    }

    /**
     * Returns the first entry, and so the largest, whose pointSize does not exceed sizePt: 4.0
     * skips 4.92 and 4.218 and returns index 17 at 3.69. Sizes below the smallest entry return the
     * last index.
     */
    public static int indexForSize(float sizePt) {
        for (int i = 0; i < FONT_SIZES.length; i++) {
            if (FONT_SIZES[i].pointSize <= sizePt) {
                return i;
            }
        }
        return FONT_SIZES.length - 1;
    }

    /**
     * Mode 0 scales the old value by 0.35146 and mode 1 returns it unchanged. Other modes return
     * FONT_SIZES[index].pointSize, so index must be in range there.
     */
    public static float sizeForMode(int fontMode, float sizeptOld, int index) {
        switch (fontMode) {
            case 0:  // mm
                return sizeptOld * 0.35146f;
            case 1: // pt 直接使用旧值
                return sizeptOld;
        }
        return FONT_SIZES[index].pointSize;
    }

    static class FontSize {
        public float pixelSize, pointSize;
        public String name;

        public FontSize(float px, float pt, String name) {
            this.pixelSize = px;
            this.pointSize = pt;
            this.name = name;
        }
    }

    /**
     * Same search as indexForSize, but a size below every entry gives an empty name instead of the
     * last one.
     */
    public static String nameForSize(float sizePt) {
        for (int i = 0; i < FONT_SIZES.length; i++) {
            if (FONT_SIZES[i].pointSize <= sizePt) {
                return FONT_SIZES[i].name;
            }
        }
        return "";
    }

    public static float sizeAt(int index) {
        if (index < 0 || index >= FONT_SIZES.length) {
            return 1.0f;
        }
        return FONT_SIZES[index].pointSize;
    }

    public static int getFontSizeCount() {
        return FONT_SIZES.length;
    }

    /**
     * The typeface is set first so that a bold-italic request derives from it. Bold alone uses
     * fake bold, italic alone uses a -0.5 skew, and a scaleX of 0 leaves the paint's scale as it
     * is.
     */
    protected void applyFont(TextPaint paint) {
        if (typeface != null) {
            paint.setTypeface(typeface);
        }
        if (bold != 0 && italic != 0) {
            Typeface typeFace = Typeface.create(paint.getTypeface(), Typeface.BOLD_ITALIC);
            paint.setTypeface(typeFace);
        } else if (bold != 0) {
            paint.setFakeBoldText(true);
        } else if (italic != 0) {
            paint.setTextSkewX(-0.5f); // 设置斜体
        }
        paint.setUnderlineText(underline != 0); // 设置下划线
        if (scaleX != 0) {
            paint.setTextScaleX(scaleX);
        }
    }
}
