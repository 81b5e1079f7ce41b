/*
 * Lays out and draws a text string into an ARGB bitmap sized in printer pixels, with optional
 * wrapping, indents, paragraph spacing, alignment, vertical text and automatic font shrinking.
 * buildBitmap splits m_data into WordInfo items and picks a scratch canvas size. doDrawsText then
 * sets up the TextPaint and either lets justifySize shrink the font through repeated calcTextSize
 * passes or runs calcTextSize once. calcTextSize builds one LineInfo per line through
 * getOneLineData, records them in m_lineinfos and sets m_realWidth and m_realHeight. Drawing walks
 * those lines, or a getSingleLineData measurement in single-line mode, and crops or shifts the
 * result to its final size before the parent's rotation and mirroring. m_paint, m_textarr,
 * m_lineinfos and the real-size fields are shared between these steps, so layout must run after
 * the paint exists and before drawing.
 */
package com.brabevia.kmlib.kmcommon.draws;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.text.TextPaint;

import com.brabevia.kmlib.kmcommon.common.Font16;
import com.brabevia.kmlib.kmcommon.common.Font24;
import com.brabevia.kmlib.kmcommon.utils.UnitConvert;

import java.util.ArrayList;
import java.util.List;

import app.imaging.BitmapUtils;
import app.imaging.ByteFormatter;
import app.imaging.Logger;

/**
 * 文本创建
 */
public class DrawsTextNew extends DrawsFontNew {
    /**
     * Lower bound used by justifySize; once the size reaches it, shrinking stops even if the text
     * still overflows.
     */
    private final static int MINPERMITFONTSIZE = 8; // 最小字号
    /**
     * Used as the canvas width when m_autoWidth is set, and as its height when m_autoHeight is set
     * or height is not positive; the final bitmap is cropped down afterwards.
     */
    private final static int MAXPERMITSIZE = 3200; // 自动模式下， 创建图片时的最大宽度和高度
    /**
     * Line limit that justifySize checks when m_maxLineNum is zero or negative.
     */
    private final static int MAXPERMITLINENUM = 1000; // 自动模式创建文字时，最大的行数

    /**
     * 文本模式，0单行，1按字排版，2按词排版
     **/
    public int m_textMode = 0;
    /**
     * 行间距模式，0无，1为0.2倍字高，2为0.5倍字高，3为1倍字高，4自定义MM
     **/
    public int m_lineSpaceMode; // 行间距模式，0无，1为0.2倍字高，2为0.5倍字高，3为1倍字高，4自定义MM
    /**
     * 行间距 MM
     **/
    public float m_lineSpace; // 行间距 MM
    /**
     * 首行缩进 MM
     **/
    public float m_sectionIndent; // 首行缩进 MM
    /**
     * 首行缩进 个文字宽度
     **/
    public int m_sectionIndentWord; // 首行缩进 个文字宽度
    /**
     * 分段间距 MM
     **/
    public float m_sectionSpace; // 分段间距 MM
    /**
     * 每段多少行后分段
     **/
    public int m_sectionLine; // 每段多少行后分段
    /**
     * 自动宽度
     **/
    public boolean m_autoWidth;
    /**
     * 自动高度
     **/
    public boolean m_autoHeight;
    /**
     * 最大行数
     **/
    public int m_maxLineNum;
    /**
     * 是否缩放文字，自动调整字号和行高
     **/
    public boolean m_adjust = false;
    /**
     * 从第几行之后换新段落
     **/
    public int newSectionFromLine;
    /**
     * 是否竖立向下
     **/
    public boolean m_vertical;
    /**
     * 文字画笔
     **/
    private TextPaint m_paint;

    /**
     * Holds one entry per laid-out line. Each calcTextSize call clears and rebuilds it, and the
     * multi-line draw loop reads it, so its contents always describe the latest layout pass.
     */
    private final List<LineInfo> m_lineinfos = new ArrayList<>();
    /**
     * Items produced by the split in buildBitmap. calcTextSize may insert NEWLINE items into this
     * list, and justifySize restores it from a copy before each trial.
     */
    private List<WordInfo> m_textarr;

    /**
     * A value of 0 keeps text at the top, 1 centers it, and any other value puts it at the bottom.
     * A value of 3 also spreads lines over the free height inside calcTextSize.
     */
    public int m_vertAlignMode;
    /**
     * Width of the widest line from the latest layout in pixels, including that line's start
     * offset.
     */
    private float m_realWidth;
    /**
     * Set by calcTextSize to the laid-out height. doDrawsText then replaces it with the drawn
     * bottom plus the vertical offset plus 1, which is the value getRealHeight reports.
     */
    private float m_realHeight;

    /**
     * 文本类 参数参见 父类
     */
    public DrawsTextNew(float width, float height, int rotation, int mirror, float printDpi) {
        super(width, height, rotation, mirror, printDpi);
    }

