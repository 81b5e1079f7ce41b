/*
 * Image element that resolves a source bitmap, applies the selected filter, stretches the result
 * to the element's millimetre size in print pixels, then rotates and mirrors it. The source comes
 * from the image field first, otherwise from a file path in data or imageUrl, otherwise from a
 * white square. workImg holds the resolved source, and chkMinSize and incSize read its aspect
 * ratio so the proportion lock follows the real picture. newImage builds an element from a bitmap,
 * first shrinking it with scaleMatchLabel so it stays near the label's size.
 */
package com.brabevia.kmlib.kmprintsdk.entity.labelEntity;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.PointF;
import android.graphics.Rect;
import android.text.TextUtils;

import app.imaging.Logger;
import app.imaging.BitmapUtils;
import app.imaging.ImageFilter;

import com.brabevia.kmlib.kmprintsdk.annotation.LabelAnnotation;

import com.brabevia.kmlib.kmcommon.utils.UnitConvert;

// 图片对象
public class ElementImage extends ElementBase {

    static final int MINWIDTH = 5;//最小宽度
    private static final long serialVersionUID = -8982600397734844199L;

    /**
     * Selects the filter in mkShowBmp: 1 grayscale, 2 threshold, 3 dither, 4 edge magnitude, 5
     * invert. 0 and any other value flatten the image on black.
     */
    @LabelAnnotation(def = "0", name = "imageFilter", type = "Integer")
    public int imageFilter;
    /**
     * Cut-off passed to BitmapUtils.threshold when imageFilter is 2.
     */
    @LabelAnnotation(def = "192", name = "threshHold", type = "Integer")
    public int threshHold;
    @LabelAnnotation(def = "576", name = "ditherWidth", type = "Integer")
    public int ditherWidth;
    @LabelAnnotation(name = "imageUrl")
    public String imageUrl;
    @LabelAnnotation(name = "imageType", type = "Integer")
    public int imageType;
    /**
     * When true, chkMinSize and incSize derive one side from the other using the image's aspect
     * ratio.
     */
    @LabelAnnotation(def = "true", name = "keepproportion", type = "Boolean")
    public boolean keepproportion;   //是否锁定图片宽高比例

    /**
     * Source bitmap resolved by the last buildBitmap or set by the constructor; it supplies the
     * ratio for resizing.
     */
    private Bitmap workImg;
    @LabelAnnotation(name = "image", type = "IMAGE")
    public Bitmap image;

    public ElementImage(LabelModel owner) {
        super(owner, ELEMENTTYPE.IMAGE, "{{photo}}", 0.0f, 0.0f, 2, 2, 1.0f);
        image = null;
        threshHold = 192;
        ditherWidth = 576;
        keepproportion = true;
        this.dataType = DATATYPE.DATASOURCE;
    }

    /**
     * workImg is set at once, so resizing before the first buildBitmap already uses the image's
     * ratio; ditherWidth follows the image's pixel width.
     */
    public ElementImage(LabelModel owner, Bitmap image, float pageLeft, float pageTop, float widthMM, float heightMM, float scale) {
        super(owner, ELEMENTTYPE.IMAGE, "{{photo}}", pageLeft, pageTop, widthMM, heightMM, scale);
        threshHold = 192;
        ditherWidth = 576;
        keepproportion = true;
        this.dataType = DATATYPE.DATASOURCE;

        this.image = image;
        if (image != null) {
            ditherWidth = image.getWidth();
        }
        this.workImg = image;
    }

    //检查图片大小最小值
    private void chkMinSize() {

        // The ratio comes from workImg when it has non-zero sides, otherwise from the current box.
        // The shorter side is floored to MINWIDTH and the other side is derived from it. For
        // example, a 400×200 image gives ratio 2, so height 3 becomes 5 and width becomes 10.
        if (keepproportion && ElementHeight > 0) {
            float ratio = ElementWidth / ElementHeight;
            if (workImg != null) {
                int iw = workImg.getWidth();
                int ih = workImg.getHeight();
                if (iw != 0 && ih != 0)
                    ratio = (float) iw / (float) ih;
            }
            if (ratio < 1) {
                if (ElementWidth < MINWIDTH) ElementWidth = MINWIDTH;
                ElementHeight = ElementWidth / ratio;
            } else {
                if (ElementHeight < MINWIDTH) ElementHeight = MINWIDTH;
                ElementWidth = ElementHeight * ratio;
            }
            return;
        }
        // Without a locked proportion, each side is floored to MINWIDTH on its own.
        if (ElementWidth < MINWIDTH) ElementWidth = MINWIDTH;
        if (ElementHeight < MINWIDTH) ElementHeight = MINWIDTH;
    }

    /**
     * 按滤镜类型生成显示位图
     *
     * @param bmp         原始图
     * @param imageFilter 滤镜类型
     * @return 处理后的位图
     */
    private Bitmap mkShowBmp(Bitmap bmp, int imageFilter) {
        Bitmap showBmp;
        switch (imageFilter) {
            case 1:
                showBmp = BitmapUtils.grayscale(bmp);
                break;
            case 2:
                showBmp = BitmapUtils.threshold(bmp, threshHold);
                break;
            case 3:
                // 抖动宽度取自当前元素宽度
                int ditherWidth=(int)UnitConvert.scaleLength(RWidth(),scale);
                showBmp = ImageFilter.ditherBitmap(bmp, ditherWidth);
                break;
            case 4:
                showBmp = BitmapUtils.edgeMagnitude(bmp);
                break;
            case 5:
                showBmp = BitmapUtils.invert(bmp);
                break;
            default:
                showBmp = BitmapUtils.flattenOnBlack(bmp);
                break;
        }
        return showBmp;
    }

