/*
 * Defines a label text element that turns its settings into a bitmap for on-screen preview and
 * into a CPCL text command for printing. The static factories read a default width and height from
 * KMini, place the element, set its auto-size flags and data type, and then call eval_preview so
 * it is rendered at once. buildBitmap passes every font and layout field to a TextBitmapRenderer
 * and keeps both bitmaps it produces. draw resizes the element from the unrotated bitmap only once
 * that bitmap exists, so the size follows the text only after a render.
 */
package com.brabevia.kmlib.kmprintsdk.entity.labelEntity;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.PointF;
import android.text.TextUtils;

import com.brabevia.kmlib.kmcommon.common.KMini;

import com.brabevia.kmlib.kmprintsdk.annotation.LabelAnnotation;
import com.brabevia.kmlib.kmprintsdk.cpcl.PrtPage;
import com.brabevia.kmlib.kmprintsdk.cpcl.cpclHelper;

import app.barcode.TextImageBase;
import app.barcode.TextBitmapRenderer;

import com.brabevia.kmlib.kmcommon.utils.UnitConvert;

public class ElementText extends ElementFont {

    private static final long serialVersionUID = -6414581828298411241L;
    /**
     * Not read by buildBitmap. The serial factory sets it to false, and table cells created by
     * KMCellBody.getorBuildElement set it to true.
     */
    @LabelAnnotation(name = "chkAdjust", type = "Boolean", def = "false")
    public boolean chkAdjust;
    @LabelAnnotation(name = "chkManual", type = "Boolean", def = "false")
    public boolean chkManual;
    /**
     * Passed to the renderer as lineSpacingMode, alongside the lineSpace value.
     */
    @LabelAnnotation(name = "lineSpaceMode", name2 = "rowSpaceMode", type = "Integer", def = "0")
    public int lineSpaceMode;
    /**
     * Passed to the renderer as tabLength.
     */
    @LabelAnnotation(name = "sectionIndentWord", type = "Integer", def = "0")
    public int sectionIndentWord;
    @LabelAnnotation(name = "sectionSpace", type = "Float", def = "0")
    public float sectionSpace;
    @LabelAnnotation(name = "vertAlignMode", name2 = "textVertAlignMode", type = "Integer", def = "0")
    public int vertAlignMode;
    @LabelAnnotation(name = "vertical", type = "Boolean", def = "false")
    public boolean vertical;
    /**
     * Defaults to 1 and is passed to the renderer as wrapMode; the serial factory sets it to 0.
     */
    @LabelAnnotation(name = "textMode", type = "Integer", def = "1")
    public int textMode = 1;
    /**
     * Passed to the renderer as maxLines.
     */
    @LabelAnnotation(name = "newSectionFromLine", type = "Integer", def = "0")
    public int newSectionFromLine = 0;
    @LabelAnnotation(name = "autoHeight", type = "Boolean", def = "false")
    public boolean autoHeight = false;
    @LabelAnnotation(name = "autoWidth", type = "Boolean", def = "false")
    public boolean autoWidth = false;
    @LabelAnnotation(name = "lineSpace", type = "Float", def = "0")
    public float lineSpace;
    // 针对用户选择左右上下撑满的情况下，需要字体自动变化，把它的值返回给lable设计器
    public float fontSizeJustified = 0;

    /**
     * Creates an empty text element at the origin with width, height and scale of 1, for callers
     * that fill in the fields afterwards.
     */
    public ElementText(LabelModel owner) {
        super(owner, ELEMENTTYPE.TEXT, "", 0, 0, 1, 1, 1);
    }

    /**
     * Geometry and scale go to the font base class; cellSpace and lineSpace are assigned here
     * because the super call has no slots for them.
     */
    public ElementText(LabelModel owner, String value, float left, float top,
                       float width, float height, float cellSpace, float lineSpace,
                       float scale) {
        super(owner, ELEMENTTYPE.TEXT, value, left, top, width, height, scale);
        this.lineSpace = lineSpace;
        this.cellSpace = cellSpace;
    }

    /**
     * Builds a constant text element with the stored default size (30 by 5 when unset) at a free
     * spot found by block.findAvailablePlace. The width stays fixed and the height grows, and the
     * preview is rendered before returning. Unlike the other factories, it leaves useDot
     * unchanged.
     */
    public static ElementBase newText(LabelModel block, String content, int available_pos) {
        KMini pref = KMini.getInstance();
        float deftWidth = pref.getFloat("_ET_WIDTH", 30f);
        float deftHeight = pref.getFloat("_ET_HEIGHT", 5f);
        PointF pos = block.findAvailablePlace(deftWidth,
                deftHeight, available_pos);
        ElementText newTxt = new ElementText(block, content, pos.x,
                pos.y, deftWidth, deftHeight, 0f, 1f, block.scale);
        newTxt.autoWidth = false;
        newTxt.autoHeight = true;
        newTxt.dataType = DATATYPE.CONSTANT;
        newTxt.eval_preview(null, 0);
        return newTxt;
    }

