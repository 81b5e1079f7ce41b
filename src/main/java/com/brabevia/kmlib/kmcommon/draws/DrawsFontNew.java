/*
 * Keeps one element's font settings and a descending table of named font sizes, each with a point
 * value and a millimetre value. setFontProperty copies an ElementFont into the fields, turns its
 * size into millimetres through DrawsFont.findSize, and loads a Typeface. A subclass later calls
 * setFont to put those fields onto a TextPaint before drawing. The static helpers convert between
 * points and millimetres, find table positions for a given size, and step a size to the next
 * larger or smaller table entry.
 */
package com.brabevia.kmlib.kmcommon.draws;

import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Typeface;
import android.text.TextPaint;
import android.text.TextUtils;

import com.brabevia.kmlib.KMLibConfig;
import com.brabevia.kmlib.kmpresent.KMPrintFonts;
import com.brabevia.kmlib.kmprintsdk.entity.labelEntity.ElementFont;

import java.io.File;

public abstract class DrawsFontNew extends DrawsBase {
    /**
     * Entries run from largest to smallest, and the search helpers below rely on that order. For
     * each entry, the millimetre value is roughly the point value times V_PAUD2MM.
     */
    public static FS[] fontSIZEs = {
            new FS(128, 45.158f, "128磅"),
            new FS(100, 35.28f, "100磅"),
            new FS(84, 29.635f, "84磅"),
            new FS(72, 25.401f, "特大号"),
            new FS(63, 22.223f, "大特号"),
            new FS(54, 19.051f, "特号"),
            new FS(42, 14.761f, "初号"),
            new FS(36, 12.7f, "小初号"),
            new FS(31.5f, 11.113f, "大一号"),
            new FS(26, 9.173f, "一号"),
            new FS(24, 8.467f, "小一号"),
            new FS(22, 7.762f, "二号"),
            new FS(18, 6.35f, "小二号"),
            new FS(16, 5.645f, "三号"),
            new FS(15, 5.292f, "小三号"),
            new FS(14, 4.939f, "四号"),
            new FS(12, 4.234f, "小四号"),
            new FS(10.5f, 3.704f, "五号"),
            new FS(9, 3.175f, "小五号"),
            new FS(8, 2.822f, "大六号"),
            new FS(7.5f, 2.646f, "六号"),
            new FS(7, 2.47f, "中六号"),
            new FS(6.5f, 2.293f, "小六号"),
            new FS(6, 2.116f, "大七号"),
            new FS(5.5f, 1.94f, "七号"),
            new FS(5, 1.764f, "八号"),
            new FS(4.3f, 1.5f, "小八号"),
            new FS(3.5f, 1.25f, "九号"),
            new FS(2.8f, 1, "十号")};

    /**
     * Holds one label for each fontSIZEs entry, 29 in all, in the same order; the helpers here
     * read labels from FS.tip instead.
     */
    public static String[] fontTip = {
            "128点", "100点", "84点", "特大号", "大特号", "特号", "初号",
            "小初号", "大一号", "一号", "小一号", "二号", "小二号",
            "三号", "小三号", "四号", "小四号", "五号", "小五号", "大六号",
            "六号", "中六号", "小六号", "大七号", "七号", "八号", "小八号",
            "九号", "十号"
    };

    /**
     * One point is 0.3528 mm, so multiplying by this turns points into millimetres.
     */
    private static final float V_PAUD2MM = 0.3528f;
    public String familyName = "";

    /**
     * This is the size in millimetres once setFontProperty has run; 10 is only the value before
     * that call.
     */
    public float fontSize = 10;

    public int horzAlignMode;
    public float cellSpace;
    public float cellScale = 1;

    public int fontColor = Color.BLACK;
    /**
     * These int flags count as on when they are non-zero, as setFont tests them.
     */
    public int fontBold;
    public int fontItalic;
    public int fontUnderline;
    public boolean fontHollow;
    public Typeface fontTypeface = null;
    public int useDot;

