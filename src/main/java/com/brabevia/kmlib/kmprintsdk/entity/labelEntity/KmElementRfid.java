/*
 * Draws an RFID element's preview in the same way as a line element. Its position, rotation,
 * mirror, the owner's PageDpi, its pixel height and the line settings are passed to
 * LineStyleDrawable. The rendered bitmap is then drawn unscaled at the element's pixel position.
 * lineStyle has neither a default nor an initial value, so it reaches LineStyleDrawable as null
 * unless it has been assigned.
 */
package com.brabevia.kmlib.kmprintsdk.entity.labelEntity;

import android.graphics.Canvas;
import android.graphics.Paint;

import com.brabevia.kmlib.kmprintsdk.annotation.LabelAnnotation;

import app.barcode.LineStyleDrawable;

import com.brabevia.kmlib.kmcommon.utils.UnitConvert;

public class KmElementRfid extends ElementBase {

    /**
     * ElementBase receives null here, in the same way as the other elements.
     */
    public KmElementRfid() {
        super(null);
    }

    @LabelAnnotation(name = "lineType", type = "Integer", def = "0")
    public int lineType = 0;// 线的类型

    @LabelAnnotation(name = "lineStrokeWidth", type = "Float", def = "1")
    public float lineStrokeWidth = 1;// 线宽
    @LabelAnnotation(name = "lineFormat", type = "Integer", def = "0")
    public int lineFormat = 0;// 线型

    //阴影 水波纹 的范围
    @LabelAnnotation(name = "linewave", type = "Integer", def = "3")
    public int lineWave = 3;

    @LabelAnnotation(name =  "lineStyle")
    public String lineStyle;


    @Override
    public void drawPreView(Canvas canvas, String content, LabelEntity labelEntity) {

        int ExtWidth = UnitConvert.mm2PrintPX(ElementWidth);
        int ExtHeight = UnitConvert.mm2PrintPX(ElementHeight);

        int ExtLeft = UnitConvert.mm2PrintPX(ElementLeft);
        int ExtTop = UnitConvert.mm2PrintPX(ElementTop);

        // m_owner must be non-null. The left and top values are passed in the element's own units,
        // while the height is passed in pixels.
        LineStyleDrawable line = new LineStyleDrawable(ElementLeft, ElementTop, Rotation, Mirror, m_owner.PageDpi, ExtHeight, lineFormat, lineType, lineStyle, lineWave);
        // render() must run before resultBitmap is drawn.
        line.render();

        // Drawn at the bitmap's own size with its corner at ExtLeft, ExtTop. The bitmap is not
        // recycled afterwards.
        canvas.drawBitmap(line.resultBitmap, ExtLeft, ExtTop, new Paint());


    }


}
