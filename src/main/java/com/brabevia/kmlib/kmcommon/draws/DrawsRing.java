/*
 * Lays text out around an elliptical ring inside the label box and renders it into a bitmap.
 * buildBitmap cleans the string and splits it into characters or words, depending on textMode and
 * vertical. doDrawText then builds a paint, may shrink the font with justifySize, and places the
 * items along oval paths measured with PathMeasure. Both calcTextSize and the drawing loop use
 * getOneLineData to break lines, and it takes items from the shared m_textarr list until a ring's
 * perimeter is full. calcTextSize stores the laid-out size in m_realheight and m_realwidth, which
 * doDrawText reads later to crop the output, so a layout pass must run before the final bitmap is
 * sized.
 */
package com.brabevia.kmlib.kmcommon.draws;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.PathMeasure;
import android.graphics.RectF;
import android.text.TextPaint;
import android.text.TextUtils;

import com.brabevia.kmlib.kmcommon.common.Font16;
import com.brabevia.kmlib.kmcommon.utils.UnitConvert;

import java.util.ArrayList;
import java.util.List;

import app.imaging.BitmapUtils;
import app.imaging.ByteFormatter;
import app.imaging.Logger;

public class DrawsRing extends DrawsFont {
    public boolean vertical;
    /**
     * 0 removes newlines and draws characters on a single ring; 1 keeps newlines and draws
     * characters on concentric rings; 2 splits into words on concentric rings; any other value
     * splits into words on one ring, unless vertical forces characters.
     */
    public int textMode = 0;
    public int maxContentSize = 0; //最大允许字符数
    public int maxLineNum = 0;  //最大允许行数
    public boolean chkAdjust = false;//自动缩小字号
    public int lineSpaceMode = 0;
    public float lineSpace = 0; //行距
    public float sectionSpace = 0; //段距
    public int vertAlignMode = 0; //0=top, 1=middle, 2=bottom
    /**
     * startangle is in degrees and sets where along the ring the first item is placed.
     */
    public int startangle = 0, endangle = 360;

    /**
     * Edge length in pixels of the work bitmap when a dimension is automatic or the height is not
     * positive.
     */
    private static final int MAXPERMITSIZE = 6000;
    /**
     * Smallest pixel font size that justifySize shrinks to.
     */
    private static final int MINPERMITFONTSIZE = 8;
    /**
     * Line cap used by justifySize when maxLineNum is 0 or less.
     */
    private static final int MAXPERMITLINENUM = 1000;

    /**
     * Layout extent from the last calcTextSize pass; doDrawText overwrites m_realheight with the
     * final height and uses m_realwidth as the output width when autoWidth is set.
     */
    private float m_realheight, m_realwidth;
    /**
     * Items produced by the split methods; every line-breaking method indexes into this list, so
     * it must be filled before doDrawText runs.
     */
    private List<WordInfo> m_textarr;
    /**
     * Created anew in doDrawText; the measuring helpers depend on it and on its current text size.
     */
    private TextPaint m_paint;
    public boolean autoHeight, autoWidth;

    /**
     * Only stores the text; nothing is laid out until buildBitmap.
     */
    public DrawsRing(float w, float h, int rotation, int mirror, float printDpi, String data) {
        super(w, h, rotation, mirror, printDpi);
        m_data = data;
    }

