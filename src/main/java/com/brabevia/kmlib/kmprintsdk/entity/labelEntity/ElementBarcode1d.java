/*
 * Implements a one-dimensional barcode label element on top of the font element, so its
 * human-readable text uses the inherited font settings. newBarcode1d places a new element of
 * configured size. atZoomRect and incSize drive resizing by handle drag. buildBitmap renders the
 * barcode and its text through BarcodeBitmap, and draw then grows the element to fit that bitmap.
 * buildCPCL instead writes a Code 128 printer command for the element's position.
 */
package com.brabevia.kmlib.kmprintsdk.entity.labelEntity;

import android.graphics.Canvas;
import android.graphics.PointF;
import android.graphics.RectF;
import android.text.TextUtils;

import com.brabevia.kmlib.kmcommon.common.KMini;

import com.brabevia.kmlib.kmprintsdk.annotation.LabelAnnotation;
import com.brabevia.kmlib.kmprintsdk.cpcl.PrtPage;

import app.barcode.BarcodeBitmap;
import app.barcode.TextImageBase;

import com.brabevia.kmlib.kmcommon.utils.UnitConvert;

public class ElementBarcode1d extends ElementFont {

    @LabelAnnotation(name = "barcodeType", type = "Integer", def = "4")
    public int barcodeType = 4;
    @LabelAnnotation(name = "textPlace", type = "Integer", def = "2")
    public int textPlace = 2;
    @LabelAnnotation(name = "textHeight", type = "Float", def = "3.0f")
    public float textHeight = 3.0f;
    @LabelAnnotation(name = "textOffset", type = "Float", def = "0.5f")
    public float textOffset = 0.5F;

    public ElementBarcode1d(LabelModel model) {
        super(model, ELEMENTTYPE.BARCODE1D, "",0f,0f,1f,1f,1f);
    }

    /**
     * The barcode text starts with this class's default font index 17 and size 9.
     */
    public ElementBarcode1d(LabelModel lm,String content,int type,float left,float top,float width,float height, float scale) {
        super(lm, ELEMENTTYPE.BARCODE1D, content,left,top,width,height,scale);
        barcodeType = type;
        fontIndex = DEFFONTIDX;
        fontSize = DEFFONTSIZE;

    }

    /**
     * Minimum width and height, in the same millimetre units as ElementWidth and ElementHeight,
     * enforced after every incSize.
     */
    static final int MINWIDTH=20;
    static final int MINHEIGHT=10;
    static final int DEFFONTIDX = 17;
    static final int DEFFONTSIZE = 9;

    public static ElementBarcode1d newBarcode1d(LabelModel lm  ,String content,int place) {
        KMini config = KMini.getInstance();
        float elementwidth = config.getFloat("ELEMENBARCODE1D_WIDTH",36f);
        float elementHeight = config.getFloat("ELEMENBARCODE1D_HEIGHT",15f);
        // The default size can be overridden through KMini keys and is measured in mm.
        // Symbology 4 matches the field default.
        PointF pt = lm.findAvailablePlace(elementwidth, elementHeight, place);
        ElementBarcode1d label = new ElementBarcode1d(lm,content, 4,pt.x,pt.y,elementwidth,elementHeight,lm.scale);
        return label;
    }

    @Override
    public int atZoomRect(PointF pointF) {
        // The hit margin is 2 mm converted to view pixels. Each handle extends twice that far
        // outward from the edge.
        float sense = MM2ViewPx(2);
        float Cornersense = 2*sense;
        // The right-edge strip is tested first, so a point in the bottom-right corner counts as
        // the right handle (2) rather than the bottom one.
        RectF zoom1 = new RectF(RectRight()-sense,RectTop()-sense,RectRight()+Cornersense,RectBottom()+sense);//右侧
        if(zoom1.contains(pointF.x,pointF.y)) {
            return 2;
        }

        // The bottom-edge strip returns 1. A point outside both strips returns 0, meaning no
        // resize handle was hit.
        RectF zoom2 = new RectF(RectLeft()-sense,RectBottom()-sense, RectRight()+sense,RectBottom()+Cornersense);  //下侧

        if(zoom2.contains(pointF.x,pointF.y)) {
            return 1;
        }
        return 0;
    }

