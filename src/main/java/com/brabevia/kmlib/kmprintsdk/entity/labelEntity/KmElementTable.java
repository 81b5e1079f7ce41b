/*
 * Draws a table element as a grid. getTable draws colcount + 1 vertical and rowcount + 1
 * horizontal lines of the given stroke width on a transparent bitmap of the element's pixel size.
 * The lines are spaced so that equal cells sit between the strokes. drawPreView skips tables with
 * no rows or columns, rotates the grid bitmap when Rotation is non-zero, draws it unscaled at the
 * element's pixel position, and recycles it.
 */
package com.brabevia.kmlib.kmprintsdk.entity.labelEntity;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.text.TextPaint;

import app.imaging.BitmapUtils;

import com.brabevia.kmlib.kmprintsdk.annotation.LabelAnnotation;

import com.brabevia.kmlib.kmcommon.utils.UnitConvert;

public class KmElementTable extends ElementBase {

    public KmElementTable() {
        super(null);
    }

    @LabelAnnotation(name =  "strokeWidth", type = "Float", def = "0.5")
    public float strokeWidth = 0.5f;

    @LabelAnnotation(name =  "colcount", type = "Integer", def = "0")
    public int colcount;
    @LabelAnnotation(name =  "rowcount", type = "Integer", def = "0")
    public int rowcount;

    @Override
    public void drawPreView(Canvas canvas, String content, LabelEntity labelEntity) {

        // getTable divides by both counts, so nothing is drawn when either count is zero.
        if(colcount==0||rowcount==0) return;

        int ExtWidth = UnitConvert.mm2PrintPX(ElementWidth);
        int ExtHeight = UnitConvert.mm2PrintPX(ElementHeight);

        int ExtLeft = UnitConvert.mm2PrintPX(ElementLeft);
        int ExtTop = UnitConvert.mm2PrintPX(ElementTop);

        // The stroke width is converted on its own and is not multiplied by scale.
        int ExtStrokeWidth = UnitConvert.mm2PrintPX(strokeWidth);

        TextPaint paint = new TextPaint();
        paint.setAntiAlias(true);// 抗锯齿

        // The grid is drawn upright first and rotated afterwards as one bitmap.
        Bitmap frame = getTable(ExtWidth, ExtHeight, ExtStrokeWidth);

        if(Rotation!=0){
            frame = BitmapUtils.rotate(frame, Rotation);
        }

        canvas.drawBitmap(frame, ExtLeft, ExtTop, paint);
        // The grid bitmap is recycled as soon as it has been drawn.
        if(!frame.isRecycled()){
            frame.recycle();
        }

    }

    /**
     * The parameters are the bitmap's width and height in pixels.
     */
    public Bitmap getTable(int widthPixels, int heightPixels, int thickCurve) {

        TextPaint paint = new TextPaint();
        paint.setAntiAlias(true);// 抗锯齿

        // Each grid line is centred on its coordinate, so half the stroke lies on either side of
        // it.
        paint.setStrokeWidth(thickCurve);

        Bitmap frame = Bitmap.createBitmap(widthPixels, heightPixels, android.graphics.Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(frame);

        // dy divides the height by rowcount, and the column loop below steps along x using dx,
        // which is built from colcount. For example, height 100, rowcount 2 and thickness 2 give
        // dy = (100 - 6) / 2 = 47.
        float dy = (heightPixels - (rowcount + 1.0F) * thickCurve) / rowcount;
        // For example, width 200, colcount 3 and thickness 2 give dx = (200 - 8) / 3 = 64.
        float dx = (widthPixels - (colcount + 1.0F) * thickCurve) / colcount;

        // 画列
        for (int i = 0; i <= colcount; i++) {
            // Each step adds one cell plus one stroke, starting half a stroke in. With dx 64 and
            // thickness 2, the lines fall at x = 1, 67, 133 and 199, so the last stroke ends at
            // the 200-pixel edge.
            float x = i * (dx + thickCurve) + thickCurve / 2.0F;
            // Vertical lines run the full bitmap height, through every row.
            canvas.drawLine(x, 0, x, heightPixels, paint);
        }
        // 画行
        for (int j = 0; j <= rowcount; j++) {
            // With the dy example of 47 and thickness 2, the rows are at y = 1, 50 and 99.
            float y = j * (dy + thickCurve) + thickCurve / 2.0F;
            // Horizontal lines run the full bitmap width, crossing every column line.
            canvas.drawLine(0, y, widthPixels, y, paint);
        }

        return frame;
    }

    /**
     * An empty body means size increments leave the table unchanged.
     */
    @Override
    public void incSize(float incX, float incY) {
    }

}