    @Override
    public Bitmap buildBitmap() {
        // Null and empty input both become an empty string, so later calls never see null;
        // maxContentSize truncates the raw text before any line breaks are removed.
        if (TextUtils.isEmpty(m_data)) {
            m_data = "";
        } else if (maxContentSize > 0) {
            if (m_data.length() > maxContentSize)
                m_data = m_data.substring(0, maxContentSize);
        }

        // Carriage returns are dropped and trailing newlines trimmed, so a final line break never
        // yields an empty extra ring; "ab\r\n\n" becomes "ab".
        m_data = m_data.replaceAll("\r", "");
        while (m_data.endsWith("\n")) {
            m_data = m_data.substring(0, m_data.length() - 1);
        }

        // Mode 0 puts all text on one ring, so any remaining line breaks are discarded before
        // splitting.
        if (textMode == 0)
            m_data = m_data.replaceAll("\n", "");

        // Vertical layout and modes 0 and 1 work per character; the other modes keep alphanumeric
        // runs together so a word is never split across rings.
        if (textMode == 0 || textMode == 1 || vertical) {
            m_textarr = Split2ZiArray(m_data, textMode);
        } else {
            m_textarr = Split2WordArray(m_data);
        }

        //计算文字大小（字号、字型、排布方式），自动宽高或高<=0时按最大6000计算
        int justifysize = UnitConvert.mm2PrintPX(fontSize);
        // On automatic axes the work bitmap is 6000 px so layout is not clipped, while the ring is
        // still measured from the declared width; doDrawText then crops to the real content.
        originBmp = doDrawText(autoWidth ? MAXPERMITSIZE : (int) width, (autoHeight || height <= 0) ? MAXPERMITSIZE : (int) height, (int) width, (int) height, justifysize);
        doRotateAndMirror();
        return originBmp;
    }

