/*
 * Free-hand drawing element whose stored image is stretched into a bitmap of the element's size
 * and then rotated for display. incSize maps on-screen drag deltas onto the unrotated width and
 * height.
 */
package com.brabevia.kmlib.kmprintsdk.entity.labelEntity;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Rect;

import app.imaging.BitmapUtils;

import com.brabevia.kmlib.kmprintsdk.annotation.LabelAnnotation;

public class ElementFreeDraw extends ElementBase {

    @LabelAnnotation(name = "drawtrace")
    public String drawtrace = "";// 绘制轨迹

    @LabelAnnotation(name = "image", type = "IMAGE")
    public Bitmap image;

    public ElementFreeDraw(LabelModel owner) {
        super(owner, ELEMENTTYPE.FREEDRAW, "", 0.0f, 0.0f, 1, 1, 1.0f);

    }

    public ElementFreeDraw(LabelModel owner, float pageLeftMM, float pageTopMM, float widthMM, float heightMM, float scale) {
        super(owner, ELEMENTTYPE.FREEDRAW, "", pageLeftMM, pageTopMM, widthMM, heightMM, scale);

    }

    @Override
    public void buildBitmap() {

        // With no image, nothing is rebuilt and any earlier bitmaps stay as they were.
        if (image == null)
            return;

        /*画笔绘制范围*/
        float w =RWidth();
        float h =RHeight();


        // RWidth/RHeight are swapped back on a vertical element so normalBmp has the unrotated
        // shape. Sizes below 1 are raised to 1 because createBitmap needs positive dimensions.
        if (isVertical()) {
            float t = w;
            w = h;
            h = t;
        }
        normalBmp = Bitmap.createBitmap((int) (w < 1 ? 1 : w), (int) (h < 1 ? 1 : h), Bitmap.Config.ARGB_4444);
        Rect mRect = new Rect(0, 0, image.getWidth(), image.getHeight());

        Rect dRect = new Rect(0, 0, normalBmp.getWidth(), normalBmp.getHeight());

        Canvas myCanvas = new Canvas(normalBmp);
        myCanvas.drawBitmap(image, mRect, dRect, null);
        rotatedBmp = BitmapUtils.rotate(normalBmp, Rotation);

        super.buildBitmap();
    }

    @Override
    public void incSize(float dx, float dy) {
        dx = ViewPx2MM(dx);
        dy = ViewPx2MM(dy);
        // After the view-pixel deltas are converted to millimetres, a vertical element takes the
        // horizontal drag as height and the vertical drag as width.
        if (!isVertical()) {
            ElementWidth = ElementWidth + dx;
            ElementHeight = ElementHeight + dy;
        } else {
            ElementWidth = ElementWidth + dy;
            ElementHeight = ElementHeight + dx;
        }
    }
}
