/*
 * Renders a one-dimensional barcode into a bitmap sized in print pixels, with optional
 * human-readable text in a band above or below the bars. buildBitmap maps the integer type to a
 * ZXing format and builds the bar image in create1DImage. EAN-13 is drawn by EanBarcodeBuilder;
 * other formats are encoded with MultiFormatWriter, trimmed by updateBit and stretched by
 * toBufferedImage. The canvas is then widened to fit the bars, and drawtext composites bars and
 * text onto originBmp before the inherited rotate and mirror step. Static tables and two switch
 * methods translate between integer type codes, display labels and ZXing formats.
 */
package com.brabevia.kmlib.kmcommon.draws;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.RectF;
import android.text.TextPaint;
import android.text.TextUtils;

import com.brabevia.kmlib.kmcommon.utils.UnitConvert;
import com.google.zxing.BarcodeFormat;
import com.google.zxing.EncodeHintType;
import com.google.zxing.MultiFormatWriter;
import com.google.zxing.common.BitMatrix;

import java.util.Hashtable;

import app.imaging.Logger;
import render.EanBarcodeBuilder;

public class DrawsBarcode1d extends DrawsFont {

    /**
     * This is the blank border, in matrix modules, that updateBit adds on each side of the trimmed
     * pattern. The default 0 means the pattern is cropped tight.
     */
    public int margin = 0;
    private final int m_barcodeType;
    /**
     * In drawtext, 1 draws the text band at the top, 2 draws it at the bottom, and any other value
     * draws bars only.
     */
    private final int m_textPlace;
    private final int m_bktransparent;
    private Bitmap barbmp;
    private final int m_textOffset;
    /**
     * Converted from millimetres in the constructor. buildBitmap may raise it so the band is
     * taller than the font.
     */
    private int m_textHeight;

    public DrawsBarcode1d(
            float width, float height, int rotation, int mirror, float printDpi,
            String data, int barcodeType, int dataPosition, float textH, float offset, int bktransparent
    ) {

        super(width, height, rotation, mirror, printDpi);
        super.m_data = data;
        m_barcodeType = barcodeType;
        m_textPlace = dataPosition;
        m_textHeight = UnitConvert.mm2PrintPX(textH);
        m_textOffset = UnitConvert.mm2PrintPX(offset);
        m_bktransparent = bktransparent;

    }


    /**
     * Parallel to vals: names[i] is the label for code vals[i]. Codes 12 and 13, which
     * Int2BarcodeFormat also maps, have no entry here.
     */
    private static final String[] names = {"自动", "CodaBar", "Code 39", "Code_93", "Code128",
            "EAN8", "EAN13", "ITF", "UPC_A", "UPC_E"};

    private static final int[] vals = {0, 1, 2, 3, 4,
            6, 7, 8, 14, 15};

    public static String barcodeTypeName(int barcodetype) {

        int i = 0;

        // Linear search over vals. Any code not found, including 12 and 13, returns the fallback
        // label.
        for (i = 0; i < vals.length; i++) {
            if (vals[i] == barcodetype) {
                return names[i];
            }
        }

        return "未知";
    }

    public static String[] barcodetypenames() {
        // This returns the static array itself, so changing an element changes the labels seen by
        // every caller.
        return names;
    }

    public static int[] barcodetypes() {
        return vals;
    }


    @Override
    public Bitmap buildBitmap() {

        //条码类型--------------------------------------------//
        BarcodeFormat format = Int2BarcodeFormat(m_barcodeType);

        // With empty data the target shrinks to 1x1. create1DImage still enforces its 100x50
        // minimum, and width is then raised to the bar image width, but the canvas height stays 1.
        if (TextUtils.isEmpty(m_data)) {
            width = 1;
            height = 1;
        }


        //文字高度
        int textHeight = UnitConvert.mm2PrintPX(fontSize);
        // The text band must be taller than one font size. If the font converts to 24 px and
        // m_textHeight is 20, the band becomes 25 px.
        if (m_textHeight <= textHeight) {
            m_textHeight = textHeight + 1;
        }


        //创建内容区域
        barbmp = create1DImage(format, m_data,
                (int) width, (int) height, m_textHeight, textHeight);
        if (barbmp != null) {
            // The canvas is only widened, never narrowed, so the bars are not clipped
            // horizontally.
            if (width < barbmp.getWidth()) {
                width = barbmp.getWidth();
            }
        }

        //创建画布区域
        originBmp = Bitmap.createBitmap((int) width, (int) height,
                Bitmap.Config.ARGB_4444);

        //绘制条码和文字
        if (barbmp != null) {
            // When barbmp is null, the canvas is left empty and transparent.
            drawtext(m_textHeight, m_textOffset);
        }

        //旋转和镜像-----------------------------------//
        super.doRotateAndMirror();

        return originBmp;

    }


