/*
 * Logo element holding a bitmap whose pixel size becomes the element's width and height. incSize
 * resizes it with a floor of 10 on each side.
 */
package com.brabevia.kmlib.kmprintsdk.entity.labelEntity;

import android.graphics.Bitmap;

// Logo图片对象
public class ElementLogo extends ElementBase {
    private static final long serialVersionUID = -8982600397734844199L;
    public String imageUrl;
    public Bitmap img;
    public Bitmap tempBitmap;

    public ElementLogo(LabelModel owner) {
        super(owner, ELEMENTTYPE.LOGO, "", 0.0f, 0.0f, 1, 1, 1.0f);
        img = null;
    }

    public ElementLogo(LabelModel owner, Bitmap image, float pageLeft, float pageTop, float imgScale) {
        super(owner, ELEMENTTYPE.LOGO, "", pageLeft, pageTop, 1, 1, imgScale);
        img = image;
        tempBitmap = image;
        if (img != null) {
            // Width and height are taken from the image's width and height respectively.
            ElementHeight = this.img.getHeight();
            ElementWidth = this.img.getWidth();
            // setRect receives the page position truncated to whole numbers.
            setRect((int) pageLeft, (int) pageTop);
        }
    }

    @Override
    public void incSize(float dx, float dy) {
        // Unlike the other elements, the deltas are applied as given, without ViewPx2MM. A
        // vertical element swaps dx and dy, and each side is floored at 10.
        if (!isVertical()) {
            ElementWidth = ElementWidth + dx;
            ElementHeight = ElementHeight + dy;
        } else {
            ElementWidth = ElementWidth + dy;
            ElementHeight = ElementHeight + dx;
        }
        if (ElementWidth < 10) ElementWidth = 10;
        if (ElementHeight < 10) ElementHeight = 10;
    }
}