    /**
     * Draws into a work bitmap of bitmapSizeW by bitmapSizeH, laying lines on ovals that fit dlgw
     * by dlgh, then copies the result into a bitmap cropped or shifted for vertical alignment;
     * returns null when either work size is not positive.
     */
    private Bitmap doDrawText(int bitmapSizeW, int bitmapSizeH, int dlgw, int dlgh, int fontsizePX) {
        if (bitmapSizeW <= 0 || bitmapSizeH <= 0)
            return null;

        Bitmap bmp = Bitmap.createBitmap(bitmapSizeW, bitmapSizeH, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bmp);

        m_paint = new TextPaint();
        m_paint.setColor(Color.BLACK);
        // Antialiasing is off, so the glyphs are drawn in solid black pixels without blended
        // edges.
        m_paint.setAntiAlias(false);
        setFont(m_paint);

        // With chkAdjust, fontsizePX is replaced by the shrunk size; either branch runs
        // calcTextSize, so m_realheight and m_realwidth are filled before cropping.
        float cellSpaceA = UnitConvert.mm2PrintPX(cellSpace);
        if (chkAdjust) {
            fontsizePX = justifySize(dlgw, bitmapSizeH, fontsizePX, cellSpaceA);
        } else {
            calcTextSize(dlgw, fontsizePX, cellSpaceA);
        }
        m_paint.setTextSize(fontsizePX);
        if (fontHollow)
            m_paint.setStyle(Paint.Style.STROKE);


        // textWidth is the width of one wide glyph and is used only for the italic allowance in
        // getOneLineData.
        float textHeight = getTextHeight(m_paint);
        float textWidth = getTextWidth(m_paint);

        int rowspace = calcRowSpace(textHeight, lineSpaceMode, lineSpace); //行间距

        float offsetTop = m_paint.getFontMetrics().top;
        float offsetButtom = m_paint.getFontMetrics().ascent;
        float realheight = 0;//已排布的文字高度

        // Each ring is inset from the previous one by the height already used: in a 400 by 300 box
        // with 40 px used, the second oval spans 40..360 by 40..260 and has a shorter perimeter.
        if (textMode == 1 || textMode == 2) {
            int i = 0;
            int linenum = 0;
            while (i < m_textarr.size()) {
                Path path = new Path();
                path.addOval(new RectF(realheight, realheight, dlgw - realheight, dlgh - realheight), Path.Direction.CW);//顺时针
                PathMeasure pm = new PathMeasure(path, false);
                float lineWidth = pm.getLength();
                LineInfo lineInfo = getOneLineData(i, lineWidth, textWidth, textHeight, cellSpaceA, horzAlignMode);

                int onelineNum = lineInfo.charnum;
                // The start angle plus 90 degrees becomes a distance along the perimeter: with
                // startangle 0 and a 1000 px perimeter, startPos begins at 250 plus the line's
                // alignment offset.
                float offsetxy = (startangle+90) % 360;//固定逆时针转90度(开始与结束的-90度)
                float startPos = (lineWidth / 360) * offsetxy + lineInfo.startpos;
                float endPos = ((endangle+90) % 360);
                for (int j = 0; j < lineInfo.charnum; j++) {
                    // A position past one full turn is wrapped back once, so characters continue
                    // from the start of the closed path.
                    if (startPos > lineWidth) {
                        startPos -= lineWidth;
                    }

                    WordInfo wzi = m_textarr.get(i + j);
                    Logger.logPlain("**** " + wzi.wstr + "-->" + startPos + "/" + lineWidth + "," + m_paint.measureText(wzi.wstr) + "," + lineInfo.gapChar);
                    // Each item is drawn separately with textHeight as its offset from the path,
                    // and the next item starts after this item's measured width plus the line's
                    // gap.
                    canvas.drawTextOnPath(wzi.wstr, path, startPos, textHeight, m_paint);

                    startPos += m_paint.measureText(wzi.wstr) + lineInfo.gapChar;
                }

                i += onelineNum;
                // Row spacing is added only between lines, and section spacing only after a line
                // that ended with a newline.
                realheight += textHeight;
                if (i < m_textarr.size()) {
                    realheight += rowspace;
                    if (lineInfo.hardline)
                        realheight += UnitConvert.mm2PrintPX(sectionSpace);
                }

                // A maxLineNum of 0 or less means no cap on rings.
                if (++linenum >= maxLineNum && maxLineNum > 0)
                    break;
            }

        } else {
            // Single-ring modes draw only the items that fit one perimeter; getOneLineData stops
            // at a newline or overflow, and the items after that are not drawn.
            Path path = new Path();
            path.addOval(new RectF(0, 0, dlgw, dlgh), Path.Direction.CW);
            PathMeasure pm = new PathMeasure(path, false);
            float lineWidth = pm.getLength();
            LineInfo lineInfo = getOneLineData(0, lineWidth, textWidth, textHeight, cellSpaceA, horzAlignMode);
            if (lineInfo.fontScale != 1) {
                canvas.save();
                canvas.scale(lineInfo.fontScale, 1);
            }
            float offsetxy = (startangle+90) % 360;//固定逆时针转90度(开始与结束的-90度)
            float startPos = (lineWidth / 360) * offsetxy + lineInfo.startpos;
            float endPos = (endangle+90) % 360;
            for (int i = 0; i < lineInfo.charnum; i++) {
                if (startPos > lineWidth) {
                    startPos -= lineWidth;
                }

                WordInfo wzi = m_textarr.get(i);
                canvas.drawTextOnPath(wzi.wstr, path, startPos, textHeight, m_paint);

                startPos += m_paint.measureText(wzi.wstr) + lineInfo.gapChar;
            }

            if (lineInfo.fontScale != 1) {
                canvas.restore();
            }
            realheight += textHeight;
        }

        Paint paint = new Paint();
        paint.setColor(Color.BLACK); //设置画笔黑色
        int newhaight = dlgh;
        // One pixel is added to the used height, capped at the work height; the output keeps the
        // declared height unless the content reaches it, in which case it grows to the content, up
        // to the work height.
        realheight = realheight < bitmapSizeH ? realheight + 1 : bitmapSizeH;
        if (dlgh <= realheight) {
            if (bitmapSizeH > realheight) {
                newhaight = (int) realheight;
            } else {
                newhaight = bitmapSizeH;
            }
        }

        // Offset for vertical alignment: with newhaight 300 and realheight 101, middle shifts the
        // content down 99.5 and bottom shifts it 199.
        float moveV = 0;//垂直对齐偏移
        if (vertAlignMode == 0) {//top
            moveV = 0;
        } else if (vertAlignMode == 1) {//middle
            moveV = (newhaight - realheight) / 2.0f;
        } else {//bottom
            moveV = newhaight - realheight;
        }

        // The final height includes the alignment shift, so autoHeight crops just below the
        // content; autoWidth reuses the widest line from the last calcTextSize pass.
        m_realheight = (int) (moveV + realheight + 1);
        if (autoHeight)
            newhaight = (int) Math.ceil(m_realheight);
        if (autoWidth)
            bitmapSizeW = (int) Math.ceil(m_realwidth);
        // Both sides are kept at least 1 px because Bitmap.createBitmap rejects zero sizes.
        Bitmap newBmp = Bitmap.createBitmap(bitmapSizeW <= 1 ? 1 : bitmapSizeW, newhaight <= 1 ? 1 : newhaight, Bitmap.Config.ARGB_8888);
        // Work pixels that fall below the new bitmap's height are cut off by this copy.
        new Canvas(newBmp).drawBitmap(bmp, 0, moveV, paint);
        return newBmp;
    }