    /**
     * Converts m_data into items, chooses the scratch canvas size, draws, and then applies the
     * parent's rotation and mirroring to originBmp.
     */
    @Override
    public Bitmap buildBitmap() {
        if (this.m_textMode == 0) {// 标准模式，删除文字中的中间断行
            // Removing line breaks in mode 0 makes the whole text one line; Split2ZiArray in mode
            // 0 would also drop any that remained.
            m_data = m_data.replaceAll("\n", ""); // 删除数据中的换行符号
        }
        // Splits per character for modes 0 and 1 and for all vertical text. Only horizontal text
        // in the other modes is split into alphanumeric words.
        if (this.m_textMode == 0 || this.m_textMode == 1 || m_vertical) {
            m_textarr = Split2ZiArray(m_data, this.m_textMode);
        } else {
            m_textarr = Split2WordArray(m_data);
        }

        // The font size is converted from mm, but width and height are cast directly, so they are
        // treated as pixel counts here.
        int fontSizePX = UnitConvert.mm2PrintPX(fontSize); // 打印图片的像素
        int needwidthPX = (int) width; // 多宽的缓存
        int needheightPX = (int) height; // 多高的缓存
        int generwidthPX = (int) width; // 设置生成图片最小多宽
        int generheightPX = (int) height; // 设置生成图片多高

        // With shrinking enabled, the fixed box is the target, so auto sizing is switched off
        // before the canvas size is chosen.
        if (m_adjust) {
            m_autoWidth = false;// 缩放了就不适合自动调整了
            m_autoHeight = false;// 缩放了就不适合自动调整了
        }
        // With auto width, lines wrap against a 3200-pixel canvas; the result is later cropped to
        // the measured width.
        if (m_autoWidth) {
            // 标准模式，要动态调整就要设置为 最大值
            generwidthPX = MAXPERMITSIZE;
        } else {
            // 标准模式或自定义失败
            generwidthPX = needwidthPX;
        }
        // A non-positive height also gets the 3200-pixel scratch height, so that there is room to
        // draw.
        if (m_autoHeight || height <= 0) {
            // 标准模式，要动态调整就要设置为 最大值
            generheightPX = MAXPERMITSIZE;
        } else {
            // 标准模式或自定义失败
            generheightPX = needheightPX;
        }

        this.originBmp = doDrawsText(needwidthPX, needheightPX, generwidthPX, generheightPX, fontSizePX);

        doRotateAndMirror();
        return this.originBmp;
    }

    /**
     * Meaningful only after buildBitmap; reports the widest line from the last layout pass.
     */
    public float getRealWidth() {
        return this.m_realWidth;
    }

    /**
     * Meaningful only after buildBitmap; reports the value rewritten at the end of doDrawsText,
     * not the raw layout height.
     */
    public float getRealHeight() {
        return this.m_realHeight;
    }

