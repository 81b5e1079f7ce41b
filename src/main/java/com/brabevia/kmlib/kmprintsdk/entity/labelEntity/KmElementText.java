/*
 * Renders a label text element into a bitmap and places it on a preview canvas. drawPreView picks
 * the content, cuts it to maxContentSize, converts millimetre geometry to print pixels, calls
 * drawAllText, rotates the result and may place it under another element named by FollowVert.
 * drawAllText can first shrink the font through justifySize. It then draws each character
 * separately, line by line with getOneLineData when textMode is 1, or as one line with
 * getSingleLineData otherwise, and shifts the block by textVertAlignMode. calcSizes separately
 * measures wrapped lines into readyContents, readyWidths, realHeight and realWidth, and
 * drawAllTextWithRenderer hands the same settings to TextBitmapRenderer.
 */
package com.brabevia.kmlib.kmprintsdk.entity.labelEntity;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Typeface;
import android.text.TextPaint;
import android.text.TextUtils;

import app.barcode.TextBitmapRenderer;
import app.barcode.TextImageBase;
import app.imaging.BitmapUtils;
import app.imaging.ByteFormatter;

import com.brabevia.kmlib.kmprintsdk.annotation.LabelAnnotation;

import com.brabevia.kmlib.kmcommon.utils.UnitConvert;