    /**
     * Works like the other newText but places the element at the given position with a default
     * width of 20. It also sets useDot from the _E_DOT setting, after eval_preview has already
     * run.
     */
    public static ElementText newText(LabelModel block, String content, float pos_x,
                                      float pos_y) {
        KMini pref = KMini.getInstance();
        float deftWidth = pref.getFloat("_ET_WIDTH", 20f);
        float deftHeight = pref.getFloat("_ET_HEIGHT", 5f);
        ElementText newTxt = new ElementText(block, content, pos_x, pos_y,
                deftWidth, deftHeight, 0f, 1f, block.scale);
        newTxt.autoWidth = false;
        newTxt.autoHeight = true;
        newTxt.dataType = DATATYPE.CONSTANT;
        newTxt.eval_preview(null, 0);
        newTxt.useDot = pref.getBool("_E_DOT", false) ? 1 : 0;
        return newTxt;
    }

    /**
     * The format string serves as both the content and dateFormat, and dateOffset starts empty.
     * autoWidth lets draw widen the element to the rendered date, while autoHeight keeps its
     * default of false.
     */
    public static ElementBase newTextDatetime(LabelModel block, String format, int available_pos) {
        KMini pref = KMini.getInstance();
        float deftWidth = pref.getFloat("_ET_WIDTH", 20f);
        float deftHeight = pref.getFloat("_ET_HEIGHT", 5f);
        PointF pos = block.findAvailablePlace(deftWidth,
                deftHeight, available_pos);
        ElementText newTxt = new ElementText(block, format, pos.x, pos.y,
                deftWidth, deftHeight, 0f, 1f, block.scale);
        newTxt.dataType = DATATYPE.DATETIME;
        newTxt.dateFormat = format;
        newTxt.dateOffset = "";
        newTxt.autoWidth = true;
        newTxt.useDot = pref.getBool("_E_DOT", false) ? 1 : 0;
        newTxt.eval_preview(null, 0);
        return newTxt;
    }

    /**
     * genSerial runs before the flags are set. textMode 0 reaches the renderer as wrapMode, and
     * autoWidth lets draw size the width to the serial text.
     */
    public static ElementBase newTextSerial(LabelModel block, String serial, int available_pos) {
        KMini pref = KMini.getInstance();
        float deftWidth = pref.getFloat("_ET_WIDTH", 20f);
        float deftHeight = pref.getFloat("_ET_HEIGHT", 5f);
        PointF pos = block.findAvailablePlace(deftWidth, deftHeight, available_pos);
        ElementText newTxt = new ElementText(block, serial, pos.x, pos.y, deftWidth, deftHeight,
                0f, 1f,
                block.scale);
        newTxt.genSerial();
        newTxt.textMode = 0;
        newTxt.autoWidth = true;
        newTxt.chkAdjust = false;
        newTxt.useDot = pref.getBool("_E_DOT", false) ? 1 : 0;
        newTxt.eval_preview(null, 0);
        return newTxt;
    }

    /**
     * Runs the base-class build first and then replaces both bitmaps with a fresh render of data,
     * or of content when data is empty.
     */
    @Override
    public void buildBitmap() {
        super.buildBitmap();

        //data优先，为空时再用content
        String text = content;
        if (!TextUtils.isEmpty(data))
            text = data;

        // The previous bitmaps are recycled before being replaced so their pixel memory is freed.
        // The isRecycled check keeps a bitmap from being recycled twice.
        if (normalBmp != null && !normalBmp.isRecycled())
            normalBmp.recycle();
        if (rotatedBmp != null && !rotatedBmp.isRecycled())
            rotatedBmp.recycle();

        // The renderer takes the element size, rotation, mirror, page dpi and text. All the
        // styling fields below must be set before renderText.
        TextBitmapRenderer tbr = new TextBitmapRenderer(ElementWidth,
                ElementHeight, Rotation, Mirror, m_owner.PageDpi, text);
        //设置参数
        tbr.bold = fontBold;
        tbr.italic = fontItalic;
        tbr.underline = fontUnderline;
        tbr.antiAlias = fontHollow;
        tbr.textAlign = useDot;
        // sizeForMode resolves the size from useSize, fontSize and fontIndex. changeFontSizemm
        // sets useSize to 1 together with a size in mm.
        tbr.fontSize = TextImageBase.sizeForMode(useSize, fontSize, fontIndex);
        tbr.verticalText = vertical;
        tbr.alignment = vertAlignMode;
        tbr.spacing = horzAlignMode;
        tbr.wrapMode = textMode;
        tbr.letterSpacing = cellSpace;
        tbr.lineSpacingMode = lineSpaceMode;
        tbr.lineSpacingValue = lineSpace;
        tbr.paragraphSpacing = sectionSpace;
        tbr.tabLength = sectionIndentWord;
        tbr.maxLines = newSectionFromLine;
        tbr.autoHeight = autoHeight;
        tbr.autoWidth = autoWidth;
        tbr.typeface = loadFont();

        //生成位图
        tbr.renderText();

        //获取用户出入的文字满足撑满要求时，字体大小
        fontSizeJustified = tbr.fontSize;

        // draw reads normalBmp for auto sizing, while rotatedBmp holds the renderer's
        // resultBitmap.
        this.normalBmp = tbr.bitmap;
        this.rotatedBmp = tbr.resultBitmap;
    }