    private Bitmap doDrawsText(int needwidthPX, int needheightPX, int generwidthPX, int generheightPX, int fontSizePX) {
        // A non-positive canvas size returns null without drawing anything.
        if (generwidthPX <= 0 || generheightPX <= 0) {
            return null;
        }
        Bitmap bmp = Bitmap.createBitmap(generwidthPX, generheightPX, Bitmap.Config.ARGB_8888);
        if (null == bmp) {
            return null;
        }
        Canvas canvas = new Canvas(bmp);
        canvas.drawColor(Color.TRANSPARENT);
        // Extra pixels added between items. getOneLineData does not add it before a line's first
        // item, while getSingleLineData adds it after every item.
        float cellspacePX = UnitConvert.mm2PrintPX(this.cellSpace); // 字间距
        /** 固定字号 **/
        m_paint = new TextPaint();
        m_paint.setColor(Color.BLACK);
        // setFont from the parent configures the typeface and style on the new paint before any
        // measuring, because every layout call measures with m_paint.
        setFont(m_paint); // 生成字体

        int alignType = horzAlignMode; // 对齐 0左对齐，1居中，2右对齐，3左右对齐，4缩放
        // justifySize returns the shrunk size and leaves m_lineinfos laid out at that size.
        // Otherwise the text is laid out once at the requested size against the full scratch
        // canvas.
        if (m_adjust) {
            fontSizePX = justifySize(needwidthPX, needheightPX, fontSizePX, cellspacePX);
        } else {
            calcTextSize(generwidthPX, generheightPX, fontSizePX, cellspacePX);
        }

        m_paint.setTextSize(fontSizePX);
        // Below 64 px, antialiasing and subpixel positioning are turned off, so glyph edges come
        // out without partial alpha.
        if (fontSizePX < 64)// 字号小于64时关闭抗锯齿
        {
            m_paint.setAntiAlias(false);
            m_paint.setSubpixelText(false);
        }
        // Hollow text is drawn as outlines by switching the paint to stroke style.
        if (this.fontHollow) {
            m_paint.setStyle(Paint.Style.STROKE);
        }

        // baseY is the ascent magnitude, plus a quarter for vertical italic, and it serves as the
        // line height; descent is not included. base2Y is the raw ascent, which is the offset from
        // a line's top to its baseline.
        float baseY = this.getTextHeight(this.m_paint);// 文字高度
        float base2Y = -this.m_paint.getFontMetrics().ascent;// 基线到文字顶部的距离
        int heightPX;
        int widthPX;

        // Only when the scratch canvas is wider than requested, that is auto width, does the
        // measured width matter. For example, with need 200 and m_realWidth 450.3 the width
        // becomes 451; if the text fits, the requested width is kept.
        if (generwidthPX > needwidthPX) {
            if (this.m_realWidth > needwidthPX) {
                widthPX = (int) Math.ceil(Math.min(generwidthPX, this.m_realWidth));
            } else {
                widthPX = needwidthPX;
            }
        } else {
            widthPX = generwidthPX;
        }
        if (generheightPX > needwidthPX) {
            if (this.m_realHeight > needheightPX) {
                heightPX = (int) Math.ceil(Math.min(generheightPX, this.m_realHeight));
            } else {
                heightPX = needheightPX;
            }
        } else {
            heightPX = generheightPX;
        }
        // Tracks the bottom of the last drawn line and becomes the basis for cropping and vertical
        // alignment.
        float realheightPX = 0; // 在真是的打印图像中真正用到的高度，可以能比 高度大

        // In wrapping modes each LineInfo gives a start point, and every item advances x by its
        // drawn width plus that line's gap.
        if (m_textMode == 1 || m_textMode == 2) {
            int lineX = 0; // 行
            for (lineX = 0; lineX < m_lineinfos.size(); lineX++) {
                LineInfo lineitem = m_lineinfos.get(lineX);
                int chartstart = lineitem.charstart;
                int charnum = lineitem.charnum;
                float posX = lineitem.posX;
                float posY = lineitem.posY;
                Logger.logPlain("TOP=" + posY);
                for (int z = 0; z < charnum; z++) {
                    int pos = chartstart + z;
                    WordInfo wordinfo = m_textarr.get(pos);

                    // The gap is per line, because justified lines get a larger gap from
                    // getOneLineData.
                    float gap = lineitem.gapChar;

                    switch (wordinfo.type) {
                        case HZ:
                        case SYMBOL:
                        case SPACE:
                            char atmp = wordinfo.wstr.charAt(0);
                            // drawCharacter returns the advance it used. This is baseY for rotated
                            // vertical characters and a fixed dot width in dot-font mode.
                            float dwidth = drawCharacter(canvas, atmp, posX, posY, base2Y, baseY);
                            posX += dwidth + gap;
                            break;
                        case ALPDIG: // 一组英文数字
                            // Alphanumeric words are drawn whole at the baseline, so they never
                            // rotate or use dot fonts.
                            canvas.drawText(wordinfo.wstr, posX, posY + base2Y, m_paint);
                            posX += m_paint.measureText(wordinfo.wstr) + gap;
                            break;
                        case NEWLINE: // 换行符号
                            break;

                    }
                }

                realheightPX = posY + baseY;

                // Drawing stops after m_maxLineNum lines even though layout included every line,
                // so realheightPX reflects only the drawn lines.
                if (m_maxLineNum > 0 && (lineX + 1) >= m_maxLineNum) {
                    break;
                }
                Logger.logPlain("TOP=" + realheightPX);
            }
        } else {
            // Single-line mode measures again against the final width, independently of the
            // calcTextSize layout.
            LineInfo info = getSingleLineData(0, widthPX, cellspacePX, alignType);
            float xfull = info.posX;

            // 对齐， 对齐0左对齐，1居中，2右对齐，3左右对齐，4缩放
            if (info.fontScale != 1.0f) {
                // Scaling is horizontal and about the canvas origin, so both glyph widths and x
                // positions (including startx) stretch or shrink; save and restore keep it from
                // affecting later drawing.
                canvas.save();

                canvas.scale(info.fontScale, 1.0f);
            }
            // info.charnum is the whole item count, so newline items are skipped explicitly.
            for (int z = 0; z < info.charnum; z++) {
                WordInfo wordinfo = m_textarr.get(z);
                float gap = info.gapChar;

                if (wordinfo.type == WordType.NEWLINE) {
                    continue;
                }

                switch (wordinfo.type) {
                    case HZ:
                    case SYMBOL:
                    case SPACE:
                        float dwidth = drawCharacter(canvas, wordinfo.wstr.charAt(0), xfull, 0, base2Y, baseY);
                        xfull += gap + dwidth;
                        break;
                    case ALPDIG: // 一组英文
                        canvas.drawText(wordinfo.wstr, xfull, 0 + base2Y, m_paint);
                        xfull += gap + m_paint.measureText(wordinfo.wstr);
                        break;
                    default:
                        break;
                }
            }

            if (info.fontScale != 1.0f) {
                canvas.restore();
            }

            // One line is exactly one text height tall.
            realheightPX = baseY;
        }

        // When the text ends above the image bottom, a sixth of the font size is added below it;
        // for example, 48 px gives 8. Otherwise the drawn height is clamped to the image height.
        int gapY = fontSizePX / 6;// 区分长图用的
        if (realheightPX < heightPX) {
            // 当真实图片高度小于图片高度的时候，要去掉基线与底部的高度
            realheightPX += gapY;
        } else {
            realheightPX = heightPX;
        }
        Logger.logPlain("realheight=" + realheightPX);

        float offectY = 0;
        // With auto height, the final height is the layout height, rounded up, and no vertical
        // offset is applied.
        if (this.m_autoHeight) {
            // 自动高度，无整体移动，且高度刚好为 真实高度
            heightPX = (int) Math.ceil(this.m_realHeight);
        } else {
            // With a fixed height, the requested height is kept if the text is shorter. Otherwise
            // a taller canvas is trimmed to the drawn height. For example, with height 200 and
            // realheight 120, centering gives an offset of 40 and bottom alignment gives 80.
            if (needheightPX > realheightPX) {
                heightPX = needheightPX;
            } else if (heightPX > realheightPX) {
                heightPX = (int) realheightPX;
            }

            // 仅手动指定高度下，需要处理文字的垂直对齐
            if (this.m_vertAlignMode == 0) {
                // 垂直方式 0顶端, 1居中，2底端，3两端
            } else if (this.m_vertAlignMode == 1) {
                // 垂直居中方式
                offectY = (heightPX - realheightPX) / 2;
            } else {
                // 垂直对齐方式，只能居底
                offectY = heightPX - realheightPX;
            }
        }

        // Overwrites the layout height, so getRealHeight reports the drawn bottom including the
        // alignment offset plus one pixel.
        this.m_realHeight = (int) (realheightPX + offectY + 1);
        // Auto width ends up exactly at the widest measured line, rounded up.
        if (m_autoWidth) {
            widthPX = (int) Math.ceil(this.m_realWidth);
        }
        // The size is kept at least 1×1, because Bitmap.createBitmap rejects zero or negative
        // dimensions.
        if (widthPX <= 1)
            widthPX = 1;
        if (heightPX <= 1)
            heightPX = 1;
        // A copy is made whenever the size changes or an offset exists. Drawing the old bitmap at
        // offectY is what applies the vertical alignment, anything outside the new bounds is
        // cropped, and the scratch bitmap is recycled. If allocation fails, the unshifted scratch
        // bitmap is returned.
        if (generwidthPX != widthPX || generheightPX != heightPX || offectY != 0)
        {
            Bitmap bmp2 = Bitmap.createBitmap(widthPX, heightPX, Bitmap.Config.ARGB_8888);
            if (null != bmp2) {
                Canvas canvas2 = new Canvas(bmp2);
                canvas2.drawBitmap(bmp, 0.0f, offectY, m_paint);

                bmp.recycle();
                bmp = bmp2;
            }
        }

        return bmp;
    }