import labelprint.FontManager;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class KmElementText extends KmElementFont {
    /**
     * Horizontal alignment code read by getOneLineData and getSingleLineData: 0 left, 1 centred, 2
     * right, 3 justified by widening the gaps, and 4 (single line only) horizontal scaling to the
     * width; any other value leaves the text at the left edge.
     */
    @LabelAnnotation(name = "textAlignMode", type = "Integer", def = "0")
    public int textAlignMode;
    /**
     * Vertical placement of the drawn block in drawAllText: 0 top, 1 middle, 2 bottom; any other
     * value is treated like bottom.
     */
    @LabelAnnotation(name = "textVertAlignMode", type = "Integer", def = "1")
    public int textVertAlignMode = 1;
    /**
     * Gap after each character; drawAllText and justifySize convert it from millimetres to print
     * pixels, while calcSizes adds it to widths unchanged.
     */
    @LabelAnnotation(name = "textCellSpace", type = "Float", def = "0")
    public float textCellSpace;
    /**
     * When positive, drawPreView cuts the content to this many characters; zero or negative means
     * no limit.
     */
    @LabelAnnotation(name = "maxContentSize", type = "Integer", def = "-1")
    public int maxContentSize = -1;
    /**
     * Row gap in millimetres, used only when rowSpaceMode is 3.
     */
    @LabelAnnotation(name = "textRowSpaceHeight", type = "Float", def = "0")
    public float textRowSpaceHeight;
    /**
     * In drawAllText, 1 wraps onto several lines and any other value draws only up to the first
     * newline; in calcSizes, 0 strips every CR and LF and turns wrapping off.
     */
    @LabelAnnotation(name = "textMode", type = "Integer", def = "1")
    public int textMode = 1;
    /**
     * When positive, drawAllText stops after this many lines and justifySize shrinks the font
     * until the text fits in them; zero or negative means no cap, which justifySize treats as 1000
     * lines.
     */
    @LabelAnnotation(name = "maxLineNum", type = "Integer", def = "-1")
    public int maxLineNum = -1;
    @LabelAnnotation(name = "chkAdjust", type = "Boolean", def = "false")
    public boolean chkAdjust = false;
    @LabelAnnotation(name = "chkManual", type = "Boolean", def = "true")
    public boolean chkManual = true;
    @LabelAnnotation(name = "chkWidth", type = "Boolean", def = "false")
    public boolean chkWidth = false;
    @LabelAnnotation(name = "chkHeight", type = "Boolean", def = "false")
    public boolean chkHeight = false;
    /**
     * Row gap rule for calcRowSpace: 0 none, 1 half a text height, 2 a full text height, 3
     * textRowSpaceHeight millimetres; any other value, including the default -1, gives no gap.
     */
    @LabelAnnotation(name = "rowSpaceMode", type = "Integer", def = "-1")
    public int rowSpaceMode = -1;
    /**
     * Results of calcSizes: total height of the measured lines and width of the widest one, in the
     * units of the paint passed to it.
     */
    float realHeight;
    float realWidth;
    /**
     * Filled together by calcSizes, so entry i of readyWidths is the width of line i of
     * readyContents.
     */
    List<String> readyContents;
    List<Float> readyWidths;

    /**
     * Example with textHeight 30: mode 0 gives 0, mode 1 gives 15, mode 2 gives 30; fractions are
     * truncated to whole pixels.
     */
    private int calcRowSpace(float textHeight, int rowSpaceMode, float textRowSpaceHeight) {
        int rowSpace = 0;
        if (rowSpaceMode != 0) {
            if (rowSpaceMode != 1) {
                if (rowSpaceMode != 2) {
                    if (rowSpaceMode != 3) {
                        return rowSpace;
                    }
                    return UnitConvert.mm2PrintPX(textRowSpaceHeight);
                }
            } else {
                textHeight *= 0.5f;
            }
            rowSpace = (int) (textHeight);
        }
        return rowSpace;
    }

    /**
     * Row height is descent minus ascent (ascent is negative), capped at the requested size;
     * ascent -28 and descent 7 give 35, which a size of 32 caps to 32.
     */
    private float calcTextHeight(Paint paint, float rawVtextHeiht) {
        Paint.FontMetrics fontMetrics = paint.getFontMetrics();
        float returnTextHeight = fontMetrics.descent - fontMetrics.ascent;
        float textHeightCalc = returnTextHeight > rawVtextHeiht ? rawVtextHeiht : returnTextHeight;
        return textHeightCalc;
    }

    private Bitmap drawAllText(int bmpw, int bmph, int fontsize, String text) {
        //requirment:1.多行文字 2，文字是否单字分开
        text = text.replaceAll("\r", "");
        while (text.endsWith("\n")) {
            text = text.substring(0, text.length() - 1);
        }
        char[] fulltext = text.toCharArray();
        // Text is drawn from the top of this scratch bitmap; once its height is known it is copied
        // into a second bitmap with the vertical offset.
        Bitmap bmpfirst = Bitmap.createBitmap(bmpw, bmph, Bitmap.Config.ARGB_8888);
        Canvas firstCanvas = new Canvas(bmpfirst);
        TextPaint paint = new TextPaint();
        this.setFont(paint);
        int justifiedFontsize = fontsize;

        if (chkAdjust) {
            justifiedFontsize = justifySize(bmpw, bmph, fontsize, text);
        }
        paint.setTextSize(justifiedFontsize);
        paint.setColor(Color.BLACK);
        int cellspace = UnitConvert.mm2PrintPX(this.textCellSpace);

        // Row height and gap come from the final font size and are reused for every line.
        float textHeight = calcTextHeight(paint, justifiedFontsize);
        int rowSpace = calcRowSpace(textHeight, this.rowSpaceMode, this.textRowSpaceHeight);

        float firstH = 0;
        float h = 0;//保存第一次画本文的高度，用于后续居中
        if (textMode == 1) {
            int charIndex = 0, line = 0;
            // Here charIndex is a character index into fulltext, not a pixel value. Each pass
            // consumes one wrapped line, including its newline if it has one.
            while (charIndex < fulltext.length) {
                float widths[] = getOneLineData(paint, fulltext, charIndex, bmpw, cellspace, textAlignMode);
                float startX = widths[0];
                float space = widths[1];
                int linewordcount = (int) widths[2];
                // Each glyph is drawn at startX with its baseline at firstH + textHeight, then
                // startX advances by its measured width plus the spacing returned for this line.
                for (int i = 0; i < linewordcount; i++) {
                    int idx = charIndex + i;
                    firstCanvas.drawText(String.valueOf(fulltext[idx]), startX, firstH + textHeight, paint);
                    startX += paint.measureText(String.valueOf(fulltext[idx])) + space;
                }
                charIndex += linewordcount;
                firstH += textHeight + rowSpace;
                line++;
                // With a positive maxLineNum, characters left after that many lines are not drawn.
                if (maxLineNum > 0 && line >= maxLineNum) {
                    break;
                }
            }
            h = firstH;
        } else {
            // Only the characters before the first newline are drawn here, squeezed or stretched
            // horizontally by scaleX.
            float widths[] = getSingleLineData(paint, fulltext, 0, bmpw, cellspace, textAlignMode);
            float scaleX = widths[3];
            float startX = widths[0];
            float space = widths[1];
            // The canvas scale multiplies x coordinates, so startX and the advances stay in
            // unscaled units; save and restore keep the scale to this block.
            if (scaleX != 1) {
                firstCanvas.save();
                firstCanvas.scale(scaleX, 1);
            }

            for (int charIndex = 0; charIndex < (int) widths[2]; charIndex++) {
                firstCanvas.drawText(String.valueOf(fulltext[charIndex]), startX, firstH + textHeight, paint);
                startX += paint.measureText(String.valueOf(fulltext[charIndex])) + space;
            }
            if (scaleX != 1) {
                firstCanvas.restore();
            }
            firstH += textHeight + rowSpace;
            h = firstH;
        }
        // Removes the gap counted after the last line and adds 3 px of margin, then one more
        // pixel, or clamps to bmph if that is reached; 2 lines of height 30 with gap 15 give
        // firstH 90, then 75, 78 and 79 in a 120 px bitmap.
        h = h - rowSpace;
        h += 3; //周边下磨点白边
        Paint copyPaint = new Paint();
        copyPaint.setColor(Color.BLACK);
        if (h < bmph) {
            h += 1;
        } else {
            h = bmph;
        }


        // Continuing that example, middle alignment gives an offset of (120 - 79) / 2 = 20.5 and
        // bottom gives 41.
        float offsetVert = 0;
        switch (this.textVertAlignMode) {
            case 0: {
                //top
                offsetVert = 0;
                break;
            }
            case 1: {
                //middle
                offsetVert = (bmph - h) / 2;
                break;
            }
            case 2: {
                //bottom
                offsetVert = bmph - h;
                break;
            }
            default: {
                offsetVert = bmph - h;
                break;
            }
        }

        // Bottom of the drawn block, read by drawPreView of elements that follow this one; in the
        // example (int)(20.5 + 79 + 1) = 100.
        m_realheight = (int) (offsetVert + h + 1);
        Bitmap bmpsecond = Bitmap.createBitmap(bmpw, bmph, Bitmap.Config.ARGB_8888);
        new Canvas(bmpsecond).drawBitmap(bmpfirst, 0, offsetVert, copyPaint);
        return bmpsecond;
    }

    /**
     * Stores both the plain and the rotated bitmap in normalBmp and rotatedBmp and returns the
     * plain one.
     */
    private Bitmap drawAllTextWithRenderer(int bmpw, int bmph, int fontsize, String text) {
        TextBitmapRenderer renderer = new TextBitmapRenderer(
                bmpw, bmph, Rotation, Mirror, m_owner.PageDpi, text);

        renderer.bold = this.fontBold;
        renderer.underline = this.fontUnderline;
        renderer.italic = this.fontItalic;

        renderer.fontSize = TextImageBase.sizeForMode(2, fontsize, fontIndex);
        renderer.verticalText = false;
        renderer.alignment = this.textVertAlignMode;
        renderer.spacing = this.textAlignMode;
        renderer.wrapMode = this.textMode;
        renderer.letterSpacing = this.textCellSpace;
        renderer.lineSpacingValue = this.textRowSpaceHeight;
        renderer.lineSpacingMode = this.rowSpaceMode;
        renderer.autoHeight = false;
        renderer.autoWidth = false;

        renderer.typeface = FontManager.getTypeface(this.fontName);

        renderer.renderText();
        normalBmp = renderer.bitmap;
        rotatedBmp = BitmapUtils.rotate(this.normalBmp, Rotation);

        return normalBmp;
    }

    /**
     * Returns {startX, space, count} for the line starting at startIndex; count includes a
     * terminating newline, and k is then 1 so the justify gap is shared only among the visible
     * characters.
     */
    private float[] getOneLineData(Paint paint, char[] fulltext, int startIndex, int width, int spaceInLeft, int align) {
        //result[startX,space,linewordcount]
        int k = 0, linewordcount = 0;
        float widthSum = 0, startX = 0;
        float space = spaceInLeft;
        while (startIndex < fulltext.length) {
            char word = fulltext[startIndex];
            String key = String.valueOf(word);
            float _w = paint.measureText(key);
            if (word == '\n') {
                linewordcount++;
                k++;
                break;
            } else {
                // The check uses width without the cell spacing, but the running sum includes the
                // spacing. A character that overflows the width is left for the next line, unless
                // it is the first one on the line.
                if (linewordcount > 0 && (widthSum + _w) > width)
                    break;
                else {
                    widthSum += _w + spaceInLeft;
                    linewordcount++;
                }
            }
            startIndex++;
        }
        // Alignment applies only when the line is narrower than width; width 200 and widthSum 160
        // give startX 20 centred or 40 right, and justifying 5 characters adds 40 / 4 = 10 to each
        // gap.
        if (widthSum < width) {
            switch (align) {
                case 0: {
                    //左对齐
                    startX = 0;
                    break;
                }
                case 1: {
                    //居中对齐
                    startX = (width - widthSum) / 2;
                    break;
                }
                case 2: {
                    //右对齐
                    startX = width - widthSum;
                    break;
                }
                case 3: {
                    //两端对齐
                    startX = 0;
                    space += (width - widthSum) / (linewordcount - 1 - k);
                    break;
                }
            }
        }
        return new float[]{startX, space, linewordcount};
    }

    /**
     * Measures everything before the first newline without wrapping and returns {startX, space,
     * count, scaleX}; the newline adds no width.
     */
    private float[] getSingleLineData(Paint paint, char[] fulltext, int startIndex, int width, int spaceInLeft, int align) {
        //result[startX,space,linewordcount,scaleX]
        int linewordcount = 0;
        float widthSum = 0, startX = 0, scaleX = 1;
        float space = spaceInLeft;
        for (int charIndex = startIndex; charIndex < fulltext.length; charIndex++) {
            char wordc = fulltext[charIndex];
            String key = String.valueOf(wordc);
            float _w = paint.measureText(key);
            if (fulltext[charIndex] == '\n') {
                // When a newline is found, the count covers everything up to and including it.
                linewordcount = charIndex - startIndex + 1; //for \n
                break;
            } else {
                widthSum += _w + spaceInLeft;
                linewordcount++;
            }

        }
        if (widthSum < width) {
            switch (align) {
                case 0: {
                    //左对齐
                    startX = 0;
                    break;
                }
                case 1: {
                    //居中对齐
                    startX = (width - widthSum) / 2;
                    break;
                }
                case 2: {
                    //右对齐
                    startX = width - widthSum;
                    break;
                }
                case 3: {
                    //两端对齐
                    startX = 0;
                    space += (width - widthSum) / (linewordcount - 1);
                    break;
                }
                case 4: {
                    //scale
                    startX = 0;
                    scaleX = (float) width / widthSum;
                    break;
                }
            }
        } else {
            // Scale mode sets scaleX = width / widthSum whether the text is narrower or wider;
            // width 200 gives 1.25 for a sum of 160 and 0.8 for 250.
            if (align == 4) {
                //scale
                startX = 0;
                scaleX = (float) width / widthSum;
            }

        }
        return new float[]{startX, space, linewordcount, scaleX};
    }


    /**
     * Simulates the wrapping of drawAllText and lowers the size by 3 until the line count is
     * within the limit and the height, including a gap after the last line, is below bmph. It
     * stops once the size is 10 or less: a failing 13 returns 10, a failing 12 returns 9, and a
     * start of 10 or less comes back unchanged.
     */
    private int justifySize(int bmpw, int bmph, int fontsize, String fulltext) { //计算自适应字号
        int maxlinenumder = maxLineNum;
        if (maxLineNum <= 0) {
            maxlinenumder = 1000;
        }
        char[] fulltextChars = fulltext.toCharArray();
        Bitmap bmptemp = Bitmap.createBitmap(bmpw, bmph, Bitmap.Config.ARGB_8888);
        Canvas tempCanvas = new Canvas(bmptemp);
        TextPaint paintj = new TextPaint();
        paintj.setAntiAlias(true);
        paintj.setColor(Color.BLACK);
        this.setFont(paintj);
        int cellspace = UnitConvert.mm2PrintPX(this.textCellSpace);

        int jfsize = fontsize;
        int minfontsize = 10;
        while (jfsize > minfontsize) {

            paintj.setTextSize(jfsize);
            float textHeight = calcTextHeight(paintj, jfsize);
            int rowSpace = calcRowSpace(textHeight, this.rowSpaceMode, this.textRowSpaceHeight);

            float firstH = 0;
            int charIndex = 0, line = 0;
            while (charIndex < fulltextChars.length) {
                float widths[] = getOneLineData(paintj, fulltextChars, charIndex, bmpw, cellspace, textAlignMode);
                int linewordcount = (int) widths[2];
                charIndex += linewordcount;
                firstH += rowSpace + textHeight;
                line++;
            }
            if (line > maxlinenumder || firstH >= bmph) {
                jfsize -= 3;
            } else {
                break;
            }

        }
        return jfsize;
    }

    /**
     * Bold without italic switches to the platform default bold typeface rather than a bold form
     * of the named font; a fontWidthScale of 0 leaves the paint's horizontal scale as it is.
     */
    private void setFont(TextPaint paint) {
        FontManager.applyTypeface(paint, this.fontName);
        paint.setUnderlineText(fontUnderline != 0);
        if (this.fontBold != 0 && this.fontItalic != 0) {
            paint.setTypeface(Typeface.create(paint.getTypeface(), Typeface.BOLD_ITALIC));
        } else if (this.fontBold != 0) {
            paint.setTypeface(Typeface.DEFAULT_BOLD);
        } else if (this.fontItalic != 0) {
            paint.setTypeface(Typeface.create(paint.getTypeface(), Typeface.ITALIC));
        }
        if (this.fontWidthScale != 0) {
            paint.setTextScaleX(this.fontWidthScale);
        }
    }

    /**
     * Wraps content into readyContents and readyWidths at limiteWidth and fills realHeight and
     * realWidth. It returns the number of lines. Content that yields no measured line leaves
     * realWidth at 0.
     */
    public int calcSizes(Paint paint, float dpiCoef, float limiteWidth) {
        // Text size is fontSize times dpiCoef, and that size also caps the row height returned by
        // calcTextHeight.
        paint.setTextSize(this.fontSize * dpiCoef);
        float h = paint.getTextSize();
        this.readyContents = new ArrayList<String>();
        this.readyWidths = new ArrayList<Float>();

        this.realHeight = 0;
        this.realWidth = 0;
        int returnLine = 0;
        float calcWidth = 0;
        String line = "";
        String t = this.content;
        if (this.textMode == 0) {
            t = t.replace("\r", "");
            t = t.replace("\n", "");
        }

        // Splitting is on CRLF only, so with textMode 1 a lone LF stays inside a piece and is
        // measured like any other character.
        String[] lines = t.split("\r\n");

        float textHeight = calcTextHeight(paint, h);
        int rowSpace = calcRowSpace(textHeight, this.rowSpaceMode, this.textRowSpaceHeight);
        for (int ln = 0; ln < lines.length; ln++) {
            // Each piece after the first closes the line in progress, even an empty one, so a
            // blank line between two CRLFs still counts and adds height.
            if (ln > 0) {
                readyWidths.add(calcWidth);
                this.readyContents.add(line);
                this.realHeight += textHeight;
                this.realHeight += calcRowSpace(textHeight, this.rowSpaceMode, this.textRowSpaceHeight);
                line = "";
                calcWidth = 0;
                returnLine += 1;
            }
            char[] chars = lines[ln].toCharArray();
            for (char cc : chars) {
                // A space is measured as 'M', so it takes a wide width, while the stored line
                // keeps the real space.
                String charString = String.valueOf(cc == ' ' ? 'M' : cc);
                float charWidth = paint.measureText(charString);

                // If this character would bring the width to limiteWidth or beyond, the line is
                // closed first and the character starts the next one. The test uses the raw glyph
                // width, while the running width is multiplied by fontWidthScale. A character
                // wider than limiteWidth at the start of a line first emits an empty line.
                if (this.textMode != 0 && (calcWidth + charWidth + this.textCellSpace) >= limiteWidth) {//大于进入一个新行
                    readyWidths.add(calcWidth);
                    this.readyContents.add(line);
                    this.realHeight += calcRowSpace(textHeight, this.rowSpaceMode, this.textRowSpaceHeight);
                    this.realHeight += textHeight;
                    line = "";
                    calcWidth = 0;
                    returnLine += 1;
                }
                line += cc;
                calcWidth += charWidth * this.fontWidthScale + this.textCellSpace;
            }
        }
        // The last line is added only if its width is positive, so an empty last piece is not
        // counted.
        if (calcWidth > 0) {
            readyWidths.add(calcWidth);
            this.readyContents.add(line);
            returnLine += 1;
            this.realHeight += textHeight;
        }
        // Without wrapping the height is one row however many lines were measured.
        if (this.textMode == 0) {
            this.realHeight = textHeight;
        }
        if (!this.readyWidths.isEmpty()) this.realWidth = Collections.max(this.readyWidths);
        return returnLine;
    }

    /**
     * Stores the size clamped to 4 through 72 and always returns true; 2 becomes 4 and 100 becomes
     * 72.
     */
    public boolean changeFontSize(float fSize) {
        if (fSize < 4)
            fSize = 4;
        if (fSize > 72) {
            fSize = 72;
        }
        this.fontSize = fSize;
        return true;
    }

    @Override
    public void drawPreView(Canvas canvas, String content, LabelEntity entity) {
        // An empty argument falls back to the element's own content, passed through
        // ByteFormatter.convert, only when binding is empty; with no content on either side
        // nothing is drawn.
        if (content == null || "".equals(content)) {
            if (this.content == null || this.content.equals("")) {
                return;
            }
            if (this.binding.size() == 0)
                content = ByteFormatter.convert(this.content, "UTF-8");
        }

        if (this.maxContentSize > 0 && content.length() > this.maxContentSize) {
            content = content.substring(0, this.maxContentSize);
        }
        // Treats fontSize as points: 0.3527 mm per point gives millimetres, which mm2PrintPX turns
        // into print pixels.
        int fontSizePx = UnitConvert.mm2PrintPX(this.fontSize * 0.3527f);
        int left = UnitConvert.mm2PrintPX(this.ElementLeft);
        int top = UnitConvert.mm2PrintPX(this.ElementTop);
        int bmpw = UnitConvert.mm2PrintPX(this.ElementWidth);
        int bmph = UnitConvert.mm2PrintPX(this.ElementHeight);

        int elementHeightPx = UnitConvert.mm2PrintPX(ElementHeight);
        // An element height of 0 uses the full canvas height for the bitmap.
        if (bmph == 0) bmph = canvas.getHeight();

        Bitmap bmp = drawAllText(bmpw, bmph, fontSizePx, content);
        if (this.Rotation != 0) {
            bmp = BitmapUtils.rotate(bmp, this.Rotation);
        }
        // For a 180 degree turn the top moves by the element height minus the bitmap height.
        if (Rotation == 180) {
            top = top + elementHeightPx - bmp.getHeight();
        }
        // When FollowVert is set, the text goes right under the first element with that Title, at
        // its m_realtop plus m_realheight; if no Title matches, m_realtop keeps its earlier value.
        if (!TextUtils.isEmpty(FollowVert)) {
            int kIndex = 0;
            for (kIndex = 0; kIndex < entity.elements.size(); kIndex++) {
                ElementBase ebase = entity.elements.get(kIndex);
                String title = ebase.Title;
                if (title != null && title.equals(FollowVert)) {
                    top = m_realtop = ebase.m_realtop + ebase.m_realheight;
                    break;
                }
            }
        } else {
            m_realtop = top;
        }
        // Drawing uses m_realtop so the follow position applies; the bitmap is recycled right
        // after because it is not kept.
        canvas.drawBitmap(bmp, left, m_realtop, new Paint());
        if (!bmp.isRecycled()) bmp.recycle();

    }
}
