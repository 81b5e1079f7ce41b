/*
 * Interaction hot-zone element that is drawn on screen as an oval, while both constructors clear
 * isPrint. newHot sizes a new zone from configuration and places it with findAvailablePlace.
 * incSize grows the zone down to fixed lower bounds.
 */
package com.brabevia.kmlib.kmprintsdk.entity.labelEntity;

import android.graphics.PointF;

import com.brabevia.kmlib.kmcommon.common.KMini;

import com.brabevia.kmlib.kmprintsdk.annotation.LabelAnnotation;

import app.barcode.OvalImage;

import java.util.List;

/**
 * 交互热区
 */

public class ElementHot extends ElementBase {

    @LabelAnnotation(def = "0", name = "hotType", type = "Integer")
    public int hotType = 0; //热区类型

    @LabelAnnotation(name = "points", type = "LISTPOINT")
    public List<PointF> points; //热区坐标
    @LabelAnnotation(name = "ref")
    public String refer;//热区触发值

    public ElementHot(LabelModel owner) {
        super(owner, ELEMENTTYPE.HOT, "", 0.0f, 0.0f, 1, 1, 1.0f);
        isPrint=false;
    }

    public ElementHot(LabelModel owner, float pageLeftMM, float pageTopMM, float widthMM, float heightMM, float rotation, float scale) {
        super(owner, ELEMENTTYPE.HOT, "", pageLeftMM, pageTopMM, widthMM, heightMM, scale);
        isPrint = false;
    }

    /**
     * Width and height come from the ELEMENTLINE_WIDTH and ELEMENTLINE_HEIGHT settings, 20 × 5 mm
     * when unset; these are the same keys ElementLine.newLine reads.
     */
    public static ElementBase newHot( LabelModel labelModel,int placeRule) {
        KMini config = KMini.getInstance();
        float elementWidthMM = config.getFloat("ELEMENTLINE_WIDTH", 20f);
        float elementHeightMM = config.getFloat("ELEMENTLINE_HEIGHT", 5f);
        PointF pto = labelModel.findAvailablePlace(elementWidthMM, elementHeightMM, placeRule);

        ElementBase rc = new ElementHot(labelModel, pto.x, pto.y, elementWidthMM, elementHeightMM, 1, labelModel.scale);
        return rc;
    }
    @Override
    public void buildBitmap() {

        super.buildBitmap();
        /*画笔绘制范围*/
        OvalImage drawable = new OvalImage(ElementWidth, ElementHeight,
                Rotation, this.Mirror, m_owner.PageDpi);
        drawable.createOvalBitmap();

        // OvalImage supplies both the unrotated bitmap and the rotated, mirrored result.
        normalBmp = drawable.bitmap;
        rotatedBmp = drawable.resultBitmap;
    }

    @Override
    public void incSize(float dx, float dy) {

        dx = ViewPx2MM(dx);
        dy = ViewPx2MM(dy);

        incWidth(dx);
        incHeight(dy);

        // The clamps run after growing, so a drag cannot shrink the zone below 2 mm wide or 0.5 mm
        // high. For example, width 3 with dx -2 ends at 2.
        if (ElementWidth < 2) ElementWidth = 2;
        if (ElementHeight < 0.5) ElementHeight = 0.5f;
    }
}