    /**
     * 修补孤立的横向点：连续超过3个上下都无点的黑点时，在相邻行补点
     * 
     * @param bmp
     */
    private void ReJust(Bitmap bmp) {
        int bmpwidth = bmp.getWidth();
        int bmpheight = bmp.getHeight();
        int[] buffer = new int[bmpwidth * bmpheight];

        bmp.getPixels(buffer, 0, bmpwidth, 0, 0, bmpwidth, bmpheight);

        for (int row = 0; row < bmpheight; row++) {
            int pos1 = -1;
            int countblank = 0; // 上下都没点的连续黑点数
            for (int col = 0; col < bmpwidth; col++) {
                if (row == 0) {
                    if (buffer[row * bmpwidth + col] == Color.BLACK && buffer[(row + 1) * bmpwidth + col] == Color.TRANSPARENT) {
                        countblank++;
                        if (countblank == 1) {
                            pos1 = col;
                        }
                    }
                } else if (row == bmpheight - 1) {
                    if (buffer[row * bmpwidth + col] == Color.BLACK && buffer[(row - 1) * bmpwidth + col] == Color.TRANSPARENT) {
                        countblank++;
                        if (countblank == 1) {
                            pos1 = col;
                        }
                    }
                } else {
                    // 相邻无边点
                    if (buffer[row * bmpwidth + col] == Color.BLACK && buffer[(row - 1) * bmpwidth + col] == Color.TRANSPARENT
                            && buffer[(row + 1) * bmpwidth + col] == Color.TRANSPARENT) {
                        countblank++;
                        if (countblank == 1) {
                            pos1 = col;
                        }
                    } else {
                        if (countblank > 3) { // 超过3个就补边点
                            if (row == 0) {
                                for (int i = 0; i < countblank; i++) {
                                    buffer[(row + 1) * bmpwidth + pos1 + i] = Color.BLACK; // 对下点
                                }
                            } else if (row == bmpheight - 1) {
                                for (int i = 0; i < countblank; i++) {
                                    buffer[(row - 1) * bmpwidth + pos1 + i] = Color.BLACK; // 对上点
                                }
                            } else {
                                for (int i = 0; i < countblank; i++) {
                                    buffer[(row + 1) * bmpwidth + pos1 + i] = Color.BLACK; // 对下点
                                }
                            }

                        }
                        if (countblank > 0) {
                            countblank = 0;
                        }
                    }

                }

            }
        }
        bmp.setPixels(buffer, 0, bmpwidth, 0, 0, bmpwidth, bmpheight);
    }

    /**
     * 在底板上画一个字符
     * 
     * @param canvas
     * @param atmp   要描绘的字符
     * @param xfull  所求X位置
     * @param pointy 所求Y位置
     * @param base2Y 基线到文字顶部的距离
     * @param baseY  文字高度
     * @return 字符的宽度
     */
    private float drawCharacter(Canvas canvas, char atmp, float xfull, float pointy, float base2Y, float baseY) {
        float x = xfull;
        float y = pointy;

        float dwidth = 0; // 字符的宽度
        String chs1 = String.valueOf(atmp);
        // Vertical text draws each non-bracket character on its own small bitmap, rotates it, and
        // gives it one text height of advance, which matches the width getOneLineData assumes.
        if (this.m_vertical && canVertival(atmp)) {
            Bitmap bitmap;
            // Glyphs come from the paint when useDot is 0 or the ascent exceeds 26 px; otherwise
            // the Font16 or Font24 dot bitmaps are used.
            if (0 == useDot || base2Y > 26) {
                int wordwidth = (int) m_paint.measureText(chs1);
                if (m_paint.getTextSkewX() != 0.0f) {
                    // Skewed text gets an extra quarter of the text height in width so that the
                    // slanted glyph fits the temporary bitmap.
                    wordwidth += (int) (baseY / 4);
                }
                // Width and height are each kept at least 10 px, so very small sizes still produce
                // a bitmap.
                if (wordwidth < 10) {
                    wordwidth = 10;
                }
                int wordheight = (int) baseY;
                if (wordheight < 10) {
                    wordheight = 10;
                }
                bitmap = Bitmap.createBitmap(wordwidth, wordheight, Bitmap.Config.ARGB_8888);
                Canvas tmpcanvas = new Canvas(bitmap);
                tmpcanvas.drawText(chs1, 0, base2Y, m_paint);
            } else {
                if (base2Y <= 20) {
                    Font16 font_16 = new Font16();
                    bitmap = font_16.drawStringLine(chs1);
                } else {
                    Font24 font_24 = new Font24();
                    bitmap = font_24.drawStringLine(chs1, 24);
                }
            }
            // After rotation by 270, the bitmap is centered in the line band using (baseY -
            // height) / 2.
            Bitmap dst = BitmapUtils.rotate(bitmap, 270);
            canvas.drawBitmap(dst, x, y + (baseY - dst.getHeight()) / 2, m_paint);

            if (!dst.isRecycled()) {
                dst.recycle();
            }

            return baseY;
        }

        // Canvas text is positioned by its baseline, so the line top is shifted down by the
        // ascent.
        y += base2Y; // 对于canvas来说，坐标在最下沿
        if (0 == useDot || base2Y > 26) {
            canvas.drawText(chs1, x, y, m_paint);
            dwidth = m_paint.measureText(chs1);
        } else {
            Bitmap bitmap;
            // An ascent of 20 px or less uses Font16 with fixed advances of 8 for char values
            // below 128 and 16 otherwise; larger ascents up to 26 use Font24 with 12 and 24. Dot
            // bitmaps are drawn at the line top, not the baseline.
            if (base2Y <= 20) {
                Font16 font_16 = new Font16();
                bitmap = font_16.drawStringLine(chs1);
                canvas.drawBitmap(bitmap, x, pointy, m_paint);

                if (atmp < 128) {
                    dwidth = 8;
                } else {
                    dwidth = 16;
                }
            } else {
                Font24 font_24 = new Font24();
                bitmap = font_24.drawStringLine(chs1, 24);
                canvas.drawBitmap(bitmap, x, pointy, m_paint);

                if (atmp < 128) {
                    dwidth = 12;
                } else {
                    dwidth = 24;
                }
            }

            if (!bitmap.isRecycled()) {
                bitmap.recycle();
            }
        }
        return dwidth;
    }

