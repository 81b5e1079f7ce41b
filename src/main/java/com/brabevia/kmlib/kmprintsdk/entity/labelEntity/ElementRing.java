/*
 * Draws label text along a curved path: a RING-typed ElementFont whose layout settings, such as
 * mode, spacing, auto-fit, start angle and end angle, are copied onto a TextOnPathDrawable in
 * buildBitmap. newRing builds a fresh ring from sizes saved in KMini, places it with
 * findAvailablePlace, and runs eval_preview once. buildBitmap lets ElementFont build first and
 * then replaces normalBmp and rotatedBmp with the path-drawn bitmaps. incSize grows or shrinks the
 * box but keeps each side at no less than 2.
 */
package com.brabevia.kmlib.kmprintsdk.entity.labelEntity;

import android.graphics.PointF;

import com.brabevia.kmlib.kmcommon.common.KMini;

import com.brabevia.kmlib.kmprintsdk.annotation.LabelAnnotation;

import app.barcode.TextImageBase;
import app.barcode.TextOnPathDrawable;

public class ElementRing extends ElementFont {
    private static final long serialVersionUID = -6414581828298411241L;
    //楷扑类文字元素参数----begin--
    @LabelAnnotation(name = "textMode", type = "Integer", def = "1")
    public int textMode = 1;

    @LabelAnnotation(name = "vertical", type = "Boolean", def = "false")
    public boolean vertical = false;

    @LabelAnnotation(name = "chkAdjust", type = "Boolean", def = "true")
    public boolean chkAdjust = true;

    @LabelAnnotation(name = "chkManual", type = "Boolean", def = "false")
    public boolean chkManual = false;

    @LabelAnnotation(name = "lineSpaceMode", type = "Integer", def = "0")
    public int lineSpaceMode = 0;

    @LabelAnnotation(name = "lineSpace", type = "Float", def = "0")
    public float lineSpace = 0;

    @LabelAnnotation(name = "sectionSpace", type = "Float", def = "0")
    public float sectionSpace = 0;

    @LabelAnnotation(name = "angleStart", type = "Integer", def = "0")
    public int angleStart = 0;//起始角度

    @LabelAnnotation(name = "angleEnd", type = "Integer", def = "360")
    public int angleEnd = 360;//弧度

    //楷扑类文字元素参数----end----
    public ElementRing(LabelModel _owner) {
        // The no-argument form passes a size of 1 by 1 and scale 1 to ElementFont, then restates
        // the field defaults.
        super(_owner, ELEMENTTYPE.RING, "", 0, 0, 1, 1, 1);
        lineSpaceMode = 0;
        lineSpace = 0;
        sectionSpace = 0;
        angleStart = 0;
        angleEnd = 360;
    }

    public ElementRing(LabelModel owner, String content, float originx, float originy, float wid, float hi,
                       float cellSpace, float lineSpace, float scalex) {
        super(owner, ELEMENTTYPE.RING, content, originx, originy, wid, hi, scalex);
        lineSpaceMode = 0;
        // The spacing arguments come cellSpace first, then lineSpace, as in ElementText.
        // newRing passes (0, 1.0f), so cellSpace is 0 and lineSpace is 1.0.
        this.lineSpace = lineSpace;
        sectionSpace = 0;
        angleStart = 0;
        angleEnd = 360;
        this.cellSpace = cellSpace;
    }

    public static ElementBase newRing(LabelModel owner, String content, int placeRule) {
        float wid = 30;
        float hit = 30;
        KMini prfs = KMini.getInstance();
        // Saved sizes under ELEMENTRINT_WIDTH and ELEMENTRINT_HEIGHT override the 30 by 30
        // default. The free spot is looked up only after the final size is known.
        wid = prfs.getFloat("ELEMENTRINT_WIDTH", wid);
        hit = prfs.getFloat("ELEMENTRINT_HEIGHT", hit);
        PointF originPT = owner.findAvailablePlace(wid, hit, placeRule);
        //create new element
        ElementRing tmp = new ElementRing(owner, content,
                originPT.x, originPT.y, wid, hit, 0, 1.0f, owner.scale);
        // New rings turn auto-fit off, unlike the field default of true, and span from angleStart
        // 0 to angleEnd 360.
        tmp.chkAdjust = false;
        tmp.angleStart = 0;
        tmp.angleEnd = 360;
        tmp.horzAlignMode = 3;
        // The content is marked as a constant, and horzAlignMode 3 is what later reaches the
        // drawable as spacing.
        tmp.dataType = DATATYPE.CONSTANT;
        // eval_preview runs once here, with null and 0, before the element is returned.
        tmp.eval_preview(null, 0);
        return tmp;
    }

    @Override
    public void buildBitmap() {
        // The parent builds its bitmaps first, and then normalBmp and rotatedBmp are replaced
        // below.
        super.buildBitmap();
        {
            //绘制路径文字
            TextOnPathDrawable tp = new TextOnPathDrawable(
                    ElementWidth, ElementHeight, Rotation, Mirror, m_owner.PageDpi,
                    data);
            // The drawable gets ElementWidth, ElementHeight, Rotation, Mirror, the page DPI and
            // the data string, and then the font flags are copied one by one.
            tp.bold = fontBold;
            tp.underline = fontUnderline;
            tp.antiAlias = fontHollow;
            tp.italic = fontItalic;
            // The font size comes from TextImageBase.sizeForMode, given useSize, fontSize and
            // fontIndex.
            tp.fontSize = TextImageBase.sizeForMode(useSize, fontSize, fontIndex);
            // horzAlignMode is passed as spacing and cellSpace as letterSpacing, so the field
            // names do not line up one to one.
            tp.spacing = horzAlignMode;
            //楷扑类文字内容
            tp.layoutMode = textMode;
            tp.letterSpacing = cellSpace;
            tp.spacingMode = lineSpaceMode;
            tp.lineSpacing = lineSpace;
            tp.extraSpacing = sectionSpace;
            tp.splitWords = vertical;
            tp.autoFontSize = chkAdjust;
            tp.startAngle = angleStart;
            // angleEnd goes in as sweepAngle, so with the defaults the text runs from angle 0 over
            // 360.
            tp.sweepAngle = angleEnd;
            tp.typeface = loadFont();
            tp.generate();
            // Both bitmaps are read only after generate has run.
            normalBmp = tp.bitmap;
            rotatedBmp = tp.resultBitmap;
        }
    }

    @Override
    public void incSize(float deltax, float deltay) {
        // Deltas arrive in view pixels and are converted with ViewPx2MM before being added to the
        // size.
        incWidth(ViewPx2MM(deltax));
        incHeight(ViewPx2MM(deltay));
        // The clamp runs after the increase, so a large negative drag leaves each side at 2 rather
        // than at zero or below.
        if (ElementWidth < 2)
            ElementWidth = 2;
        if (ElementHeight < 2)
            ElementHeight = 2;
    }
}