    /**
     * 生成条码图片
     *
     * @param format  类型
     * @param content 内容
     * @param width   宽度
     * @param height  高度
     */
    private Bitmap create1DImage(BarcodeFormat format, String content,
                                 int width, int height, int _textHeight, int fontSize) {

        // Sizes are raised to at least 100x50 px before encoding.
        if (width < 100) {
            width = 100;
        }
        if (height < 50) {
            height = 50;
        }

        if (format == BarcodeFormat.EAN_13) {

            EanBarcodeBuilder ean13 = new EanBarcodeBuilder();

            String first = "";
            String message = content;
            // EAN-13 content may hold two parts separated by ';' or a newline. The first part goes
            // to EanBarcodeBuilder as the extra text and the second as the code: "A;B" gives first
            // "A" and message "B". Parts after the second are ignored.
            String[] s = content.split("[;\n]");

            if (s.length > 1) {
                first = s[0];
                message = s[1];
            }
            // A text height of 0 is replaced with 3 before it is handed to EanBarcodeBuilder.
            if (_textHeight == 0) {
                _textHeight = 3;
            }
            ean13.setContent(message, first, _textHeight, fontSize);

            return ean13.draw(width, height);
        }


        try {
            Hashtable<EncodeHintType, String> hints = null;
            hints = new Hashtable<EncodeHintType, String>();
            // Content is encoded as UTF-8.
            hints.put(EncodeHintType.CHARACTER_SET, "utf-8");


            BitMatrix matrix = new MultiFormatWriter().encode(content, format, width, height, hints);
            //去四周空白
            matrix = updateBit(matrix, margin);

            //调整生成的内容到指定的框内
            return toBufferedImage(matrix, width, height);

        } catch (Exception e) {


            // Any encode failure, such as content the format rejects, returns a width x height
            // bitmap with a centred fallback message whose baseline sits at y = 30.
            Logger.logPlain("报错：" + e.getMessage());

            Bitmap b = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
            Canvas cv = new Canvas(b);

            //条码内容
            String errorstr = "无法生成";
            Paint paint = mkTextPaint();

            float startX = (width - paint.measureText(errorstr)) / 2;
            float startY = 30;


            cv.drawText(errorstr, startX, startY, paint);

            return b;
        }

    }

    private Bitmap toBufferedImage(BitMatrix matrix, int width, int height) {
        int w = matrix.getWidth();
        int h = matrix.getHeight();

        // Each matrix column i fills output pixels from (int)(i*factor) up to, but not including,
        // (int)((i+1)*factor). With width 200 and w 100, the factor is 2 and column i covers
        // pixels 2i and 2i+1. A non-integer factor makes bars 1 px uneven in width, and a factor
        // below 1 gives some columns no pixels.
        float factor = width / (float) w;

        // Pixels that no column covers stay 0, which is fully transparent.
        int[] rawData = new int[width * height];

        // 0: 白色背景, 1: 透明背景, 其他值直接作为背景色
        int transOptionColor = m_bktransparent;
        if (m_bktransparent == 0) {
            transOptionColor = 0xFFFFFFFF;
        } else if (m_bktransparent == 1) {
            transOptionColor = 0x00000000;
        }

        for (int i = 0; i < w; i++) {

            // Only the middle row of the matrix is sampled. Every row of a 1D code is the same, and
            // each column's colour is copied down the full output height.
            int color = matrix.get(i, h / 2) ? 0xFF000000 : transOptionColor;

            int startx = (int) (i * factor);
            int endx = (int) ((i + 1) * factor);

            // Each covered column is painted in the same colour down every row of the output
            // height.
            for (int j = 0; j < height; j++) {
                for (int k = startx; k < endx; k++) {
                    rawData[j * width + k] = color;

                }
            }
        }

        Bitmap res = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        res.setPixels(rawData, 0, width, 0, 0, width, height);

        return res;
    }

    /**
     * 去条码四周空白
     */
    private BitMatrix updateBit(BitMatrix matrix, int margin) {
        // The margin applies on both sides, so it is counted twice in each dimension.
        int tempM = margin * 2;
        //获取条码图案的属性
        int[] rec = matrix.getEnclosingRectangle();  //图案的左上角坐标和宽高
        // getEnclosingRectangle returns null when no module is set. The matrix is then used as it
        // is.
        if (rec == null) {
            return matrix;
        }

        // rec holds the pattern's left, top, width and height. The pattern is copied so that its
        // top-left corner lands at (margin, margin) in the new matrix.
        int resWidth = rec[2] + tempM;
        int resHeight = rec[3] + tempM;
        BitMatrix resMatrix = new BitMatrix(resWidth, resHeight); // 按照自定义边框生成新的BitMatrix
        resMatrix.clear();

        //循环，将条码图案绘制到新的bitMatrix中
        for (int i = margin; i < resWidth - margin; i++) {
            for (int j = margin; j < resHeight - margin; j++) {
                if (matrix.get(i - margin + rec[0], j - margin + rec[1])) {
                    resMatrix.set(i, j);
                }
            }
        }

        return resMatrix;
    }