    /**
     * 逐步缩小字号，直到文字能放进指定区域
     * 
     * @param piecewidthPX   宽度
     * @param pieceheightPX  高度
     * @param fontSizePX     字号
     * @param cellspacePX    字间距
     * @return 调整后的字号
     */
    private int justifySize(float piecewidthPX, float pieceheightPX, int fontSizePX, float cellspacePX) {
        // A non-positive line limit falls back to MAXPERMITLINENUM.
        int maxline = m_maxLineNum;
        if (maxline <= 0)
            maxline = MAXPERMITLINENUM;
        // calcTextSize can insert newline items into m_textarr, so each trial starts from this
        // copy to stop insertions from piling up.
        List<WordInfo> origTextArr = new ArrayList<>(m_textarr);
        while (true) {
            if (fontSizePX < MINPERMITFONTSIZE)
                fontSizePX = MINPERMITFONTSIZE;
            m_textarr = new ArrayList<>(origTextArr);
            int lineCount = calcTextSize(piecewidthPX, pieceheightPX, fontSizePX, cellspacePX);
            // The floor size is laid out once and accepted even if it overflows.
            if (fontSizePX <= MINPERMITFONTSIZE)
                break;
            // Wrapping modes accept a size when the line count is within the limit and at least
            // 1.5 px of height is left over.
            if (m_textMode != 0 && lineCount <= maxline && m_realHeight < pieceheightPX) {
                if (pieceheightPX - m_realHeight > 1.5) {
                    break;
                }
            }
            // Single-line mode also requires the line to fit the width.
            if (m_textMode == 0 && m_realWidth <= piecewidthPX && m_realHeight < pieceheightPX) {
                if (pieceheightPX - m_realHeight > 1.5) {
                    break;
                }
            }
            // The size drops by the overflow ratio, truncated. For example, size 40 with layout
            // height 300 in a 200 box gives 40 - 1.5 = 38.5, which becomes 38; a ratio below 1
            // still removes at least one step through truncation.
            float fon = fontSizePX - m_realHeight / pieceheightPX;
            fontSizePX = (int) fon;
        }

        if (fontSizePX < MINPERMITFONTSIZE)
            fontSizePX = MINPERMITFONTSIZE;
        return fontSizePX;
    }