    /**
     * 根据标签大小缩放图片
     *
     * @param source      原始图
     */
    public static Bitmap scaleMatchLabel(LabelModel labelModel, Bitmap source) {
        float bmWidth = source.getWidth();
        float bmHeight = source.getHeight();

        Bitmap scaled = source;
        // excess is how many times the image exceeds the label on its tighter side; above 1.2 it is
        // scaled down to 1.2 times the label, e.g. 2400 px on a 1000 px label becomes 1200 px.
        float excess = Math.max(bmWidth / UnitConvert.mm2PrintPX(labelModel.Width), bmHeight / UnitConvert.mm2PrintPX(labelModel.Height));
        Logger.logPlain("你导入的图片：" + bmWidth + "," + bmHeight + "," + excess);
        if (excess < 0) excess = 1;
        if (excess > 1.2) {
            scaled = BitmapUtils.scale(source, 1.2f / excess);
        }
        Logger.logPlain("缩放为：" + scaled.getWidth() + "," + scaled.getHeight());
        return scaled;
    }
    /**
     * 从位图创建对象
     */
    public static ElementImage newImage(LabelModel labelModel, Bitmap bitmap, int placeRule) {

        // The element's millimetre size comes from the possibly shrunk bitmap's print-pixel size,
        // and the shrunk bitmap becomes the element's image.
        Bitmap scaled = scaleMatchLabel(labelModel, bitmap);

        float elementWidthMM = UnitConvert.PrintPX2mm(scaled.getWidth());
        float elementHeightMM = UnitConvert.PrintPX2mm(scaled.getHeight());

        PointF pto = labelModel.findAvailablePlace(elementWidthMM, elementHeightMM, placeRule);

        return new ElementImage(labelModel, scaled, pto.x, pto.y, elementWidthMM, elementHeightMM, labelModel.scale);
    }

    @Override
    public void buildBitmap() {

        //图片实际大小，可能大于或小于标签纸
        workImg = null;
        // The image field takes priority over a file path. data is tried before imageUrl, and if
        // decoding yields nothing, a white square keeps the rest of the method working.
        if (image == null) {
            if (!TextUtils.isEmpty(data)) {
                workImg = BitmapUtils.decodeFileDownsampled(data);
            } else if (!TextUtils.isEmpty(imageUrl)) {
                workImg = BitmapUtils.decodeFileDownsampled(imageUrl);
            }
        } else {
            workImg = image;
        }
        if (workImg == null) {
            workImg = BitmapUtils.createWhiteSquare();
        }
        Bitmap showBmp = mkShowBmp(workImg, imageFilter);
        int srcWidth = showBmp.getWidth();
        int srcHeight = showBmp.getHeight();
        Rect mRectom = new Rect(0, 0, srcWidth, srcHeight);

        //检查元素大小并展示到界面，
        chkMinSize();
        float bitmapWidth = UnitConvert.mm2PrintPX(ElementWidth);
        float bitmapHeight = UnitConvert.mm2PrintPX(ElementHeight);

        try {
            normalBmp = Bitmap.createBitmap((int) bitmapWidth, (int) bitmapHeight, Bitmap.Config.ARGB_8888);
        } catch (Exception | OutOfMemoryError e) {
            // if bitmap overed
            Logger.logVerbose(getClass().getName(), "图片溢出：" + bitmapWidth + "," + bitmapHeight);
            // If a bitmap of the full size cannot be allocated, a 10×10 bitmap takes its place so
            // the build still completes.
            normalBmp = Bitmap.createBitmap(10, 10, Bitmap.Config.ARGB_8888);
        }
        Rect dRect = new Rect(0, 0, (int) bitmapWidth, (int) bitmapHeight);
        Canvas myCanvas = new Canvas(normalBmp);
        myCanvas.drawBitmap(showBmp, mRectom, dRect, null);

        // Rotation is applied before mirroring, and super.buildBitmap runs last, after both
        // bitmaps are set.
        rotatedBmp = BitmapUtils.rotate(normalBmp, Rotation);
        if (Mirror != 0) {
            rotatedBmp = BitmapUtils.flipByMask(rotatedBmp, Mirror);
        }

        super.buildBitmap();
    }

    //重写大小变化事件
    @Override
    public void incSize(float dx, float dy) {
        dx = ViewPx2MM(dx);
        dy = ViewPx2MM(dy);
        // Falls back to the current box ratio when workImg is missing or has a zero side. On a
        // vertical element the image ratio is inverted because the on-screen box is turned.
        float ratio = RWidth() / RHeight();
        if (keepproportion) {
            if (workImg != null) {
                int iw = workImg.getWidth();
                int ih = workImg.getHeight();
                if (iw != 0 && ih != 0) {
                    ratio = (float) iw / (float) ih;
                    if (isVertical()) {
                        ratio = 1 / ratio;
                    }
                }
            }
            // Only one delta drives the resize when the proportion is locked. For example, with
            // ratio 2 and dx = 4, dy becomes 2; with dx = 0 and dy = 3, dx becomes 6.
            if (dx == 0) {
                dx = dy * ratio;
            } else {
                dy = dx / ratio;
            }
        }
        incWidth(dx);
        incHeight(dy);
        chkMinSize();
    }

    @Override
    public void setSize(float w, float h) {
        float dx, dy;
        // incSize expects view-pixel deltas, so the millimetre differences are converted with
        // MM2ViewPx. On a vertical element the two deltas are passed swapped.
        dx = MM2ViewPx(w - ElementWidth);
        dy = MM2ViewPx(h - ElementHeight);
        if (isVertical()) {
            incSize(dy, dx);
        } else {
            incSize(dx, dy);
        }
    }
}