    public void setFontProperty(ElementFont elementFont) {
        familyName = elementFont.familyName;
        fontBold = elementFont.fontBold;
        fontItalic = elementFont.fontItalic;
        fontUnderline = elementFont.fontUnderline;
        fontHollow = elementFont.fontHollow;
        fontSize = DrawsFont.findSize(elementFont.useSize, elementFont.fontSize, elementFont.fontIndex);
        useDot = elementFont.useDot;

        horzAlignMode = elementFont.horzAlignMode;
        cellSpace = elementFont.cellSpace;
        cellScale = elementFont.cellScale;
        fontTypeface = findFont(familyName);
    }

    private Typeface findFont(String familyName) {
        Typeface tf;

        // An empty or null name falls back to a default font file name.
        if (TextUtils.isEmpty(familyName)) {
            familyName = "font_heiti";
        }

        String fontFileName = KMLibConfig.getFontPath() + familyName;
        if (new File(fontFileName).exists()) {
            tf = Typeface.createFromFile(fontFileName);
            if (tf != null) return tf;
        }

        // This lookup is used when no readable font file exists, or when loading it returns null;
        // Typeface.DEFAULT is the last resort.
        if ((tf = KMPrintFonts.getEmbedFont(this.familyName)) != null) return tf;
        return Typeface.DEFAULT;
    }

    /**
     * useSize 0 treats fontSize as points, so 10 becomes 3.528 mm; 1 treats it as millimetres
     * already; any other value reads the table at fontIndex without a range check.
     */
    public static float findSize(int useSize, float fontSize, int fontIndex) {
        if (useSize == 0) return fontSize * V_PAUD2MM;
        else if (useSize == 1) return fontSize;
        else return fontSIZEs[fontIndex].mmm;
    }

    public static String fontTip(int fontIndex) {
        if (fontIndex >= 0 && fontIndex < fontSIZEs.length) {
            return fontSIZEs[fontIndex].tip;
        } else return "非法字号";
    }

    /**
     * useCM 0 returns the point value, and any other value returns millimetres; an out-of-range
     * index gives 1.
     */
    public static float fontSizePorM(int fontIndex, int useCM) {
        if (fontIndex >= 0 && fontIndex < fontSIZEs.length) {
            if (useCM == 0) return fontSIZEs[fontIndex].paud;
            else return fontSIZEs[fontIndex].mmm;
        } else return 1;
    }

    public static int fontSizesNum() {
        return fontSIZEs.length;
    }

    /**
     * Returns the first, and so largest, entry that is no more than half a point above fontSize.
     * For example, 11 matches 10.5 at index 17; sizes below every entry map to the last index.
     */
    public static int findIndexByPaud(float fontSize) {
        for (int i = 0; i < fontSIZEs.length; i++) {
            if (fontSIZEs[i].paud <= fontSize + 0.5)
                return i;
        }
        return fontSIZEs.length - 1;
    }

    /**
     * Same search in millimetres with a 0.5 mm tolerance: 4.0 matches 4.234 at index 16.
     */
    public static int findIndexByMMM(float fontSize) {
        for (int i = 0; i < fontSIZEs.length; i++) {
            if (fontSIZEs[i].mmm <= fontSize + 0.5)
                return i;
        }
        return fontSIZEs.length - 1;
    }

    /**
     * Requires an exact "at or below" match with no tolerance, and returns an empty string below 1
     * mm.
     */
    public static String findTipByMM(float fontSize) {
        for (int i = 0; i < fontSIZEs.length; i++) {
            if (fontSIZEs[i].mmm <= fontSize)
                return fontSIZEs[i].tip;
        }
        return "";
    }

    /**
     * Rounds to one decimal: 3.704 mm gives 37.04 / 0.3528 ≈ 104.99, which rounds to 105 and
     * returns 10.5.
     */
    public static float fontMM2Paud(float fontSize) {
        return Math.round((fontSize * 10) / V_PAUD2MM) / 10.0f;
    }

    /**
     * Rounds to three decimals: 10.5 pt gives 10500 × 0.3528 = 3704.4, which rounds to 3704 and
     * returns 3.704.
     */
    public static float fontPaud2MM(float paud) {
        return Math.round((paud * 1000) * V_PAUD2MM) / 1000.0f;
    }