    /**
     * 计算文字的大小
     * 
     * @param widthPX     指定宽度
     * @param heightPX    指定高度
     * @param fontSizePX  指定字号
     * @param cellspacePX 字间隙
     * @return 行数
     */
    private int calcTextSize(float widthPX, float heightPX, float fontSizePX, float cellspacePX) {
        // m_paint must already exist, because its size is set here. The results live only in
        // m_lineinfos, m_realWidth and m_realHeight, all reset at the start.
        m_lineinfos.clear(); // 每次测试前必须清除历史记录

        m_realHeight = 0;
        m_realWidth = 0;

        m_paint.setTextSize(fontSizePX);
        float wordHeightPX = this.getTextHeight(m_paint);// 整个文字的高度
        float wordWidthPX = this.getTextWidth(m_paint);

        // For example, with a text height of 40 this gives 0, 8, 20 or 40 px for modes 0 to 3.
        float rowSpacePX = calcRowSpace(wordHeightPX, m_lineSpaceMode, m_lineSpace); // 行间距

        float sectionSpacePX; // 分段间隔
        // A section space of 0 mm falls back to the row space.
        if (m_sectionSpace == 0) {
            sectionSpacePX = rowSpacePX; // 分段间隔为0，那么分段间隔与行距相同
        } else {
            sectionSpacePX = UnitConvert.mm2PrintPX(m_sectionSpace);
        }
        float sectionIndentPX = 0; // 段落缩进，有的话
        if (m_textMode == 0) {
            sectionIndentPX = 0;
        } else {
            if (m_sectionIndentWord != 0) {
                // A word-based indent counts widths of the reference character measured by
                // getTextWidth.
                sectionIndentPX = m_sectionIndentWord * wordWidthPX; // 段落缩进字数宽度
            } else {
                sectionIndentPX = UnitConvert.mm2PrintPX(m_sectionIndent); // 段落缩进距离
            }
        }

        boolean newsection = true; // 段，首行
        int charnum = 0; // 已经测试到的字符数

        java.util.List<LineInfo> lineinfo = m_lineinfos;
        int sectionline = 1; // 行索引
        int linex = 0; // 总行
        // Each pass starts where the previous line ended; getOneLineData always consumes at least
        // one item, so the loop advances.
        for (int z = 0; z < m_textarr.size(); z = charnum) {
            LineInfo lineitem = getOneLineData(z, widthPX, wordWidthPX, cellspacePX, this.horzAlignMode, sectionIndentPX,
                    newsection);

            // A line's top is the height accumulated so far.
            lineitem.posY = m_realHeight;
            charnum += lineitem.charnum;

            m_realHeight += wordHeightPX;

            // Spacing is added only when more items follow, so the height ends at the last line's
            // bottom with no trailing space.
            if (charnum < m_textarr.size()) { // 这行后面还有没有
                // A hard break adds section space and starts a new section, which gets the
                // first-line indent.
                if (lineitem.hardline) {
                    m_realHeight += sectionSpacePX;// 段落行距
                    newsection = true;
                    sectionline = 1;
                } else {
                    if (m_sectionLine > 0 && sectionline >= m_sectionLine) {
                        m_realHeight += sectionSpacePX;
                        sectionline = 1;
                    } else {
                        m_realHeight += rowSpacePX;
                        sectionline++;
                    }

                    newsection = false;
                }
            }

            if (lineitem.linewidth > m_realWidth)
                m_realWidth = lineitem.linewidth + 0;

            lineinfo.add(lineitem);
            linex++;

        }

        // This inserts newline items into m_textarr itself, so the drawing sees them too. Two
        // newlines go in unless the text already holds at least 3; then the layout is redone. The
        // second pass uses the mm section space directly and ignores m_sectionLine.
        if (newSectionFromLine > 0 && lineinfo.size() > newSectionFromLine)// 超过设置的行数，则换个段，重新计算下
        {
            // 在指定行之后插入换行符另起一段

            int datastarpos = 0;
            // The summed item counts of the first newSectionFromLine lines give the index where
            // the next line starts; for example, lines of 10 and 8 items with a setting of 2 give
            // 18.
            for (int lines = 0; lines < newSectionFromLine; lines++) {
                LineInfo item = lineinfo.get(lines);
                datastarpos += item.charnum;
            }

            // Counting stops at 3, because only whether there are fewer than 3 newlines matters.
            int linecount = 0;
            for (WordInfo item : m_textarr) {
                if (linecount >= 3)
                    break;
                if (item.type == WordType.NEWLINE)
                    linecount++;
            }

            m_textarr.add(datastarpos, new WordInfo('\n', WordType.NEWLINE));
            if (linecount < 3) {
                m_textarr.add(datastarpos, new WordInfo('\n', WordType.NEWLINE));
            }

            lineinfo.clear();
            m_realHeight = 0;

            charnum = 0; // 已经测试到的字符数
            linex = 0; // 总行

            // Layout is repeated from the top over the modified list.
            for (int z = 0; z < m_textarr.size(); z = charnum) {
                LineInfo lineitem = getOneLineData(z, widthPX, wordWidthPX, cellspacePX, horzAlignMode, sectionIndentPX,
                        newsection);
                lineitem.posY = m_realHeight;

                charnum += lineitem.charnum;

                m_realHeight += wordHeightPX;

                if (charnum < m_textarr.size()) { // 这行后面还有没有
                    if (lineitem.hardline) {
                        m_realHeight += UnitConvert.mm2PrintPX(m_sectionSpace);// 段落行距
                        newsection = true;
                    } else {
                        m_realHeight += rowSpacePX;
                        newsection = false;
                    }
                }

                if (lineitem.linewidth > m_realWidth)
                    m_realWidth = lineitem.linewidth + 0;

                lineinfo.add(lineitem);
                linex++;

            }

            // Two extra pixels of height are added after this second pass.
            m_realHeight += 2; // 额外加2个像素
        }

        if (!m_autoHeight) {
            // Top-and-bottom alignment moves line z down by z times the spare height divided by
            // the gaps. For example, 200 px of height, a 140 px layout and 4 lines give offsets of
            // 0, 20, 40 and 60; m_realHeight itself is unchanged.
            if (this.m_vertAlignMode == 3 && linex > 1 && heightPX > m_realHeight) {
                float pixel = (heightPX - m_realHeight) / (linex - 1); // 计算应该有多少间隔像素
                for (int z = 1; z < linex; z++) {
                    lineinfo.get(z).posY += z * pixel;
                }
            }
        }

        // The line count is what justifySize compares against its limit.
        return linex;
    }

