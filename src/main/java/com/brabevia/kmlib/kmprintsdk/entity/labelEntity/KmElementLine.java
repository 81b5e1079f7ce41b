/*
 * Draws a line element for preview. The element's position and rotation, the owner's PageDpi, the
 * pixel height and the line settings are handed to LineStyleDrawable. After render() produces
 * resultBitmap, that bitmap is drawn unscaled at the element's pixel position. lineStyle keeps its
 * dash pattern as a comma-separated string, and lineWave sets the range for shadow and wave
 * styles.
 */
package com.brabevia.kmlib.kmprintsdk.entity.labelEntity;

import android.graphics.Canvas;
import android.graphics.Paint;

import com.brabevia.kmlib.kmprintsdk.annotation.LabelAnnotation;

import app.barcode.LineStyleDrawable;

import com.brabevia.kmlib.kmcommon.utils.UnitConvert;

public class KmElementLine extends ElementBase {
    @LabelAnnotation(name = "lineType", type = "Integer", def = "0")
    public int lineType = 0;// 线的类型

    /// <summary>
    /// 线宽  线粗
    /// </summary>
    @LabelAnnotation(name = "lineStrokeWidth", type = "Float", def = "1")
    public float lineStrokeWidth = 1;// 线宽

    /**
     * lineFormat and lineType go to LineStyleDrawable in that order.
     */
    @LabelAnnotation(name = "lineFormat", type = "Integer", def = "0")
    public int lineFormat = 0;// 线型

    // 自定义虚线的样式
    @LabelAnnotation(name = "lineStyle", type = "String", def = "0.5,0.5")
    public String lineStyle = "0.5,0.5";

    //阴影 水波纹 的范围

    @LabelAnnotation(name = "linewave", type = "Integer", def = "3")
    public int lineWave = 3;

    /**
     * ElementBase receives null, as it does for every element in this package.
     */
    public KmElementLine() {
        super(null);
    }

    @Override
    public void drawPreView(Canvas canvas, String content, LabelEntity labelEntity) {

        int ExtWidth = UnitConvert.mm2PrintPX(ElementWidth);
        int ExtHeight = UnitConvert.mm2PrintPX(ElementHeight);

        int ExtLeft = UnitConvert.mm2PrintPX(ElementLeft);
        int ExtTop = UnitConvert.mm2PrintPX(ElementTop);

        // ElementLeft and ElementTop are passed unconverted, while the height is passed as the
        // pixel value ExtHeight. m_owner must not be null.
        LineStyleDrawable line =
                new LineStyleDrawable(ElementLeft, ElementTop, Rotation, Mirror, m_owner.PageDpi, ExtHeight, lineFormat, lineType, lineStyle,
                        lineWave);
        // render() fills resultBitmap and must come before the drawBitmap call below.
        line.render();

        // The bitmap is placed at its own size with its top-left corner at ExtLeft, ExtTop. Unlike
        // the other elements, it is not stretched to ExtWidth.
        canvas.drawBitmap(line.resultBitmap, ExtLeft, ExtTop, new Paint());
    }
}