    public DrawsFontNew(float width, float height, int rotation, int mirror, float printDpi) {
        super(width, height, rotation, mirror, printDpi);
    }

    /**
     * Finds the entry at or below fontSize and returns the entry just above it. For example, 5.0
     * matches 4.939, so it returns 5.292; the largest entry stays at 45.158.
     */
    public static float incFontSize(float fontSize) {
        for (int i = 0; i < fontSIZEs.length; i++) {
            if (fontSIZEs[i].mmm <= fontSize) {
                if (i > 0)
                    return fontSIZEs[i - 1].mmm;
                return fontSIZEs[0].mmm;
            }
        }
        return fontSIZEs[0].mmm;
    }

    /**
     * Finds the gap where entry i is at least fontSize and entry i+1 is below it, then returns
     * entry i+1. For example, 5.0 falls between 5.292 and 4.939 and returns 4.939; an exact 4.939
     * steps down to 4.234.
     */
    public static float decFontSize(float fontSize) {
        for (int i = 0; i < fontSIZEs.length - 1; i++) {
            if (fontSIZEs[i].mmm >= fontSize && fontSIZEs[i + 1].mmm < fontSize)
                return fontSIZEs[i + 1].mmm;
        }
        return fontSIZEs[fontSIZEs.length - 1].mmm;
    }

    public static int incFontIndex(int fontIndex) {
        return fontIndex;
    }

    public static int decFontIndex(int fontIndex) {
        return fontIndex;
    }

    /**
     * Several values appear twice, such as 36, 24 and 12, so lookups by value always land on the
     * first copy.
     */
    private static final float[] fontSizeList = {8, 9, 10, 11, 12, 14, 16, 18, 20, 22, 24, 26, 28, 36, 48, 72,
            42, 36, 26, 24, 22, 18, 16, 15, 14, 12, 10.5f, 9, 7.5f, 6.5f, 5.5f, 5, 4.3f, 3.5f, 2.8f};

    /**
     * Matches by exact float equality and returns -1 when nothing matches.
     */
    public static int findWidnowFontIdx(float fontsize) {
        int k;
        for (k = 0; k < fontSizeList.length; k++) {
            if (fontsize == fontSizeList[k]) {
                return k;
            }
        }
        return -1;
    }

    /**
     * No range check, so k must come from findWidnowFontIdx and not be -1.
     */
    public static float findWindowFontSize(int k) {
        return fontSizeList[k];
    }

    protected void setFont(TextPaint textPaint) {
        if (fontTypeface != null)
            textPaint.setTypeface(fontTypeface);

        // Bold together with italic derives a real bold-italic typeface from the one already set.
        // Bold alone uses fake bold, and italic alone slants the glyphs by skewing them.
        if (fontBold != 0 && fontItalic != 0)
            textPaint.setTypeface(Typeface.create(textPaint.getTypeface(), Typeface.BOLD_ITALIC));
        else if (fontBold != 0)
            textPaint.setFakeBoldText(true);
        else if (fontItalic != 0)
            textPaint.setTextSkewX(-0.5f);

        textPaint.setUnderlineText(fontUnderline != 0);

        // A zero cellScale is skipped, so the paint keeps whatever horizontal scale it had before.
        if (cellScale != 0)
            textPaint.setTextScaleX(cellScale);

        textPaint.setColor(fontColor);
        // Round caps and joins only show when the paint strokes outlines.
        textPaint.setStrokeCap(Paint.Cap.ROUND);
        textPaint.setStrokeJoin(Paint.Join.ROUND);
        textPaint.setLinearText(true);
    }

    /**
     * One table row holding a size in points and millimetres plus its display label.
     */
    public static class FS {
        public float paud;  //磅值
        public float mmm;   //毫米值
        public String tip;

        public FS(float paud, float mmm, String tip) {
            this.paud = paud;
            this.mmm = mmm;
            this.tip = tip;
        }
    }
}
