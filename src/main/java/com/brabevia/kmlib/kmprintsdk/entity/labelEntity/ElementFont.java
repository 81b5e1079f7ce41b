/*
 * Base for text-like elements, holding the font options they share: family, size, style flags,
 * alignment and spacing, each annotated with its serialized key and default. The size is kept in
 * two linked fields, an index into TextImageBase's size table and the matching size value, and the
 * three size-index methods always update both together. loadFont turns familyName into an Android
 * Typeface.
 */
package com.brabevia.kmlib.kmprintsdk.entity.labelEntity;

import android.graphics.Typeface;

import com.brabevia.kmlib.kmprintsdk.annotation.LabelAnnotation;

import app.barcode.TextImageBase;

import java.io.File;

import labelprint.FontManager;


public abstract class ElementFont extends ElementBase {
    @LabelAnnotation(def = "0", name = "horzAlignMode", name2 = "textAlignMode", type = "Integer")
    public int horzAlignMode;  //水平对齐模式

    @LabelAnnotation(def = "黑体", name = "familyName")
    public String familyName = "黑体";
    @LabelAnnotation(def = "1.0", name = "cellScale", type = "Float")
    public float cellScale = 1.0f;

    @LabelAnnotation(def = "0", name = "useSize", type = "Integer")
    public int useSize = 0;
    @LabelAnnotation(def = "0", name = "fontUnderline", type = "Integer")
    public int fontUnderline;
    @LabelAnnotation(def = "0", name = "fontBold", type = "Integer")
    public int fontBold;
    @LabelAnnotation(def = "0", name = "fontItalic", type = "Integer")
    public int fontItalic;
    @LabelAnnotation(def = "false", name = "fontHollow", type = "Boolean")
    public boolean fontHollow;
    @LabelAnnotation(def = "0", name = "useDot", type = "Integer")
    public int useDot;
    @LabelAnnotation(def = "0.0", name = "cellSpace", type = "Float")
    public float cellSpace;// 字间距


    @LabelAnnotation(def = "0", name = "fontSize", type = "Float")
    public float fontSize=10;
    /**
     * Index into TextImageBase's size table. The index methods below keep it within 0 to
     * getFontSizeCount() - 1 and refresh fontSize from sizeAt whenever it changes.
     */
    @LabelAnnotation(def = "16", name = "fontIndex", type = "Integer")
    public int fontIndex = 16;

    public ElementFont(LabelModel owner, ELEMENTTYPE elementType, String content, float pageLeft, float pageTop, float widthMM, float heightMM, float scale) {
        super(owner, elementType, content, pageLeft, pageTop, widthMM, heightMM, scale);
    }

    /**
     * An out-of-range index returns false and leaves both fontIndex and fontSize unchanged.
     */
    public boolean setFontSizeIndex(int fontIndex) {
        if (fontIndex >= 0 && fontIndex < TextImageBase.getFontSizeCount()) {
            this.fontIndex = fontIndex;
            fontSize = TextImageBase.sizeAt(fontIndex);
            return true;
        }
        return false;
    }

    /**
     * Steps one entry up the table; at the last entry it returns false and changes nothing.
     */
    public boolean incFontSizeIndex() {
        if (fontIndex < TextImageBase.getFontSizeCount() - 1) {
            fontIndex++;
            fontSize = TextImageBase.sizeAt(fontIndex);
            return true;
        }
        return false;
    }

    /**
     * Steps one entry down; at index 0 it returns false and changes nothing.
     */
    public boolean decFontSizeIndex() {
        if (fontIndex > 0) {
            fontIndex--;
            fontSize = TextImageBase.sizeAt(fontIndex);
            return true;
        }
        return false;
    }

    /**
     * Lookup order: a font file named familyName under FontManager.rootPath(), then
     * FontManager.getTypeface, then the built-in names NORMAL, MONOSPACE, SANS and SERIF. Any
     * other name falls through to Typeface.DEFAULT, so the fallback switch always yields a
     * typeface.
     */
    public Typeface loadFont() {
        String fullName = FontManager.rootPath() + familyName;
        Typeface typeface;
        File f = new File(fullName);
        if (f.exists()) {
            typeface = Typeface.createFromFile(fullName);
        } else {
            typeface = FontManager.getTypeface(familyName);
            if (typeface != null) {
                return typeface;
            }
            switch (familyName) {
                case "NORMAL":
                    typeface = Typeface.DEFAULT;
                    break;
                case "MONOSPACE":
                    typeface = Typeface.MONOSPACE;
                    break;
                case "SANS":
                    typeface = Typeface.SANS_SERIF;
                    break;
                case "SERIF":
                    typeface = Typeface.SERIF;
                    break;
                default:
                    typeface = Typeface.DEFAULT;
                    break;
            }
        }
        return typeface;
    }
}
