/*
 * Line element that is drawn on screen by LineStyleDrawable using its type, format, dash style,
 * stroke width and wave size. buildCPCL sends it to a CPCL page as a single line command. newLine
 * creates a default-sized line at a free place on the label, and incSize resizes it with lower
 * bounds.
 */
package com.brabevia.kmlib.kmprintsdk.entity.labelEntity;

import android.graphics.PointF;

import com.brabevia.kmlib.kmcommon.common.KMini;

import com.brabevia.kmlib.kmprintsdk.annotation.LabelAnnotation;
import com.brabevia.kmlib.kmprintsdk.cpcl.PrtPage;

import app.barcode.LineStyleDrawable;

import com.brabevia.kmlib.kmcommon.utils.UnitConvert;

import java.util.List;

// 线条对象
public class ElementLine extends ElementBase {

    public List<PointF> points;
    @LabelAnnotation(def = "0", name = "lineType", type = "Integer")
    public int lineType = 0; // 线条类型

    @LabelAnnotation(def = "0", name = "lineFormat", type = "Integer")
    public int lineFormat = 0; // 线条格式

    @LabelAnnotation(def = "0.5,0.5", name = "lineStyle")
    public String lineStyle = "0.5,0.5";// 虚线样式

    @LabelAnnotation(def = "1", name = "lineStrokeWidth", type = "Float")
    public float lineStrokeWidth;

    @LabelAnnotation(def = "2", name = "lineWaveSize", type = "Float")
    public float lineWaveSize;

    public ElementLine(LabelModel owner) {
        super(owner, ELEMENTTYPE.LINE, "", 0.0f, 0.0f, 1, 1, 1.0f);
        lineStrokeWidth = 1.0f;
        lineWaveSize = 2;

    }

    public ElementLine(LabelModel owner, float pageLeftMM, float pageTopMM, float widthMM, float heightMM, float lineStrokeWidth, float scale) {
        super(owner, ELEMENTTYPE.LINE, "", pageLeftMM, pageTopMM, widthMM, heightMM, scale);
        lineWaveSize = 2;

        this.lineStrokeWidth = lineStrokeWidth;
    }

    /**
     * Size comes from the ELEMENTLINE_WIDTH and ELEMENTLINE_HEIGHT settings, 20 × 5 mm when unset,
     * with a 1 mm stroke.
     */
    public static ElementBase newLine(LabelModel labelModel, int placeRule) {
        KMini config = KMini.getInstance();
        float elementWidthMM = config.getFloat("ELEMENTLINE_WIDTH", 20f);
        float elementHeightMM = config.getFloat("ELEMENTLINE_HEIGHT", 5f);
        PointF pto = labelModel.findAvailablePlace(elementWidthMM, elementHeightMM, placeRule);

        ElementBase rc = new ElementLine(labelModel, pto.x, pto.y, elementWidthMM, elementHeightMM, 1, labelModel.scale);

        return rc;
    }

    @Override
    public void buildBitmap() {

        super.buildBitmap();
        /*画笔绘制范围*/
        LineStyleDrawable drawable = new LineStyleDrawable(ElementWidth, ElementHeight,
                Rotation, this.Mirror,
                m_owner.PageDpi, lineStrokeWidth,
                lineType, lineFormat, lineStyle,lineWaveSize);
        drawable.render();

        normalBmp = drawable.bitmap;
        rotatedBmp = drawable.resultBitmap;
    }

    @Override
    public void buildCPCL(PrtPage prtPage, String pageid) {

        // 起始坐标
        int x = UnitConvert.mm2PrintPX(ElementLeft);
        int y = UnitConvert.mm2PrintPX(ElementTop);

        int w = UnitConvert.mm2PrintPX(ElementWidth);
        try {
            prtPage.Line(String.valueOf(x), String.valueOf(y), String.valueOf(x + w), String.valueOf(y),String.valueOf( UnitConvert.mm2PrintPX(lineStrokeWidth)));
        } catch (Exception ex) {
            ;
        }
    }

    @Override
    public void incSize(float dx, float dy) {

        dx = ViewPx2MM(dx);
        dy = ViewPx2MM(dy);

        incWidth(dx);
        incHeight(dy);

        // The clamps keep the line at least 2 mm long and 0.5 mm high after a shrinking drag.
        if (ElementWidth < 2) ElementWidth = 2;
        if (ElementHeight < 0.5) ElementHeight = 0.5f;
    }

}
