/*
 * Implements a two-dimensional code label element, with the symbology chosen by barcodeType.
 * newBarcode2d creates a square element of configured size, and the constructor renders it at
 * once. buildBitmap keeps square symbologies square and caps the rendered size before generating
 * through QrCodeBitmap. draw and drawPrint then bring the element's size in line with the bitmap,
 * and buildCPCL writes a QR printer command instead.
 */
package com.brabevia.kmlib.kmprintsdk.entity.labelEntity;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.PointF;
import android.text.TextUtils;

import com.brabevia.kmlib.kmcommon.common.KMini;

import com.brabevia.kmlib.kmprintsdk.annotation.LabelAnnotation;
import com.brabevia.kmlib.kmprintsdk.cpcl.PrtPage;

import app.barcode.QrCodeBitmap;

import com.brabevia.kmlib.kmcommon.utils.UnitConvert;

public class ElementBarcode2d extends ElementBase {

    private static final long serialVersionUID = -4408832763855531282L;
    static final int MINWIDTH=10;
    static final int MINHEIGHT=10;

    @LabelAnnotation(name = "barcodeType", type = "Integer", def = "0")
    public int barcodeType=0;
    @LabelAnnotation(name = "encoding", type = "Integer", def = "1")
    public int encoding=1;
    @LabelAnnotation(name = "errorCorrectionLevel", type = "Integer", def = "1")
    public int errorCorrectionLevel=1;
    @LabelAnnotation(name = "margin", type = "Integer", def = "0") //QRCode周边空白
    public int margin=0;
    @LabelAnnotation(name = "version", type = "Integer", def = "0")
    public int version=0;
    @LabelAnnotation(name = "autoexpand", type = "Integer", def = "0")
    public int autoexpand=0;
    @LabelAnnotation(name = "logo", type = "IMAGE") //LOGO图片
    public Bitmap logo;

    public ElementBarcode2d(LabelModel model) {
        super(model,ELEMENTTYPE.BARCODE2D,"",0f,0f,1f,1f,1f);
    }

    /**
     * The bitmap is built immediately so rotatedBmp is ready before the first draw.
     */
    public ElementBarcode2d(LabelModel lm,String content, Float left, Float top,float width,float height, float scale) {
        super(lm, ELEMENTTYPE.BARCODE2D, content,left,top,width,height,scale);
        buildBitmap();
    }

    public static ElementBarcode2d  newBarcode2d(LabelModel lm  ,String content,int place) {
        KMini config = KMini.getInstance();
        // One configured length, defaulting to 20 mm, is used for both sides.
        float elementlength = config.getFloat("ELEMENBARCODE2D_WIDTH",20f);
        PointF pt = lm.findAvailablePlace(elementlength, elementlength, place);
        ElementBarcode2d label = new ElementBarcode2d(lm, content, pt.x, pt.y, elementlength, elementlength, lm.scale);
        return label;
    }

    @Override
    public void incSize(float incX,float incY) {
        float dx = ViewPx2MM(incX);
        float dy = ViewPx2MM(incY);
        // For type 0 the height follows the width at the current aspect ratio. For example, a
        // 20x20 element dragged 4 mm wider grows 4 mm taller. Other types take the vertical drag
        // as it is.
        float ky = this.ElementWidth/this.ElementHeight;
        float ddy = dx/ky;
        incWidth(dx);
        if( this.barcodeType==0 ) incHeight(ddy);
        else incHeight(dy);

        if(ElementWidth<MINWIDTH) {
            ElementWidth =MINWIDTH;
        }
        if(ElementHeight<MINHEIGHT) {
            ElementHeight=MINHEIGHT;
        }
    }


    @Override
    public void buildCPCL(final  PrtPage prtcpcl,String pageid) {
        int elementX = UnitConvert.mm2PrintPX(ElementLeft);
        int elementY = UnitConvert.mm2PrintPX(ElementTop);
        try {
            // The size arguments are fixed. Any exception is swallowed and the code is left off
            // the page.
            prtcpcl.PrintQR(PrtPage.BARCODE,String.valueOf(elementX), String.valueOf(elementY), "1", "6", data);
        } catch (Exception ignored) {
        }

    }

    @Override
    public  void buildBitmap(){
        // The base build runs first, and this element's own rendering then replaces both bitmaps.
        super.buildBitmap();
        String cont = data;
        if(TextUtils.isEmpty(cont)) cont = content;
        //正方形的码类型，宽高总保持一致
        if(this.barcodeType==0||this.barcodeType==3) {
            if (this.ElementWidth!=this.ElementHeight){
                // The larger side shrinks to match the smaller one. For example, 30x20 becomes
                // 20x20.
                ElementWidth = ElementHeight = Math.min(ElementWidth, ElementHeight);
            }
        }
        float ww = ElementWidth;
        float hh = ElementHeight;
        // Rendering is capped at 200x200 whenever the width exceeds 200. The element size itself
        // is not changed here.
        if(ElementWidth>200) {
            ww = 200;
            hh = 200;
        }
        QrCodeBitmap qrcodeBitmap = new QrCodeBitmap(ww,hh,Rotation,Mirror,
                m_owner.PageDpi,cont,barcodeType,encoding,version,errorCorrectionLevel,margin,autoexpand,
                backgroundTransparency,logo);
        // generate must run before the bitmap fields are read.
        qrcodeBitmap.generate();

        normalBmp = qrcodeBitmap.bitmap;
        rotatedBmp = qrcodeBitmap.resultBitmap;
    }

    @Override
    public void draw(Canvas c)  {
        super.draw(c);
        // grow the element to at least the size of the rendered bitmap
        float defautwidth = UnitConvert.PrintPX2mm(normalBmp.getWidth());
        float defautheight = UnitConvert.PrintPX2mm(normalBmp.getHeight());;
        if(ElementWidth < defautwidth ) ElementWidth = defautwidth;
        if(ElementHeight < defautheight ) ElementHeight = defautheight;
    }

    @Override
    public void drawPrint(Canvas canvas) {
        // The bitmap is rebuilt when a resize is pending or when none exists yet.
        if(isresize>0 || rotatedBmp==null) {
            buildBitmap();
        }
        if (rotatedBmp != null) {
            int wd = rotatedBmp.getWidth();
            int hd = rotatedBmp.getHeight();

            canvas.drawBitmap(rotatedBmp,RectLeft(), RectTop(),null);
            // The element size is set to the bitmap's size converted to mm, as in draw.
            ElementWidth = UnitConvert.PrintPX2mm(wd);
            ElementHeight = UnitConvert.PrintPX2mm(hd);
        }
    }

}