    private float drawCharacter(Canvas canvas, char c, float x, float y, float descent, float fontsize) {
        String word = String.valueOf(c);
        if (vertical && canVertival(c)) {
            Bitmap charBmp;
            if (fontsize <= 16) {
                charBmp = new Font16().drawStringLine(word);
            } else {
                int charw = (int) m_paint.measureText(word);
                if (m_paint.getTextSkewX() != 0) {
                    charw += (fontsize / 4);
                }
                int charh = (int) fontsize;
                charw = charw < 10 ? 10 : charw;
                charh = charh < 10 ? 10 : charh;
                charBmp = Bitmap.createBitmap(charw, charh, Bitmap.Config.ARGB_8888);
                new Canvas(charBmp).drawText(word, 0, descent, m_paint);
            }

            charBmp = BitmapUtils.rotate(charBmp, 270);
            canvas.drawBitmap(charBmp, x, (y + (fontsize - charBmp.getHeight()) / 2f), m_paint);
            return fontsize;
        }

        y += descent;
        if (fontsize <= 16) {
            Bitmap charBmp = new Font16().drawStringLine(word);
            canvas.drawBitmap(charBmp, x, y, m_paint);
            return (c < 128) ? 8 : 16;
        } else {
            canvas.drawText(word, x, y, m_paint);
            return m_paint.measureText(word);
        }
    }

    /**
     * Lowers the font size one pixel at a time, running a full calcTextSize pass at each size,
     * until the layout height is below maxHeight and the line count fits; a start of 30 that first
     * fits at 24 costs seven passes. When nothing fits, the loop ends at MINPERMITFONTSIZE, which
     * is returned without its own pass.
     */
    private int justifySize(float maxWidth, float maxHeight, int fontsizePX, float celSpaceA) {
        int maxlinenum = maxLineNum > 0 ? maxLineNum : MAXPERMITLINENUM;
        int calcfontsize = fontsizePX;
        while (calcfontsize > MINPERMITFONTSIZE) {
            int linenum = calcTextSize(maxWidth, calcfontsize, celSpaceA);
            if (m_realheight < maxHeight && linenum <= maxlinenum)
                break;
            calcfontsize--;
        }
        calcfontsize = calcfontsize < MINPERMITFONTSIZE ? MINPERMITFONTSIZE : calcfontsize;
        return calcfontsize;
    }

    /**
     * Dry run of the ring layout at fontsize: it sets the paint size, fills m_realheight with the
     * stacked line heights plus 8 px and m_realwidth with the widest line, and returns the line
     * count; three 30 px lines with 6 px spacing give 30+6+30+6+30+8 = 110. It always stacks
     * concentric rings, with the right edge from maxWidth and the bottom from the height field.
     */
    private int calcTextSize(float maxWidth, float fontsize, float celSpaceA) {
        m_realheight = 0;
        m_realwidth = 0;
        m_paint.setTextSize(fontsize);
        float textHeight = getTextHeight(m_paint);
        float textWidth = getTextWidth(m_paint);
        int rowspace = calcRowSpace(textHeight, lineSpaceMode, lineSpace);//行间距
        int allLineNum = 0;//总行数
        int i = 0;

        while (i < m_textarr.size()) {
            Path path = new Path();
            // m_realheight serves both as the inset of the next oval and as the running height, so
            // the oval must be built before the height is increased below.
            path.addOval(new RectF(m_realheight, m_realheight, (maxWidth - m_realheight), (height - m_realheight)), Path.Direction.CW);//顺时针
            PathMeasure pm = new PathMeasure();
            pm.setPath(path, false);
            float lineWidth = pm.getLength();

            LineInfo lineInfo = getOneLineData(i, lineWidth, textWidth, textHeight, celSpaceA, horzAlignMode);
            i += lineInfo.charnum;

            m_realheight += textHeight;
            if (i < m_textarr.size()) {
                m_realheight += rowspace;
                if (lineInfo.hardline)//打印换段
                    m_realheight += UnitConvert.mm2PrintPX(sectionSpace);
            }

            if (lineInfo.linewidth > m_realwidth)
                m_realwidth = lineInfo.linewidth;

            allLineNum++;
        }

        m_realheight += 8;//加8像素

        return allLineNum;
    }