    @Override
    public void incSize(float incX,float incY) {
        float dx = ViewPx2MM(incX);
        float dy = ViewPx2MM(incY);
        // Only the dominant drag axis changes per call. For example, a drag of 3 mm across and 1
        // mm down widens the element and leaves its height alone.
        if(Math.abs(dx) > Math.abs(dy)) {
            incWidth(dx);
        }
        else {
            incHeight(dy);
        }
        if(ElementWidth<MINWIDTH) {
            ElementWidth=MINWIDTH;
        }
        if(ElementHeight<MINHEIGHT) {
            ElementHeight=MINHEIGHT;
        }
    }

    @Override
    public void buildCPCL(final  PrtPage prtcpcl,String pageid) {
        // Element coordinates are kept in millimetres and converted to printer pixels for the
        // command.
        int elementX = UnitConvert.mm2PrintPX(ElementLeft);
        int elementY = UnitConvert.mm2PrintPX(ElementTop);

        float fSize = TextImageBase.sizeForMode(useSize,fontSize,fontIndex);
        int textsize = UnitConvert.mm2PrintPX(fSize);

        int Tm = PrtPage.BetweenWriteAndReadDelay;

        if(Rotation!=1) {
        }
        try {
            // The symbology and size arguments are fixed strings, and only the bound data varies.
            // Any exception is swallowed, so the page is still built without this barcode.
            prtcpcl.Barcode(PrtPage.code128,"2", "1", "50", String.valueOf(elementX), String.valueOf(elementY),true, "7", "0", "5", data);
        } catch (Exception ignored) {
        }

    }

    @Override
    public  void buildBitmap(){
        // Bound data takes priority, and the design-time content is used when data is null or
        // empty.
        String cont = data;
        if(TextUtils.isEmpty(cont)) cont = content;
        float fSize = TextImageBase.sizeForMode(useSize,fontSize,fontIndex);
        // The text band is at least as tall as the font. For example, a 4.2 font size with
        // textHeight 3.0 gives 4.2.
        float realTextHeight = Math.max(fSize, textHeight);

        BarcodeBitmap barcodeBitmap = new BarcodeBitmap(ElementWidth,ElementHeight,Rotation,Mirror,
                m_owner.PageDpi,cont,barcodeType,textPlace,realTextHeight,textOffset,backgroundTransparency);

        // The style fields must be set before createBitmap, which reads them when rendering.
        barcodeBitmap.fontName = familyName;
        barcodeBitmap.fontSize = fSize;
        barcodeBitmap.bold = fontBold;
        barcodeBitmap.italic = fontItalic;
        barcodeBitmap.underline = fontUnderline;
        barcodeBitmap.spacing = horzAlignMode;
        barcodeBitmap.letterSpacing = cellSpace;
        barcodeBitmap.scaleX = cellScale;
        barcodeBitmap.typeface = loadFont();
        barcodeBitmap.createBitmap();
        // normalBmp holds the unrotated render and rotatedBmp the render after the rotation and
        // mirror settings are applied.
        normalBmp = barcodeBitmap.bitmap;
        rotatedBmp = barcodeBitmap.resultBitmap;

    }

    @Override
    public void draw(Canvas c)  {
        // This needs normalBmp to have been built. The element only ever grows here, never
        // shrinks.
        super.draw(c);
        // grow the element to at least the size of the rendered bitmap
        float defautwidth = UnitConvert.PrintPX2mm(normalBmp.getWidth());
        float defautheight = UnitConvert.PrintPX2mm(normalBmp.getHeight());;
        if(ElementWidth < defautwidth ) ElementWidth = defautwidth;
        if(ElementHeight < defautheight ) ElementHeight = defautheight;
    }
}