    /**
     * Emits one CPCL text command at the element's top-left corner in printer pixels, using font
     * "24" and size "0", and enlarges the text with SetMag when needed.
     */
    @Override
    public void buildCPCL(PrtPage page, String pageid) {
        int printLeft = UnitConvert.mm2PrintPX(ElementLeft);
        int printTop = UnitConvert.mm2PrintPX(ElementTop);

        // 字号
        int fntSize = UnitConvert.mm2PrintPX(TextImageBase.sizeForMode(useSize, fontSize, fontIndex));
        // 计算缩放系数
        int mag = (fntSize + 23) / 24;// 向上取整
        // mag is the ceiling of fntSize / 24. For example, 50 px gives (50+23)/24 = 3 and 24 px
        // gives 1, so SetMag is sent only for sizes above 24 px.
        String sCmd = cpclHelper.TEXT;// 默认是0 度
        // The normalized rotation picks the command: 1, 2 and 3 choose TEXT270, TEXT180 and
        // TEXT90, and any other value keeps TEXT.
        int nRot = normalizeRotation(Rotation);
        switch (nRot) {
            case 1:
                sCmd = cpclHelper.TEXT270;
                break;
            case 2:
                sCmd = cpclHelper.TEXT180;
                break;
            case 3:
                sCmd = cpclHelper.TEXT90;
                // Only this rotation moves the anchor: printTop grows by the element width
                // converted to printer pixels.
                printTop += UnitConvert.mm2PrintPX(ElementWidth);
                break;
        }

        try {
            if (mag > 1) {
                String magstr = String.valueOf(mag);
                page.SetMag(magstr, magstr);
            }

            page.Text(
                    sCmd,
                    "24",
                    "0",
                    String.valueOf(printLeft),
                    String.valueOf(printTop),
                    data);


            // Resetting the magnification to 1 keeps later commands on the page at normal size. If
            // any page call throws, the exception is caught and ignored, and this reset is
            // skipped.
            if (mag > 1)//恢复
                page.SetMag("1", "1");
        } catch (Exception e) {
        }
    }

    /**
     * Clamps the size to the range 1.757 to 25.305 mm, so 30 becomes 25.305 and 1 becomes 1.757,
     * then stores it with useSize set to 1.
     */
    public void changeFontSizemm(float mm) {
        if (mm < 1.757f)
            mm = 1.757f;
        if (mm > 25.305f)
            mm = 25.305f;
        this.fontSize = mm;
        this.useSize = 1;
    }

    /**
     * After the base draw, the element's width or height is updated from the unrotated bitmap when
     * auto sizing is on. PrintPX2mm converts the bitmap's pixels back to mm, and a dimension
     * without its auto flag keeps its set value.
     */
    @Override
    public void draw(Canvas canvas) {
        super.draw(canvas);

        if (normalBmp != null) {
            // 以bitmap为准更新尺寸
            if (autoWidth) {
                ElementWidth = UnitConvert.PrintPX2mm(normalBmp.getWidth());
            }
            if (autoHeight) {
                ElementHeight = UnitConvert.PrintPX2mm(normalBmp.getHeight());
            }
        }
    }

    /**
     * Converts a drag delta from view pixels to mm and applies it to both sides. Afterwards each
     * side is raised to at least 10 mm, so any shrink below 10 ends at exactly 10.
     */
    @Override
    public void incSize(float deltaX, float deltaY) {
        incWidth(ViewPx2MM(deltaX));
        incHeight(ViewPx2MM(deltaY));
        if (ElementWidth < 10f)
            ElementWidth = 10f;
        if (ElementHeight < 10f)
            ElementHeight = 10f;
    }

}