    /**
     * Fills one ring starting at index start. Items are added until the next one would exceed
     * lineWidth, and a newline ends the line and is counted in it. The first item is always taken
     * even when it is wider than the ring, so each call advances by at least one item.
     */
    private LineInfo getOneLineData(int start, float lineWidth, float textWidth, float textHeight, float celSpaceA, int horzmode) {
        LineInfo lineInfo = new LineInfo();

        int i = start;
        int crLen = 0;
        float linewidth = 0;
        float offset = 0;
        // Upright italic text gets an allowance of 0.375 glyph widths at the end of the line.
        if (!vertical && fontItalic != 0) {
            offset = textWidth * 0.375f;
        }

        while (i < m_textarr.size()) {
            WordInfo wzi = m_textarr.get(i);
            if (wzi.type == WordType.NEWLINE) {
                crLen++;
                lineInfo.hardline = true;
                i++;//换行符计入本行
                break;
            }

            float newwidth = m_paint.measureText(wzi.wstr);
            // In vertical layout, rotatable characters take up one line height instead of their
            // advance width.
            if (vertical && canVertival(wzi.wstr.charAt(0)))
                newwidth = getTextHeight(m_paint);

            if (i > start && linewidth + newwidth + offset > lineWidth) {//超长
                break;
            } else {
                // celSpaceA is added only between items, so three items of 20 px with a gap of 5
                // give 70.
                if (linewidth > 0)
                    linewidth += newwidth + celSpaceA;
                else
                    linewidth = newwidth;
            }

            i++;
        }
        linewidth += offset;

        float startpos = 0;
        // Alignment applies only when the line is shorter than the ring and the width is not
        // automatic: with a 1000 px ring and 800 px of text, mode 1 starts at 100, mode 2 at 200,
        // and mode 3 widens each gap by 200 divided by the number of non-newline items.
        if (linewidth < lineWidth && !autoWidth) {
            switch (horzmode) {
                case 1:
                    startpos = (lineWidth - linewidth) / 2;
                    break;
                case 2:
                    startpos = lineWidth - linewidth;
                    break;
                case 3:
                    celSpaceA += (lineWidth - linewidth) / (i - start - crLen);
                    break;
                default:
                    break;
            }
        }

        lineInfo.startpos = startpos;
        lineInfo.charnum = i - start;
        lineInfo.gapChar = celSpaceA;
        lineInfo.fontScale = 1;
        lineInfo.linewidth = linewidth;
        return lineInfo;
    }

