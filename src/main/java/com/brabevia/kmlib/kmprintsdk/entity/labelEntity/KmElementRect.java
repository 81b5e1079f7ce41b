/*
 * Draws a rectangle, rounded rectangle, ellipse or circle. getFrame paints the shape onto a new
 * transparent bitmap of the element's pixel size, using a stroke thickness of lineStrokeWidth
 * times scale. drawPreView rotates that bitmap when Rotation is non-zero, draws it unscaled at the
 * element's pixel position, then recycles it. fillRect chooses between an outline and a filled
 * shape.
 */
package com.brabevia.kmlib.kmprintsdk.entity.labelEntity;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;

import app.imaging.BitmapUtils;

import com.brabevia.kmlib.kmprintsdk.annotation.LabelAnnotation;

import com.brabevia.kmlib.kmcommon.utils.UnitConvert;

public class KmElementRect extends ElementBase {
    /// <summary>
    /// 矩形0 圆角矩形1 椭圆2 圆形3
    /// </summary>
    @LabelAnnotation(name = "shapeType", type = "Integer", def = "0")
    public int shapeType = 0;

    /// <summary>
    /// 矩形线宽
    /// </summary>
    @LabelAnnotation(name = "lineStrokeWidth", type = "Float", def = "0.5")
    public float lineStrokeWidth = 0.5f;

    /// <summary>
    /// 矩形圆角
    /// </summary>
    @LabelAnnotation(name = "rectRound", type = "Float", def = "0")
    public float rectRound = 0;

    /// <summary>
    /// 填充模式0非填充 1填充
    /// </summary>
    @LabelAnnotation(name = "fillRect", type = "Integer", def = "0")
    public int fillRect = 0;

    /**
     * Only ElementBase's constructor runs, with a null argument, so the fields keep their initial
     * values until they are set.
     */
    public KmElementRect() {
        super(null);
    }

    @Override
    public void drawPreView(Canvas canvas, String content, LabelEntity labelEntity) {

        int ExtWidth = UnitConvert.mm2PrintPX(ElementWidth);
        int ExtHeight = UnitConvert.mm2PrintPX(ElementHeight);

        int ExtLeft = UnitConvert.mm2PrintPX(ElementLeft);
        int ExtTop = UnitConvert.mm2PrintPX(ElementTop);

        // The thickness multiplies lineStrokeWidth by the inherited scale before the pixel
        // conversion, so the outline grows with scale.
        Bitmap frame = getFrame(ExtWidth, ExtHeight, UnitConvert.mm2PrintPX(lineStrokeWidth * scale));

        // Rotation happens after the shape is drawn, so the frame is drawn upright first and then
        // turned as a whole.
        if (Rotation != 0) {
            frame = BitmapUtils.rotate(frame, Rotation);
        }

        // The bitmap is drawn at its own size, so a rotated frame keeps whatever size
        // BitmapUtils.rotate gives it.
        canvas.drawBitmap(frame, ExtLeft, ExtTop, new Paint());
        if (!frame.isRecycled()) {
            frame.recycle();
        }

    }

    /**
     * 生成边框
     *
     * @param widthPixis  边框宽度
     * @param heightPixis 边框高度
     * @param thick        边框厚度
     * @return 边框图
     */
    public Bitmap getFrame(int widthPixis, int heightPixis, int thick) {

        Paint paint = new Paint();
        paint.setAntiAlias(true);// 抗锯齿
        paint.setStrokeWidth(thick);
        // A fillRect value of 0 gives an outline. Any other value fills the shape, and the stroke
        // width then only affects its edge.
        paint.setStyle(fillRect == 0 ? Paint.Style.STROKE : Paint.Style.FILL);

        // A new ARGB_8888 bitmap starts fully transparent, so everything outside the shape stays
        // see-through on the label.
        Bitmap frame = Bitmap.createBitmap(widthPixis, heightPixis, Bitmap.Config.ARGB_8888);

        Canvas canvas = new Canvas(frame);

        // The shape is inset by half the stroke so a centred stroke stays inside the bitmap. For
        // example, thick 4 on a 100 by 50 bitmap gives the rect (2, 2, 98, 48). Integer division
        // makes thick 3 inset by only 1.
        int h = thick / 2;
        RectF rect = new RectF(h, h, widthPixis - h, heightPixis - h);
        // shapeType values 0 to 3 each pick one shape. Any other value draws nothing and returns a
        // blank bitmap.
        if (shapeType == 0) {
            canvas.drawRect(rect, paint);// 矩形
        }
        if (shapeType == 1) {
            canvas.drawRoundRect(rect, rectRound, rectRound, paint);// 圆角矩形
        }
        if (shapeType == 2) {
            canvas.drawOval(rect, paint);// 椭圆
        }
        if (shapeType == 3) {
            // The circle is centred and uses half the shorter side as its radius, without the
            // stroke inset. For example, 100 by 60 gives centre (50, 30) and radius 30.
            canvas.drawCircle(widthPixis / 2.0F, heightPixis / 2.0F, (widthPixis > heightPixis ? (float) heightPixis : widthPixis) / 2.0F, paint);// 圆
        }

        return frame;

    }

}