    public void drawtext(int texttH, int offset) {


        Paint paint = mkTextPaint();

        Paint.FontMetrics fm = paint.getFontMetrics();
        // The text band is at least one full line tall, measured from the font's top metric to its
        // bottom metric.
        float oneFontH = fm.bottom - fm.top;

        //条码内容
        String text = m_data;
        float textWidth = paint.measureText(text);

        //条码需要总共高度
        if (texttH < oneFontH) {
            // If the band is shorter than that line height, it is raised to the line height.
            texttH = (int) (oneFontH);
        }

        Canvas cv = new Canvas(originBmp);
        float ascent = paint.ascent();

        //条码水平靠中
        float txtstartX = (width - textWidth) / 2;
        // Both the bars and the text are centred horizontally. The bars' start x is truncated to a
        // whole pixel.
        float barstartX = (int) ((width - barbmp.getWidth()) / 2);


        int srcWidth = barbmp.getWidth();
        int srcHeight = barbmp.getHeight();

        //条码垂直 根据字体位置确定位置
        switch (m_textPlace) {
            case 1:
                //条码在下
                int barY1 = offset + texttH;
                float destHeight = height + barY1;


                RectF srcDstRect = new RectF(barstartX, barY1, barstartX + srcWidth, destHeight);
                cv.drawBitmap(barbmp, new Rect(0, barY1, srcWidth, srcHeight), srcDstRect, null);
                cv.drawText(text, txtstartX, (texttH - oneFontH) / 2 - ascent, paint);


                break;
            case 2:
                // The bars keep the top rows, and the source is cropped to the same rows, so they
                // are not scaled vertically. With height 200, texttH 30 and offset 10, the bars
                // fill rows 0–160 and the text band starts at row 170.
                int deskheight =(int) (height - texttH - offset);

                //条码在上
                RectF srcDstRect1 = new RectF(barstartX, 0, barstartX + srcWidth, deskheight);
                cv.drawBitmap(barbmp, new Rect(0, 0, srcWidth, deskheight), srcDstRect1, null);
                cv.drawText(text, txtstartX, deskheight + offset + (texttH - oneFontH) / 2 - ascent, paint);


                break;
            default:
                //无字体
                RectF srcDstRect2 = new RectF(barstartX, 0, barstartX + srcWidth, height);
                cv.drawBitmap(barbmp, new Rect(0, 0, srcWidth, srcHeight), srcDstRect2, null);

                break;
        }


    }


    /**
     * The font comes from the inherited setFont. Anti-aliasing is turned off, and the size uses
     * the same mm-to-px conversion as the text-height check in buildBitmap.
     */
    private Paint mkTextPaint() {


        TextPaint paint = new TextPaint();

        setFont(paint);

        paint.setAntiAlias(false);
        paint.setTextSize(UnitConvert.mm2PrintPX(fontSize));

        return paint;
    }


    /**
     * Pairs a ZXing format with its integer code and display label.
     */
    static class BarcodeFormatBean {


        public BarcodeFormatBean(BarcodeFormat format, int type, String name) {
            this.format = format;
            this.type = type;
            this.name = name;
        }

        public BarcodeFormat format;
        public int type;
        public String name;

    }

    //自动 0
    //CODABAR 1
    //CODE_39 2
    //CODE_93 3
    //CODE_128 4
    //EAN_8 6
    //EAN_13 7
    //ITF 8
    //RSS_14 12
    //RSS_EXPANDED 13
    //UPC_A 14
    //UPC_E 15
    public static BarcodeFormat Int2BarcodeFormat(int type) {
        // CODE_128 is the default, so 0 and any unlisted code such as 5 or 9 encode as Code 128.
        BarcodeFormat ret = BarcodeFormat.CODE_128;

        switch (type) {
            case 1:
                ret = BarcodeFormat.CODABAR;
                break;
            case 2:
                ret = BarcodeFormat.CODE_39;
                break;
            case 3:
                ret = BarcodeFormat.CODE_93;
                break;
            case 4:
                ret = BarcodeFormat.CODE_128;
                break;
            case 6:
                ret = BarcodeFormat.EAN_8;
                break;
            case 7:
                ret = BarcodeFormat.EAN_13;
                break;
            case 8:
                ret = BarcodeFormat.ITF;
                break;
            case 12:
                ret = BarcodeFormat.RSS_14;
                break;
            case 13:
                ret = BarcodeFormat.RSS_EXPANDED;
                break;
            case 14:
                ret = BarcodeFormat.UPC_A;
                break;
            case 15:
                ret = BarcodeFormat.UPC_E;
                break;
        }
        return ret;
    }

    static int BarcodeFormat2Int(BarcodeFormat type) {
        // Formats without a case return 0. A round trip is not exact: 0 maps to CODE_128, which
        // maps back to 4. A null argument throws NullPointerException at the switch.
        int ret = 0;

        switch (type) {
            case CODABAR:
                ret = 1;
                break;
            case CODE_39:
                ret = 2;
                break;
            case CODE_93:
                ret = 3;
                break;
            case CODE_128:
                ret = 4;
                break;
            case EAN_8:
                ret = 6;
                break;
            case EAN_13:
                ret = 7;
                break;
            case ITF:
                ret = 8;
                break;
            case RSS_14:
                ret = 12;
                break;
            case RSS_EXPANDED:
                ret = 13;
                break;
            case UPC_A:
                ret = 14;
                break;
            case UPC_E:
                ret = 15;
                break;
        }
        return ret;
    }


}