    private LineInfo getSingleLineData(int start, int maxwidthPX, float celSpaceA, int horz) {
        Path path = new Path();
        path.addOval(new RectF(0, 0, maxwidthPX, height), Path.Direction.CW);
        PathMeasure pm = new PathMeasure();
        pm.setPath(path, false);
        float lineWidth = pm.getLength();

        LineInfo lineInfo = new LineInfo();

        float startpos = 0, linewidth = 0;
        int i = start;
        int zinum = 0;
        while (i < m_textarr.size()) {
            WordInfo wzi = m_textarr.get(i);
            if (wzi.type == WordType.NEWLINE) {
                i++;
                continue;
            }

            float newwidth = m_paint.measureText(wzi.wstr);
            linewidth += (vertical ? getTextHeight(m_paint) : newwidth) + celSpaceA;
            zinum++;
            i++;
        }

        float fontScale = 1;
        if (linewidth < lineWidth) {
            if (horz == 1) {
                startpos = (lineWidth - linewidth) / 2.0f;
            } else if (horz == 2) {
                startpos = lineWidth - linewidth;
            } else if (horz == 3) {
                if (zinum > 1)
                    celSpaceA += (lineWidth - linewidth) / zinum;
                else
                    celSpaceA = 0;
            } else if (horz == 4) {//拉长
                float per = lineWidth / linewidth;
                fontScale = per;
            }
        } else {//自动缩小
            float per = lineWidth / linewidth;
            fontScale = per;
        }

        lineInfo.charnum = m_textarr.size();
        lineInfo.startpos = startpos;
        lineInfo.linewidth = linewidth;
        lineInfo.fontScale = fontScale;
        lineInfo.gapChar = celSpaceA;
        return lineInfo;
    }

    /**
     * Maps lineSpaceMode to pixels between lines: 0 gives none; 1, 2 and 3 give a fifth, a half
     * and a full text height, so 8, 20 and 40 for a 40 px line. Mode 4 converts lineSpace from
     * millimetres to print pixels, and unknown modes give 0.
     */
    private int calcRowSpace(float textHeight, int lineSpaceMode, float lineSpace) {
        switch (lineSpaceMode) {
            case 0:
                return 0;
            case 1:
                return (int) (textHeight * 0.2f);
            case 2:
                return (int) (textHeight * 0.5f);
            case 3:
                return (int) textHeight;
            case 4:
                return UnitConvert.mm2PrintPX(lineSpace);
            default:
                break;
        }
        return 0;
    }

    /**
     * Line height is descent minus ascent; vertical italic text adds a quarter, so 40 becomes 50.
     */
    private float getTextHeight(Paint paint) {
        Paint.FontMetrics fm = paint.getFontMetrics();
        float textheight = (fm.descent - fm.ascent);
        if (vertical && fontItalic != 0)
            textheight += textheight / 4;
        return textheight;
    }

    private float getTextHeight(TextPaint paint, String word) {
        Paint.FontMetricsInt fm = paint.getFontMetricsInt();
        int nTxtHeight = -fm.ascent;
        int base0 = fm.ascent;

        if (word.equals(" "))//空格
            nTxtHeight = 3;
        if ("acemnorsuvwxz".contains(word)) {//小写字母
            nTxtHeight = 10 + (-fm.ascent);
        } else if ("j()[]{}".contains(word)) {//下部突出的字符
            nTxtHeight += fm.descent;
        } else if ("gpqy".contains(word)) {//下部突出的小写字母
            int descent = fm.descent;
        }
        return nTxtHeight;
    }

    /**
     * Reference width of one wide CJK glyph at the paint's current size.
     */
    private float getTextWidth(Paint paint) {
        return paint.measureText("国");
    }

    // 分离句子到单词数组中
    private List<WordInfo> Split2WordArray(String textstr) {
        List<WordInfo> textarr = new ArrayList<WordInfo>();
        char[] cArray = textstr.toCharArray();

        // Alphanumeric characters are buffered in wordchar and emitted as one ALPDIG item when a
        // different character or the end of the text arrives; "ab c" yields "ab", a SPACE item,
        // then "c".
        String wordchar = "";
        boolean isword = false;
        for (int i = 0; i < cArray.length; i++) {
            char ch = cArray[i];
            if (ByteFormatter.isAlphanumeric(ch)) {// 英文
                wordchar += String.valueOf(ch);
                isword = true;
            } else {
                if (isword) {//提前保存英文单词
                    WordInfo newzi = new WordInfo(wordchar);
                    newzi.type = WordType.ALPDIG;
                    textarr.add(newzi);
                    wordchar = "";
                }

                // Characters accepted by ByteFormatter.isWideChar become HZ items; newline, space
                // and any other character each get their own type.
                if (ByteFormatter.isWideChar(ch)) {
                    textarr.add(new WordInfo(ch));
                } else if (ch == '\n') {
                    textarr.add(new WordInfo(ch, WordType.NEWLINE));
                } else if (ch == ' ') {//空格
                    textarr.add(new WordInfo(ch, WordType.SPACE));
                } else {
                    textarr.add(new WordInfo(ch, WordType.SYMBOL));
                }
                isword = false;
            }
        }

        // Emits a word that runs to the end of the text, which the loop above would otherwise
        // leave in the buffer.
        if (isword) {
            WordInfo newzi = new WordInfo(wordchar);
            newzi.type = WordType.ALPDIG;
            textarr.add(newzi);
        }
        return textarr;
    }