    /**
     * 获取从指定字符位置的一行数据
     * 
     * @param charstart 起始字符位置
     * @param widthPX 记录宽
     * @param charwpitch 单字宽度
     * @param gap 间隙
     * @param alignType 组合方式 1居中，2右对齐，3左右对齐,对齐0左对齐
     * @param sectionIndentPX 换段缩进
     * @param newsection 换段
     * @return 这一行的信息
     */
    private LineInfo getOneLineData(int charstart, float widthPX, float charwpitch, float gap, int alignType,
            float sectionIndentPX, boolean newsection) {
        LineInfo info = new LineInfo();

        float italicWidth = 0;
        if (!m_vertical) {
            // Italic reserves a fifth of the reference character width at the line end; for
            // example, 50 gives 10. Vertical text gets no allowance here.
            italicWidth = (fontItalic == 0) ? 0 : 3 * charwpitch / 15.0f;
        }
        float xfull = 0;
        float xadd = 0; // 缩进
        // A positive indent shifts only a section's first line. A negative indent produces a
        // hanging layout, where the first line starts at 0 and later lines start at its magnitude.
        if (sectionIndentPX != 0) // 有缩进要求
        {
            if (sectionIndentPX > 0 && newsection) // 首行缩进
            {
                xadd = sectionIndentPX;
            } else {
                xadd = 0;
            }
            if (sectionIndentPX < 0 && newsection == false) // 不是新段落 重置放置位置
            {
                xadd = -sectionIndentPX;
            }
        }

        int amount = 0;
        float fontScale = 1.0f; // 缩放比例
        for (int z = charstart; z < m_textarr.size(); z++) {
            WordInfo info_x = m_textarr.get(z);
            // A newline item is consumed as part of this line and marks it as a hard break.
            if (info_x.type == WordType.NEWLINE) {
                amount++;
                info.hardline = true;
                break;
            }
            float wordwidth = m_paint.measureText(m_textarr.get(z).wstr);
            // Rotated vertical characters occupy one text height, matching drawCharacter.
            if (m_vertical && canVertival(m_textarr.get(z).wstr.charAt(0))) {
                wordwidth = getTextHeight(m_paint);
            }

            // The width check skips the first item, so each line holds at least one item even if
            // it is too wide. Mode 0 never wraps. For example, width 100 with items of 30 and a
            // gap of 5 fits 3 items (30, 65, 100) and breaks on the fourth, because 100 + 30 >
            // 100.
            if (amount > 0 && m_textMode != 0) {
                float realall = xfull + wordwidth + xadd + italicWidth;// 是否越界
                if (realall > widthPX) {
                    // 超过最大宽度时，不会超出
                    break;
                }
            }

            // The gap is counted before every item except the first.
            if (amount > 0) {
                wordwidth += gap; // 第一个字，不加宽
            }
            xfull += wordwidth; // 累加在加个字的宽度
            amount++;
        }
        xfull += italicWidth;
        float allwidth = xfull;
        float startx = xadd;

        // Alignment applies only when the line is narrower than the width and auto width is off.
        if (allwidth + startx < widthPX && m_autoWidth == false) {
            switch (alignType) {
                case 0: // 左对齐后面不添加距离
                    break;
                case 1: // 居中对齐，前面添加距离
                    startx += (widthPX - allwidth - startx) / 2;
                    break;
                case 2: // 右对齐，前面添加距离
                    startx += (widthPX - allwidth - startx);
                    break;
                case 3: // 两端对齐
                    // Extra space is shared among the gaps between visible items; the newline item
                    // counted in amount is excluded. For example, 4 characters plus a newline give
                    // amount 5 and 3 gaps.
                    gap += (widthPX - allwidth - startx) / (amount - 1 - (info.hardline ? 1 : 0)); // 第1个字不加前面间隔，需判是否为换行
                    break;
            }
        }

        info.posX = startx;
        info.charstart = charstart;
        info.charnum = amount;
        info.gapChar = gap;
        info.fontScale = fontScale;
        // linewidth is measured before any justify spreading.
        info.linewidth = startx + allwidth;

        return info;
    }

    /**
     * 获取单行的信息
     * 
     * @param charStart 从第几个字符
     * @param width     最大宽度
     * @param gap       文字间隔
     * @param alignType 组合方式 1居中，2右对齐，3左右对齐，4缩放，对齐0左对齐
     * @return 这个行的计算值
     */
    private LineInfo getSingleLineData(int charStart, int width, float gap, int alignType) {
        LineInfo info = new LineInfo();
        float allwidth = 0; // 所有宽度
        int amount = 0; // 字数
        // Sums every non-newline item with a trailing gap after each, including the last.
        for (int z = charStart; z < m_textarr.size(); z++) {
            WordInfo info_x = m_textarr.get(z);
            if (info_x.type == WordType.NEWLINE) {
                continue;
            }
            float wordwidth = m_paint.measureText(m_textarr.get(z).wstr);
            // In vertical mode every item counts as one text height, brackets included.
            if (m_vertical) {
                wordwidth = getTextHeight(m_paint);
            }

            allwidth += wordwidth + gap;
            amount++;
        }

        float startx = 0;
        float fontScale = 1.0f;
        // In scale mode, fontScale is width / allwidth whether the text is shorter or longer. For
        // example, 300 / 400 gives 0.75, which doDrawsText applies as a horizontal canvas scale.
        if (allwidth < width) // 实际宽度还是小于指定宽度
        {
            switch (alignType) {
                case 0: // 左对齐，前面不用添加
                    break;
                case 1: // 居中对齐，前面添加
                    startx += (width - allwidth) / 2;
                    break;
                case 2: // 右对齐，前面添加
                    startx += width - allwidth;
                    break;
                case 3: // 两端对齐
                    // A single item cannot be spread, so its gap is set to 0.
                    if (amount > 1) {
                        gap += (width - allwidth) / (amount - 1);
                    } else {
                        gap = 0;
                    }
                    break;
                case 4: // 缩放
                    fontScale = width / allwidth;
                    break;
            }
        } else {

            if (alignType == 4) {
                // 缩放
                fontScale = width / allwidth;
            }
        }
        // The count covers the whole list, newlines included, because the draw loop skips them
        // itself.
        info.charnum = m_textarr.size();
        info.posX = startx;
        info.posY = 0;
        info.linewidth = allwidth;
        info.fontScale = fontScale;
        info.gapChar = gap;
        return info;
    }

    /**
     * 计算行间距
     * 
     * @param wordHeightPX 字高
     * @param rowSpaceMode 行间隔模式 0无，1为0.2倍字高，2为0.5倍字高，3为1倍字高，4自定义MM
     * @param rowSpace 行间隔
     * @return 行间距像素
     */
    private float calcRowSpace(float wordHeightPX, int rowSpaceMode, float rowSpace) {
        float rowSpacePX;

        // Any unknown mode falls back to no spacing.
        switch (rowSpaceMode) {
            case 1:
                rowSpacePX = wordHeightPX * (float) 0.2;
                break;

            case 2:
                rowSpacePX = wordHeightPX * (float) 0.5;
                break;

            case 3:
                rowSpacePX = wordHeightPX;
                break;

            case 4: // 距离
                rowSpacePX = UnitConvert.mm2PrintPX(rowSpace);
                break;
            case 0: // 无
            default:
                rowSpacePX = 0;
                break;

        }

        return rowSpacePX;
    }