    // 分离句子到字符数组中
    private List<WordInfo> Split2ZiArray(String textstr, int textMode) {
        // Each character becomes one SYMBOL item; newlines are kept as NEWLINE items only outside
        // mode 0, and buildBitmap has already removed them in mode 0.
        List<WordInfo> textarr = new ArrayList<WordInfo>();
        char[] cArray = textstr.toCharArray();
        for (int i = 0; i < cArray.length; i++) {
            char ch = cArray[i];
            if (ch == '\n') {
                if (textMode != 0)//换行模式才保留换行符
                    textarr.add(new WordInfo(ch, WordType.NEWLINE));
            } else {
                textarr.add(new WordInfo(ch, WordType.SYMBOL));
            }
        }
        return textarr;
    }


    /**
     * Draws one string in slot table of totalCount slots between startAngle and endAngle. It
     * rotates the canvas about the centre of width and height, draws at the horizontal centre with
     * baseline base_number, and then restores the canvas so the next call starts unrotated.
     */
    protected void DrawHz(Canvas canvas, String hzChar, int startAngle, int endAngle, int table, int totalCount, int base_number, Paint paint) {
//基准角度
        float beginAngle = startAngle;
        // 计算平均角度
        float avgAngle = (endAngle - startAngle) / totalCount; // 根据表格计算角度
        float rotateAngle = avgAngle * table + beginAngle;

        float mCenterX = width / 2, mCenterY = height / 2; // 中心点坐标
        canvas.save(); // 保存为初始Canvas状态
        canvas.rotate(rotateAngle, mCenterX, mCenterY);
        canvas.drawText(hzChar, width / 2, base_number, paint);
// 恢复原始状态，保证每一次添加文字后都回到初始位置
        canvas.restore();
    }

    /**
     * Only round and curly brackets are excluded; square brackets count as rotatable.
     */
    private boolean canVertival(char c) {
        return !(c == '(' || c == ')' || c == '{' || c == '}');
    }


    /**
     * Item categories assigned by the split methods; in the layout, only NEWLINE has an effect,
     * ending a line in getOneLineData.
     */
    private enum WordType {
        HZ, //汉字
        ALPDIG,//英文数字
        SYMBOL,//符号字符
        SPACE,//空格
        NEWLINE,//换行
    }

    /**
     * One drawable unit, either a single character or an alphanumeric run; the char constructor
     * defaults to HZ and the string constructor to ALPDIG.
     */
    private class WordInfo {
        WordType type;
        String wstr;

        WordInfo(char data) {
            type = WordType.HZ;
            wstr = String.valueOf(data);
        }

        WordInfo(String data) {
            type = WordType.ALPDIG;
            wstr = data;
        }

        WordInfo(char data, WordType type) {
            this.type = type;
            wstr = String.valueOf(data);
        }
    }

    /**
     * Result of breaking one ring; charnum is how far the caller advances in m_textarr, including
     * a trailing newline.
     */
    class LineInfo {
        boolean hardline = false;//硬换行
        int charnum; //行字符个数
        float startpos; //行起始位置
        float gapChar;//字符间隙
        float linewidth; //本行总宽度
        /**
         * getOneLineData always sets this horizontal scale to 1.
         */
        float fontScale;

        LineInfo() {
        }
    }
}