    /**
     * @param paint 画笔
     * @return 字体基线以上的高度，竖排有斜体时加高1/4
     */
    private float getTextHeight(Paint paint) {
        // fontMatrics.ascent 是 baseline之上至字符上缘的距离，是负值
        float ascend = -paint.getFontMetrics().ascent;
        // Vertical italic text adds a quarter of the ascent; for example, 40 becomes 50.
        if (m_vertical && fontItalic != 0)// 竖排有斜体时
            ascend += ascend / 4;

        return ascend;
    }

    /**
     * 按字符修正字高
     * 
     * @param paint
     * @param s
     * @return
     */
    private float getTextHeight(TextPaint paint, String s) {
        Paint.FontMetricsInt fontMetricsInt = paint.getFontMetricsInt();
        float ascend = -fontMetricsInt.ascent;
        int offDescent = 0;
        if (s.equals(" ")) {
            ascend = 3;
        } else if ("acemnorsuvwxz".contains(s)) {
            ascend = 10 + -fontMetricsInt.ascent;
        } else if ("j()[]{}".contains(s)) {
            ascend = fontMetricsInt.descent + -fontMetricsInt.ascent;
        } else if ("gpqy".contains(s)) {
            offDescent = fontMetricsInt.descent;
        }

        return ascend;
    }

    /**
     * 以汉字"国"的宽度作为单字宽度
     * 
     * @param paint
     * @return
     */
    private float getTextWidth(Paint paint) {
        // Serves as the reference width for word-count indents and the italic allowance.
        return paint.measureText("\u56fd");
    }

    /////////////////// 中文，英文，数字
    enum WordType {
        HZ, // 中文
        /**
         * Drawn as a whole string with drawText instead of drawCharacter.
         */
        ALPDIG, // 英文和数字
        SYMBOL, // 符号类型
        SPACE, // 空格组合
        NEWLINE, // \n换行符号
    };

    /**
     * Holds one layout item: a single character for HZ, SYMBOL, SPACE or NEWLINE, or a run of
     * characters for ALPDIG.
     */
    private static class WordInfo {
        WordType type = WordType.HZ;
        String wstr;

        WordInfo(char hz) {
            this.type = WordType.HZ;
            this.wstr = String.valueOf(hz);
        }

        WordInfo(String wstr) {
            this.type = WordType.ALPDIG;
            this.wstr = wstr;
        }

        WordInfo(char wstr, WordType type) {
            this.type = type;
            this.wstr = String.valueOf(wstr);
        }
    }

    /**
     * 将一个字符串字符数组，转换成英文字词数组
     * 
     * @param str
     * @return
     */
    private List<WordInfo> Split2WordArray(String str) {
        // Runs of characters accepted by ByteFormatter.isAlphanumeric become one ALPDIG item; a run is closed
        // by any other character or by the end of the text.
        java.util.List<WordInfo> sarry = new java.util.ArrayList<WordInfo>();

        char[] array = str.toCharArray();
        String lastWord = "";

        boolean addtoword = false;
        // For example, "ab 中c" becomes ALPDIG "ab", SPACE, the wide character as HZ, then ALPDIG
        // "c", assuming ByteFormatter classifies them that way.
        for (int z = 0; z < array.length; z++) {
            char s = array[z];
            if (ByteFormatter.isAlphanumeric(s)) {
                lastWord += String.valueOf(s);
                addtoword = true;
                continue;
            }

            if (addtoword) {
                WordInfo tmp = new WordInfo(lastWord);
                tmp.type = WordType.ALPDIG;
                sarry.add(tmp);
                lastWord = "";
            }

            addtoword = false;

            // Wide characters become HZ; other non-alphanumerics become SYMBOL, except newlines
            // and spaces.
            if (ByteFormatter.isWideChar(s)) {
                WordInfo tmp = new WordInfo(s);
                sarry.add(tmp);
            } else if (s == '\n') {
                sarry.add(new WordInfo('\n', WordType.NEWLINE));
            } else if (s == ' ') {
                sarry.add(new WordInfo(' ', WordType.SPACE));
            } else {
                sarry.add(new WordInfo(s, WordType.SYMBOL));
            }
        }

        // A run that reaches the end of the text is still emitted.
        if (addtoword) {
            WordInfo tmp = new WordInfo(lastWord);
            tmp.type = WordType.ALPDIG;
            sarry.add(tmp);
        }

        return sarry;
    }

    /**
     * 拆分成单字数组
     * @param str
     * @param mode 为0时抛弃\n
     * @return
     */
    private List<WordInfo> Split2ZiArray(String str, int mode) {
        java.util.List<WordInfo> sarry = new java.util.ArrayList<WordInfo>();
        char[] array = str.toCharArray();

        // Every non-newline character becomes its own SYMBOL item, so drawing always goes through
        // drawCharacter.
        for (int z = 0; z < array.length; z++) {
            char onew = array[z];

            if (onew == '\n') {
                if (mode != 0) {
                    sarry.add(new WordInfo('\n', WordType.NEWLINE));
                }
            } else {
                sarry.add(new WordInfo(onew, WordType.SYMBOL));
            }
        }

        return sarry;
    }

    /**
     * Parentheses and braces are excluded from rotation in vertical text and are drawn upright
     * with their measured width.
     */
    private boolean canVertival(char atmp) {
        if (atmp == '}' || atmp == '{' || atmp == ')' || atmp == '(') {
            return false;
        }
        return true;
    }

    /**
     * Holds one laid-out line. posX already includes indent and alignment, gapChar is the spacing
     * added between items, and fontScale differs from 1 only in single-line scale mode.
     */
    private static class LineInfo {
        float posX; // 坐标x
        float posY; // 坐标y
        float linewidth; // 字符所用宽度
        float fontScale; // 缩放比例
        int charstart; // 从第几个字符开始
        int charnum; // 本行多少字符
        float gapChar; // 字间 gap

        /**
         * Set when the line ended on a newline item, which is then included in charnum.
         */
        boolean hardline = false; // 是否硬换行
    }
}
