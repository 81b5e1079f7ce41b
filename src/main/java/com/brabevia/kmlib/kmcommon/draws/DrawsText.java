/*
 * Renders a text string into a transparent ARGB bitmap for label printing, then rotates or mirrors
 * it through doRotateAndMirror. buildBitmap cleans the string and splits it into WordInfo tokens
 * in m_textarr. doDrawsText then lays those tokens out and draws them, either as several lines
 * from calcTextSize (which justifySize calls with shrinking sizes) or as one line from
 * getSingleLineData. m_paint, m_textarr, m_lineinfos, m_realWidth and m_realHeight are shared
 * state: the paint must be set up before layout, layout must finish before drawing, and
 * doDrawsText overwrites m_realHeight after drawing.
 */
package com.brabevia.kmlib.kmcommon.draws;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Typeface;
import android.text.TextPaint;
import android.text.TextUtils;

import com.brabevia.kmlib.kmcommon.common.Font16;
import com.brabevia.kmlib.kmcommon.common.Font24;
import com.brabevia.kmlib.kmcommon.utils.UnitConvert;
import com.brabevia.kmlib.kmpresent.KMPrintFonts;
import com.brabevia.kmlib.kmprintsdk.entity.labelEntity.ElementFont;

import java.util.ArrayList;
import java.util.List;

import app.imaging.BitmapUtils;
import app.imaging.ByteFormatter;

//表示多行数据
public class DrawsText extends DrawsFont {
    //定义文字模式的分类
    public int textMode = 0;
    public boolean m_trim = true;    //是否去除末尾的回车和空格
    public boolean m_adjust = false; //是否是自动调整大小，若是自动调整大小的时，autowidth和autoheight的属性自动无效
    /**
     * Created anew in each doDrawsText call; the layout and measuring methods read it, so they may
     * only run after it exists.
     */
    private TextPaint m_paint;

    /**
     * Smallest pixel size that justifySize will try; it also returns this size when no larger size
     * fits.
     */
    private static final int MINPERMITFONTSIZE = 8;//单位像素
    private static final int MAXPERMITLINENUM = 1000;
    /**
     * Pixel size used for the work bitmap on an axis that is sized automatically, so layout on
     * that axis is limited only by this bound before cropping.
     */
    private static final int MAXPERMITSIZE = 6000;	//单位像素

    enum WordType {
        HZ,     //汉字
        ALPDIG, //字母数字
        SYMBOL, // 符号
        SPACE,  // 空格
        NEWLINE //回车
    }

    /**
     * One layout unit: a single character, or a run of letters and digits (ALPDIG) that is
     * measured and drawn as one string and so is never split across lines.
     */
    private static class WordInfo {
        WordType type;
        String wstr;
        WordInfo(char wch) {
            type = WordType.HZ;
            wstr = String.valueOf(wch);
        }
        WordInfo(String sstr) {
            type = WordType.ALPDIG;
            wstr = sstr;
        }
        WordInfo(char wch, WordType a_type) {
            type = a_type;
            wstr = String.valueOf(wch);
        }
    }

    /**
     * Rebuilt by each buildBitmap call; calcTextSize may insert NEWLINE tokens into it when
     * newSectionFromLine is set.
     */
    private List<WordInfo> m_textarr; //汉字的数据
    /**
     * Values of zero or below mean no limit; otherwise it caps both the lines justifySize accepts
     * and the lines drawn in multi-line mode.
     */
    public int m_maxLineNum; //最大的行数
    /**
     * Counted in Java chars; zero or below disables truncation.
     */
    public int m_maxContentSize; //最大的内容数；
    /**
     * Millimetres, used only when m_lineSpaceMode is 4; modes 0 to 3 derive the gap from the line
     * height in calcRowSpace.
     */
    public float m_lineSpace;
    public int m_lineSpaceMode;
    /**
     * Indent measured in widths of one CJK character; positive values indent each paragraph's
     * first line, negative values give a hanging indent.
     */
    public float m_sectionIndentWord;
    /**
     * Extra gap in millimetres added after a line that ends with a hard newline, in place of the
     * normal row space.
     */
    public float m_sectionSpace;
    public int newSectionFromLine; //0:表示不换新段， 1.表示从第一行起换新段
    public int vertAlignMode; //0: 顶部， 1：中间，2：底部，3：分散
    /**
     * Widest laid-out line and total layout height in pixels, both set by calcTextSize;
     * doDrawsText later replaces the height with the drawn height, which getRealHeight returns.
     */
    private float m_realWidth;
    private float m_realHeight;
    public boolean vertical;
    public boolean m_autoWidth;   //自动宽度，即能调整为实际的宽度,此时其他属性宽度属性失效
    public boolean m_autoHeight;  //自动高度，即能调整为实际的高度,此时其他属性高度属性失效

    /**
     * Width and height are in print pixels, since buildBitmap uses them directly as bitmap sizes;
     * a height of zero or below makes the height automatic.
     */
    public DrawsText(float width, float height, int angle, int turnover, float printDpi, String data) {
        super(width, height, angle, turnover, printDpi);
        m_data = data;
    }

    //根据字体对象来初始化
    public void setFontProperty(ElementFont a_font) {
        // Only copies values and picks the typeface; the paint is set up from these fields later,
        // in doDrawsText.
        familyName = a_font.familyName;
        fontBold = a_font.fontBold;
        fontItalic = a_font.fontItalic;
        fontUnderline = a_font.fontUnderline;
        fontHollow = a_font.fontHollow;
        //根据字体的大小占用来获取字体高度(单位mm)
        fontSize = findSize(a_font.useSize, a_font.fontSize, a_font.fontIndex);
        useDot = a_font.useDot;
        horzAlignMode = a_font.horzAlignMode;
        cellSpace = a_font.cellSpace;
        cellScale = a_font.cellScale;
        drawsFontType = findFont(familyName);
    }

    /**
     * An empty name falls back to the embedded "font_heiti"; if no embedded font is found, the
     * platform default typeface is used.
     */
    private Typeface findFont(String faceName) {
        String tmpname = (TextUtils.isEmpty(faceName)) ? "font_heiti" : faceName;
        Typeface tmp = KMPrintFonts.getEmbedFont(tmpname);
        return tmp == null ? Typeface.DEFAULT : tmp;
    }

    /**
     * Order matters: truncation runs before newline and space removal, so m_maxContentSize counts
     * the raw characters, including any carriage returns.
     */
    @Override
    public Bitmap buildBitmap() {
        if (TextUtils.isEmpty(m_data)) {
            m_data = "";
        }

        //待输出的文本文字数
        if (m_maxContentSize > 0 && m_data.length() > m_maxContentSize) {
            // Example: with m_maxContentSize 5, "ABCDEFG" becomes "ABCDE".
            m_data = m_data.substring(0, m_maxContentSize);
        }
        //去除所有的\r字符
        m_data = m_data.replaceAll("\r", "");
        //去除回车和空格(末部)
        if (m_trim) {
            // Removes trailing newlines and spaces one at a time until neither remains, so "AB \n
            // \n" becomes "AB".
            while (m_data.endsWith("\n") || m_data.endsWith(" ")) {
                //去除末部的一个字符
                m_data = m_data.substring(0, m_data.length() - 1);
            }
        }
        //定制文字模式
        if (textMode == 0) {
            //去除回车换行
            m_data = m_data.replaceAll("\n", "");
        }

        // Modes 0 and 1, and any vertical text, get one token per character; only horizontal mode
        // 2 groups letter-digit runs, so whole words are wrapped together.
        if (textMode == 0 || textMode == 1 || vertical) {
            m_textarr = Split2ZiArray(m_data, textMode);

        }else{
            m_textarr = Split2WordArray(m_data);
        }

        //根据字体的占用获取像素值
        int fontSize = UnitConvert.mm2PrintPX(this.fontSize);
        // Auto-fit needs a fixed box to fit into, so automatic sizing is switched off on both
        // axes.
        if (m_adjust) {
            //文字为自动调整大小时
            m_autoWidth = false;
            m_autoHeight = false;
        }
        int realWidth = (int)width;
        int realHeight = (int)height;
        int bmpWidth = (int)width;
        int bmpHeight = (int)height;
        // Draws on a wide canvas first; doDrawsText then crops it to the measured width.
        if (m_autoWidth) {
            //自动调整宽度时先按最大尺寸绘制,再裁剪为实际大小
            realWidth = (int) width;
            bmpWidth = MAXPERMITSIZE;
        }
        // A height of zero or below is treated like automatic height.
        if (m_autoHeight || height <= 0) {
            //自动调整高度
            realHeight = (int) height;
            bmpHeight = MAXPERMITSIZE; //成图的最大尺寸为固定的
        }

        // The result can be null when the bitmap size is not positive or allocation fails.
        originBmp =  doDrawsText(realWidth,realHeight,bmpWidth,bmpHeight,fontSize);

        //做旋转及镜像变换
        doRotateAndMirror();
        return originBmp;
    }

    public float getRealWidth() {
        return m_realWidth;
    }
    public float getRealHeight() {
        return m_realHeight;
    }

    /**
     * One entry per laid-out line. charstart and charnum index into m_textarr, and a line that
     * ends in a newline includes that NEWLINE token in charnum.
     */
    private static class LineInfo {
        int charstart; //在m_textarr中的开始位置
        int charnum;   //显示的文字数
        float posX;      //打印位置
        float posY;      //打印位置
        float fontScale; //字体缩放比例,用于水平对齐时文字过多时用(每行字体的缩放比例均不一样)
        float gapChar;   //字间隔(汉字/字母数字的最小宽度间隔)
        float linewidth; //本行行宽的实际长度(不包括缩放)
        boolean hardline = false; //本行是否由硬换行导致的 (true--由硬回车导致 false表示是软回车)
    }

    /**
     * Filled by calcTextSize and read by the multi-line drawing loop; it is cleared at the start
     * of each layout pass.
     */
    private final List<LineInfo> m_lineinfos = new ArrayList<>();

    /**
     * realWidth and realHeight are the requested box, and bmpWidth and bmpHeight the work canvas,
     * which is larger on any automatic axis. Returns the cropped bitmap, or the work bitmap when
     * cropping cannot allocate.
     */
    private Bitmap doDrawsText(int realWidth,int realHeight,int bmpWidth,int bmpHeight,int fontSize){
        if(bmpWidth <= 0 || bmpHeight <= 0){
            return null;
        }

        //mm转像素
        float print_char_spacer = UnitConvert.mm2PrintPX(cellSpace);

        // The new bitmap is fully transparent, which ReJust depends on when it tests neighbours
        // against 0.
        Bitmap bmpDraw = Bitmap.createBitmap(bmpWidth, bmpHeight, Bitmap.Config.ARGB_8888);
        if(bmpDraw == null){
            return  null;
        }
        Canvas g = new Canvas(bmpDraw);
        g.drawColor(Color.TRANSPARENT);

        //设置画笔格式
        m_paint = new TextPaint();
        m_paint.setColor(Color.BLACK);
        setFont(m_paint);

        //设置合适的文字大小
        if (m_adjust) {
            // justifySize leaves m_lineinfos set for the size it returns, so the drawing below
            // uses matching positions.
            fontSize =  justifySize(realWidth, realHeight, fontSize, print_char_spacer); //计算
        } else {
            //计算最终的文本大小及其排列位置
            calcTextSize(bmpWidth, bmpHeight, fontSize, print_char_spacer); //计算
        }
        // Set again because the layout passes changed the paint size while measuring.
        m_paint.setTextSize(fontSize);
        //小字号时关闭抗锯齿
        if(fontSize < 64){
            m_paint.setAntiAlias(false);
            m_paint.setSubpixelText(true);
        }

        //空心字
        if(fontHollow){
            m_paint.setStyle(Paint.Style.STROKE);
        }

        //根据文字大小计算基础高度
        float baseHeight = getTextHeight(m_paint);
        // Distance from a line's top to its baseline; adding it to posY turns a top coordinate
        // into a drawText baseline.
        float offHeight = -m_paint.getFontMetrics().ascent;//高度偏移

        float yPos = 0;

        // When the canvas is wider than the box, the width shrinks to the measured width, capped
        // at the canvas. Example: box 200, canvas 6000, measured 250.4 gives 251; measured 150
        // keeps 200.
        int retWidth;
        if(bmpWidth > realWidth){
            if(m_realWidth > realWidth){
                retWidth = (int)Math.ceil(Math.min(bmpWidth,m_realWidth));
            }else{
                retWidth = realWidth;
            }
        }else{
            retWidth = bmpWidth;
        }

        int retHeight;
        if(bmpHeight > realWidth){
            if(m_realHeight > realHeight){
                retHeight = (int)Math.ceil(Math.min(bmpHeight,m_realHeight));
            }else{
                retHeight = realHeight;
            }
        }else{
            retHeight = bmpHeight;
        }

        //将文字一行行画到bmp上
        if(textMode == 1 || textMode == 2){
            // Counts the lines drawn so m_maxLineNum can stop the drawing early, even though
            // layout may have produced more lines.
            int khu = 0;
            //多行模式
            for(int kh=0;kh<m_lineinfos.size();kh++){
               LineInfo line = m_lineinfos.get(kh);
                int start = line.charstart;
                int num = line.charnum;
                float xPos = line.posX;
                yPos = line.posY;

                // Letter-digit runs go straight to drawText; single characters go through
                // drawCharacter, which handles vertical rotation and dot fonts.
                for(int iw=0;iw<num;iw++){
                    WordInfo wd = m_textarr.get(start + iw);
                    switch (wd.type){
                        case ALPDIG: //字母或数字(不进行字体点阵字体转换)
                            g.drawText(wd.wstr,xPos,yPos+offHeight,m_paint);
                            float hztt = m_paint.measureText(wd.wstr) + line.gapChar;
                            xPos += hztt;
                            break;
                        case HZ: //汉字
                        case SYMBOL: //符号
                        case SPACE: //空格
                            char chHz = wd.wstr.charAt(0);
                            float charW = drawCharacter(g,chHz,xPos,yPos,offHeight,baseHeight) + line.gapChar;
                            xPos += charW;
                            break;
                    }
                }
                //换行
                khu++;
                yPos += baseHeight;
                // After the loop, yPos is one baseHeight below the top of the last drawn line; the
                // height logic below relies on this.
                if(m_maxLineNum > 0){
                    if(khu >= m_maxLineNum){
                        break;
                    }
                }
            }
        }else {
           //单行处理
            LineInfo line = getSingleLineData(0,retWidth,print_char_spacer,horzAlignMode);
            // The scale is horizontal only, so a too-long line is squeezed in width while keeping
            // its height; xPos and the measured widths are in the scaled units.
            float xPos = line.posX;
            if(line.fontScale != 1.0f){
                g.save();
                g.scale(line.fontScale,1);
            }
           for(int iw=0;iw<line.charnum;iw++){
               WordInfo wd = m_textarr.get(iw);
               // In textMode 0 the string no longer holds newlines, but tokens from other modes
               // may still contain them, and they are skipped here.
               if(wd.type  == WordType.NEWLINE){
                   continue;
               }
               switch (wd.type){
                   case ALPDIG: //字母或数字(不进行字体点阵字体转换)
                       g.drawText(wd.wstr,xPos, 0 + offHeight,m_paint);
                       float hztt = m_paint.measureText(wd.wstr) + line.gapChar;
                       xPos += hztt;
                       break;
                   case HZ: //汉字
                   case SYMBOL: //符号
                   case SPACE: //空格
                       char chHz = wd.wstr.charAt(0);
                       float charW = drawCharacter(g,chHz,xPos,0,offHeight,baseHeight) + line.gapChar;
                       xPos += charW;
                       break;
               }
           }
           if(line.fontScale != 1.0f){
               g.restore();
           }
           // One line was drawn, so the content height is a single line height.
           yPos = baseHeight;
        }

        Paint linePaint = new Paint();
        linePaint.setColor(Color.BLACK);

        //处理高度
        float actHeight;
        // Adds 5 pixels of margin below the content, but never more than retHeight.
        if(yPos < retHeight){
            actHeight = yPos + 5;
        }else{
            actHeight = retHeight;
        }
        float retY;
        // With automatic height the layout height from calcTextSize is used and vertical alignment
        // is skipped.
        if(m_autoHeight){  //高度自动调整
            retHeight = (int)Math.ceil(m_realHeight);
            retY  = 0;
        }else{
            // A box taller than the content keeps its full height so that alignment has room;
            // otherwise the height shrinks to the content.
            if(realHeight > actHeight){
                retHeight = realHeight;
            }else {
                if(retHeight > actHeight){
                    retHeight = (int)actHeight;
                }
            }

            //高度调整
            switch (vertAlignMode){
                // Example: retHeight 100 and actHeight 60 give a retY of 0 here, 20 when centred
                // and 40 for the bottom; mode 3 and unknown modes also take the bottom formula.
                case 0:  //顶部对齐
                    retY = 0;
                    break;
                case 1: //中间对其
                    retY = (retHeight - actHeight)/2.0f;
                    break;
                case 2: //低部对其
                default:
                    retY = retHeight - actHeight;
                    break;
            }
        }

        // Replaces the layout height with the drawn extent plus the alignment offset, plus one
        // pixel.
        m_realHeight = (int)(actHeight + retY + 1);
        //高度预留1

        if(m_autoWidth){
            retWidth = (int)Math.ceil(m_realWidth);
        }

        // Keeps both sizes at least 1, as createBitmap rejects zero.
        if (retWidth <= 1) retWidth = 1;
        if (retHeight <= 1) retHeight = 1;

        //如果高度不一致,则进行裁剪
        Bitmap retBmp = bmpDraw;
        //只有当两者不相等时才进行切图操作这里的处理
        if(bmpWidth != retWidth || bmpHeight != retHeight || retY != 0){
            // Copying the canvas at (0, retY) both crops it and applies the vertical alignment
            // offset in one step.
            retBmp = Bitmap.createBitmap(retWidth,retHeight, Bitmap.Config.ARGB_8888);
            if(retBmp == null){
                retBmp = bmpDraw;
            }else{
                Canvas g1 = new Canvas(retBmp);
                // The work bitmap is recycled only after a successful copy; if allocation returned
                // null, that same bitmap is returned instead.
                g1.drawBitmap(bmpDraw,0,retY,m_paint);
                bmpDraw.recycle();
            }
        }

        // Compares the final pixel size, so auto-fitted small text is included.
        if (fontSize < 20){
            ReJust(retBmp);
        }

        return retBmp;
    }

    /**
     * 小字号(< 20)时,将上下均为透明、长度超过3像素的黑色横线向下加粗一行
     */
    private void ReJust(Bitmap retBmp){
        // Runs once over a full copy of the pixels and writes them back with a single setPixels
        // call. A run is counted only while its pixels are pure opaque black with transparent
        // pixels above and below.
        int w = retBmp.getWidth();
        int h = retBmp.getHeight();
        int[] pixels = new int[w*h];
        retBmp.getPixels(pixels,0,w,0,0,w,h);

        int i,j,count=0,index=0;
        for (i=0;i<h;i++){
            count=0;
            index=0;
            for (j=0;j<w;j++){
                if (i==0){
                    // Color.BLACK is opaque black (0xFF000000) and 0 is fully transparent, so only
                    // exact pure-black pixels with a transparent pixel above or below count as
                    // part of a thin horizontal line.
                    if (pixels[i*w+j]==Color.BLACK&&pixels[(i+1)*w+j]==0){
                        count++;
                        if (count==1){
                            index=j;
                        }
                    }
                    continue;
                }else if (i==h-1){
                    if (pixels[i*w+j]==Color.BLACK&&pixels[(i-1)*w+j]==0){
                        count++;
                        if (count==1){
                            index=j;
                        }
                    }
                    continue;
                }else{
                    // count and index track the current run. index is the column of the run's
                    // first pixel, and any pixel that does not qualify ends the run.
                    if (pixels[i*w+j]==Color.BLACK&&pixels[(i-1)*w+j]==0&&pixels[(i+1)*w+j]==0){
                        count++;
                        if (count==1){
                            index=j;
                        }
                        continue;
                    }
                }
                // Example: 5 qualifying pixels followed by one that does not give count 5, so the
                // 5 pixels directly below are painted black; a run of 3 is left as it is.
                if (count>3){
                    int k;
                    if (i==0){
                        for (k=0;k<count;k++){
                            pixels[(i+1)*w+index+k]=Color.BLACK;
                        }
                    }else if (i==h-1){
                        for (k=0;k<count;k++){
                            pixels[(i-1)*w+index+k]=Color.BLACK;
                        }
                    }else{
                        for (k=0;k<count;k++){
                            pixels[(i+1)*w+index+k]=Color.BLACK;
                        }
                    }
                }
                count=0;
            }
        }

        retBmp.setPixels(pixels,0,w,0,0,w,h);
    }

    //绘制单个字符
    private float drawCharacter(Canvas g,char ch,float dxPos,float dyPos,float offHeight, float baseHeight) {
        // Returns the horizontal advance of the drawn character, without the gap. Callers add
        // line.gapChar to it.
        float retW = 0;
        String strText = String.valueOf(ch);
        //竖直字符特殊处理
        if (vertical && canVertival(ch)) {
            //根据是否用字库判断是否进行字符截取
            Bitmap midBmp;
            // TrueType drawing is used when dot fonts are off or the ascent is above 26 pixels.
            // Otherwise Font16 is used for an ascent up to 20, and Font24 for anything larger.
            if (useDot == 0 || offHeight > 26) {
                int drawSize = (int)m_paint.measureText(strText);
                if (m_paint.getTextSkewX() != 0) {
                    drawSize += baseHeight / 4;
                }
                 //包含了偏移，用于不用字库且字体角度倾斜时生成图片
                 midBmp = Bitmap.createBitmap((drawSize < 10) ? 10 :  drawSize,
                        ((int)baseHeight < 10) ? 10 : (int)baseHeight, Bitmap.Config.ARGB_8888);
                Canvas midg = new Canvas(midBmp);
                midg.drawText(strText,0,offHeight,m_paint);
            }else if(offHeight <= 20 ){
                Font16 h16 = new Font16();
                midBmp = h16.drawStringLine(strText);
            }else{
                Font24 h24 = new Font24();
                midBmp = h24.drawStringLine(strText,24);
            }
            // Rotated 270 degrees, so the glyph lies sideways for vertical text. It is then
            // centred in the line height, and the advance becomes baseHeight.
            midBmp = BitmapUtils.rotate(midBmp,270);
            //绘制中间图片
            g.drawBitmap(midBmp,dxPos,dyPos + (baseHeight - midBmp.getHeight())/2.0f,m_paint);
            if(!midBmp.isRecycled()){
                midBmp.recycle();
            }
            // A vertical character takes one line height of advance; this matches getOneLineData,
            // which measures such characters with getTextHeight.
            retW = baseHeight;
            return retW;
        }

        //开始用于点阵字体的逻辑,不用点阵字体的逻辑
        dyPos += offHeight;
        // Non-vertical path: dyPos now holds the baseline for drawText, and the dot-font bitmaps
        // subtract offHeight again to draw from the line's top.
        if (useDot == 0 || offHeight > 26) {
            //绘制单个文字
            g.drawText(strText,dxPos,dyPos,m_paint);

            retW = m_paint.measureText(strText);

        } else if (offHeight <= 20) {
            Font16 h16 = new Font16();
            Bitmap midBmp = h16.drawStringLine(strText);
            g.drawBitmap(midBmp,dxPos,dyPos - offHeight,m_paint);
            // Dot fonts use fixed advances: half width for chars below 128, full width for the
            // rest (8 or 16 with Font16, 12 or 24 with Font24).
            retW = (ch < 128) ? 8 :16;

            if(!midBmp.isRecycled()){
                midBmp.recycle();
            }

        } else {
            Font24 h24 = new Font24();
            Bitmap midBmp = h24.drawStringLine(strText,24);
            g.drawBitmap(midBmp,dxPos,dyPos - offHeight,m_paint);
            retW = (ch < 128) ? 12 :24;
            if(!midBmp.isRecycled()){
                midBmp.recycle();
            }
        }

        return retW;
    }


    /**
     * Tries every pixel size from the given size down to 8. It returns the first size whose layout
     * uses at most the allowed lines and is shorter than actHeight, or 8 if none fits.
     */
    private int justifySize(float actWidth, float actHeight, int givenSize, float m_print_char_spacer) { //计算

        int iFind, iFinal, iMax;
        float curHeight;
        iFind = 0;
        curHeight = 0;

        iFinal = MINPERMITFONTSIZE;
        iMax = MAXPERMITLINENUM;
        if (m_maxLineNum > 0) {
            iMax = m_maxLineNum;
        }
        // A copy is needed because calcTextSize may insert newline tokens into m_textarr; each try
        // restarts from the unchanged tokens.
        List<WordInfo> origTextArr = new ArrayList<>(m_textarr);
        //从给定字号开始逐级减小(单位px)
        for (int ifont = Math.max(givenSize, MINPERMITFONTSIZE); ifont >= MINPERMITFONTSIZE; ifont--) {
            // Example: a given size of 40 that only fits at 31 runs ten layouts, at 40, 39 and so
            // on down to 31.
            m_textarr = new ArrayList<>(origTextArr);
            iFind = calcTextSize(actWidth, actHeight, ifont,m_print_char_spacer);//计算
            // m_realHeight here is the layout height from this pass, including the 2-pixel margin
            // and any spacing.
            if (iFind <= iMax) {
                curHeight = m_realHeight;
                if (curHeight < actHeight) {
                    //符合规则的
                    iFinal = ifont;
                    break;
                }
            }
        }
        //如果没有找到那么执行最小号
        if (iFinal <  MINPERMITFONTSIZE) {
                iFinal = MINPERMITFONTSIZE;

        }
        return iFinal;
    }

    /**
     * 计算文本大小及其排列位置
     * @return 行数
     */
    private int calcTextSize(float actWidth, float actHeight, float curFontSize, float m_print_char_spacer) {
        // Returns the line count and fills m_lineinfos, m_realWidth and m_realHeight. Lines wrap
        // against actWidth, which is the 6000-pixel canvas when width is automatic.
        int charstart;
        int iline = 0;
        boolean nextPShard = false;
        int rowSpace;

        m_lineinfos.clear();
        m_realHeight = 0;
        m_realWidth = 0;

        m_paint.setTextSize(curFontSize);
        float baseH = getTextHeight(m_paint);

        float baseW = getTextWidth(m_paint);

        //计算实际的行间距
        rowSpace = calcRowSpace(baseH,m_lineSpaceMode,m_lineSpace);

        // Example: an indent of 2 words with a base width of 30 pixels gives 60 pixels.
        float itemIdent = m_sectionIndentWord * baseW;  //段首缩进
        charstart = 0; //在整个串的开始位移
        LineInfo oneLineInfo ;
        // Each getOneLineData call takes at least one token, so charstart always advances and the
        // loop ends. nextPShard starts false, so the first line counts as a continuation line for
        // indenting.
        while (charstart < m_textarr.size()) {
            oneLineInfo = getOneLineData(charstart,actWidth,baseW,m_print_char_spacer,horzAlignMode,itemIdent,nextPShard);
            oneLineInfo.posY = m_realHeight;

            charstart += oneLineInfo.charnum;
            m_realHeight += baseH;
            // Example: baseH 30 and lineSpaceMode 1 give a row space of 6, so three soft-wrapped
            // lines take 30+6+30+6+30 pixels, plus the 2-pixel margin, which makes 104.
            if (charstart < m_textarr.size()) { //最后一行之后不加行距
                //判断之前的是否段末,来计算之后的行距
                if (!oneLineInfo.hardline) { //不是硬回车的
                    m_realHeight += rowSpace;
                    nextPShard = false;
                } else {
                    //硬回车,加段间距
                    m_realHeight += UnitConvert.mm2PrintPX(m_sectionSpace);
                    //段末(需要根据段末的段首缩进规则调节下一行)
                    nextPShard = true;
                }
            }
            //设置行宽
            if (oneLineInfo.linewidth > m_realWidth) {
                m_realWidth = oneLineInfo.linewidth;
            }
            m_lineinfos.add(oneLineInfo);
            iline++;
        }

        // The 2-pixel margin is counted in m_realHeight, which justifySize compares with the box
        // height.
        m_realHeight += 2; //高度上留出2个像素

        //处理新段落的情况
        if (newSectionFromLine > 0 && m_lineinfos.size() > newSectionFromLine) {
            //进行取得相应的位置
            int showpos = 0;
            // showpos is the token index just after the first newSectionFromLine lines, so the
            // break is inserted at that line boundary.
            for (int k = 0; k < newSectionFromLine; k++) {
                showpos += m_lineinfos.get(k).charnum;
            }
            // Counts NEWLINE tokens, stopping at three; when fewer than three exist, a second
            // newline is inserted, giving an empty line between the sections.
            int ickCnt = 0;
            for (WordInfo a_item : m_textarr) {
                if (ickCnt >=3) break;
                if (a_item.type == WordType.NEWLINE) {
                    ickCnt++;
                }
            }
            //在指定位置插入换行符
            m_textarr.add(showpos,new WordInfo((char) 10,WordType.NEWLINE) );
            // Both inserts use the same index, so the new newlines end up next to each other
            // before the token that was at showpos.
            if (ickCnt < 3) {
                m_textarr.add(showpos, new WordInfo((char) 10,WordType.NEWLINE));
            }
            //重新排列
            m_lineinfos.clear();
            m_realHeight = 0;
            charstart = 0;
            iline = 0;
            // The second pass repeats the first one over the changed tokens. m_realWidth is not
            // reset, so it keeps its maximum from the first pass.
            while (charstart < m_textarr.size()) {
                LineInfo oneLine = getOneLineData(charstart,actWidth,baseW,m_print_char_spacer,horzAlignMode,itemIdent,nextPShard);
                oneLine.posY = m_realHeight;

                charstart += oneLine.charnum;
                m_realHeight += baseH;
                if (charstart < m_textarr.size()) {
                    //判断之前的是否段末,来计算之后的行距
                    if (!oneLine.hardline) {
                        m_realHeight += rowSpace;
                        nextPShard = false;
                    } else {
                        m_realHeight += UnitConvert.mm2PrintPX(m_sectionSpace);
                        nextPShard = true;
                    }
                }
                if (oneLine.linewidth > m_realWidth) {
                    m_realWidth = oneLine.linewidth;
                }
                m_lineinfos.add(oneLine);
                iline++;
            }
            m_realHeight += 2;
        }
        //处理分散对齐
        if (vertAlignMode == 3 && !m_autoHeight && iline > 0 && actHeight > m_realHeight) {
            //计算高度调整
             float kgap = (actHeight - m_realHeight)/iline;

             // Each line's posY grows by the same kgap. Example: a box of 200, a layout height of
             // 104 and 3 lines give a kgap of 32.
             for (int kh = 0; kh<iline;kh++){
                m_lineinfos.get(kh).posY += kgap;
             }
        }
        // The count includes lines that m_maxLineNum will later stop from being drawn.
        return iline;
    }




    /**
     * @param charstart      从哪个字符开始计算
     * @param actualWidth    可用的行宽
     * @param baseW          基本宽度(即汉字的宽度)
     * @param m_print_char_spacer 字符之间额外增加的间隔
     * @param horzAlignMode  水平对齐方式
     * @param itemIdent      段首第一行缩进, 负数表示是悬挂缩进,单位像素
     * @param nextPShard     前一行是否为段末
     */
    private LineInfo getOneLineData(int charstart,float actualWidth,float baseW,float m_print_char_spacer,
                                    int horzAlignMode,float itemIdent,boolean nextPShard) {

        //取得本行的字符并进行水平对齐的处理
        LineInfo retInfo = new LineInfo();
        // sumW leaves out startX until the alignment step; linewidth adds the two together.
        float sumW = 0;   //文字占的总长度
        float startX = 0; //起始点
        float t_print_char_spacer;

        //斜体的额外宽度
        float xieW = 0;
        // Example: a base width of 30 reserves 6 pixels for the italic slant.
        if (!vertical && fontItalic != 0) {
            xieW = baseW * 3 / 15;
        }

        //段首缩进
        if (itemIdent != 0) {
            // A positive indent applies only after a hard newline; a negative one shifts every
            // other line right by its size.
            if (itemIdent > 0) { //首行缩进
                if (nextPShard) { //段首行
                    startX = itemIdent;
                }
            }
            if (itemIdent < 0) { //悬挂缩进
                if (!nextPShard) { //非段首行要偏移
                    startX = -itemIdent;
                }
            }
        }

        int wordCnt = 0, newlineCnt = 0; //newlineCnt: 本行是否计入了结尾的换行符

        // A NEWLINE token is taken into the line and ends it, even if the line is empty, and marks
        // the line as hard for the spacing in calcTextSize.
        for (int k = charstart; k< m_textarr.size(); k++) {
            if (m_textarr.get(k).type == WordType.NEWLINE) { //是换行符需要退出
                wordCnt++;
                retInfo.hardline = true;
                newlineCnt = 1;
                break;
            }
            //获取该字符的宽度(获取文字宽度)
            float iattr_width = m_paint.measureText(m_textarr.get(k).wstr);
            if(vertical && canVertival(m_textarr.get(k).wstr.charAt(0))){
                //需要翻转的字符
                iattr_width = getTextHeight(m_paint);
            }

            float allWidth = sumW + iattr_width + startX + xieW;
            // The width check only runs from the second token onward, so a single overlong token
            // still gets its own line. In textMode 0 lines never wrap on width.
            if (wordCnt > 0 && textMode != 0 && allWidth > actualWidth) {
                //加上该字符即超出行宽,本行结束
                break;
            }

            // The extra character gap goes only between tokens, not before the first one.
            if (wordCnt > 0) {
                //不是首字符
                t_print_char_spacer = m_print_char_spacer;
            } else {
                t_print_char_spacer = 0;
            }
            //总长度累加
            sumW += iattr_width + t_print_char_spacer;
            //规定已经取过的数目
            wordCnt++;
        }

        // The italic allowance is counted once per line, not per character.
        sumW += xieW;

        // Alignment applies only when the line is shorter than the box and the width is fixed;
        // with automatic width every line starts at startX.
        if (sumW + startX < actualWidth && !m_autoWidth) {
            //水平对齐方式调整
            switch (horzAlignMode) {
                case 0:
                    break;
                case 1: //居中对齐
                    startX += (actualWidth - sumW - startX) / 2;
                    break;
                case 2: //右对齐
                    startX += (actualWidth - sumW - startX);
                    break;
                case 3: //分散对齐
                        // Justified lines widen the gap between tokens so they fill the box, and
                        // the trailing newline token is left out of the count. Example: 120 pixels
                        // left over across 5 tokens gives 120/(5-1-0), which is 30 more per gap.
                        m_print_char_spacer += (actualWidth - sumW - startX) / (wordCnt-1 - newlineCnt);
                    break;
            }
        }

        //组织第几个开始取字符串的位置
        retInfo.posX = startX;
        retInfo.charstart = charstart;
        retInfo.charnum = wordCnt;
        retInfo.gapChar = m_print_char_spacer;
        retInfo.fontScale = 1;
        // Includes the indent and any alignment offset, so m_realWidth reflects where the line's
        // content ends.
        retInfo.linewidth = sumW + startX;
        return retInfo;
    }

    //只针对一行的处理,用于条码字符或序列号字符的处理间距及缩放
    private LineInfo getSingleLineData(int charstart,int actWidth,float m_print_char_spacer,int horzAlignMode){
        // Measures every non-newline token from charstart onward as one line, adding the gap after
        // each of them, including the last.
        LineInfo retInfo = new LineInfo();
        int wordCnt = 0;
        float sumW = 0; //总长度
        float xPos = 0;
        for(int k = charstart;k< m_textarr.size();k++){
            // With vertical text every token counts one line height, unlike getOneLineData, which
            // applies this only to characters canVertival accepts.
            if (m_textarr.get(k).type != WordType.NEWLINE) {
                //获取宽度(获取文字宽度)
                float iattr_width = m_paint.measureText(m_textarr.get(k).wstr);
                if (vertical) {
                    //需要翻转的字符
                    iattr_width = getTextHeight(m_paint);
                }
                //规定已经取过的字符宽度
                wordCnt++;
                //计算总长度
                sumW += iattr_width + m_print_char_spacer;
            }

        }
        float fontscale;  //最终的伸缩
        // Text that is too long is always squeezed to fit. Example: 400 pixels of text in a box of
        // 300 gives a scale of 0.75.
        if (sumW < actWidth) {
            //短的
            fontscale = 1;
            switch (horzAlignMode) {
                case 0:
                    xPos = 0;
                    break;
                case 1:
                    xPos = (actWidth - sumW) / 2;
                    break;
                case 2:
                    xPos = actWidth - sumW;
                    break;
                case 3: //分散对齐
                    if (wordCnt > 1) {
                        m_print_char_spacer += (actWidth - sumW) / (wordCnt - 1);
                    } else {
                        m_print_char_spacer = 0;
                    }
                    xPos = 0;
                    break;
                // Mode 4 stretches short text to fill the box. Example: 150 pixels in 300 gives a
                // scale of 2.
                case 4: {
                    fontscale = actWidth / sumW; //设置缩放系数
                }
                xPos = 0;
                break;
            }
        } else {
            // Alignment is dropped here because the scaled text fills the whole width.
            fontscale = actWidth / sumW; //设置缩放系数
            xPos = 0;
        }

        // charnum counts all tokens, including newline tokens, which the drawing loop skips.
        retInfo.charnum = m_textarr.size();
        retInfo.posX = xPos;
        retInfo.posY = 0;
        retInfo.linewidth = sumW;
        retInfo.fontScale = fontscale;
        retInfo.gapChar = m_print_char_spacer;
        return retInfo;
    }

    /**
     * Example: a base height of 30 gives gaps of 0, 6, 15 and 30 for modes 0 to 3. Mode 4 converts
     * m_lineSpace from millimetres, and any other mode gives 0.
     */
    private int calcRowSpace(float baseHeight, int spaceMode,float m_lineSpace) {
        int iSpace = 0;
        //计算实际的行间距
        switch (spaceMode) {
            case 0:
                iSpace = 0;
                break;
            case 1:
                iSpace = (int) (baseHeight * 0.2F);
                break;
            case 2:
                iSpace = (int) (baseHeight * 0.5F);
                break;
            case 3:
                iSpace = (int) (baseHeight * 1.0F);
                break;
            case 4:
                iSpace = UnitConvert.mm2PrintPX(m_lineSpace); //当前实际的行间距(单位mm-->PX)
                break;
        }
        return iSpace;
    }


    /**
     * Line height here is the ascent only, without the descent. Example: an ascent of -40 gives
     * 40, or 50 for vertical italic text.
     */
    private float getTextHeight(Paint paintObj) {
        //获取文字高度
        float textheight = 0;
        textheight = 0 - paintObj.getFontMetrics().ascent;
        if (vertical && fontItalic != 0) {
            textheight += textheight / 4;
        }

        return textheight;
    }
    /**
     * Height of one string: 3 for a space, the ascent plus 10 for the listed short letters, and
     * the ascent plus the descent for "j" and brackets.
     */
    private float getTextHeight(TextPaint paintObj, String strItem){
        //获取文字高度
        Paint.FontMetricsInt fm = paintObj.getFontMetricsInt();
        //去掉基准线的高度
        int textHeight = -fm.ascent;
        int offHeight = fm.ascent;
        //微调整
        if(strItem.equals(" ")) { //空格
            textHeight = 3;
        }else if("acemnorsuvwxz".contains(strItem)){
            textHeight = 10 + (-fm.ascent);
        }else if("j()[]{}".contains(strItem)){
            textHeight += fm.descent; //加上基准线以下的部分
        }else if("gpqy".contains(strItem)){
            //不调整
        }
        return textHeight;
    }
    /*
     *以一个汉字的宽度作为基本字宽
     */
    private float getTextWidth(Paint paintObj) {
        // The width of one CJK character is the base width used for indents and the italic
        // allowance.
        float width = paintObj.measureText("国");
        return width;
    }

    // 碎片化的字符串分离出来
    private List<WordInfo> Split2WordArray(String pStr) {
        //将字符串拆分出来,汉字和非汉字分别处理
        List<WordInfo> al = new ArrayList<>();

        // Example: two chars that pass isAlphanumeric followed by a newline give one ALPDIG token
        // and then one NEWLINE token.
        char[] words = pStr.toCharArray();
        String strAtom = "";
        boolean concat = false;
        for(int k = 0 ; k < words.length ; k++){
            char wd = words[k];
            if(ByteFormatter.isAlphanumeric(wd)){
                //字母
                strAtom = strAtom + String.valueOf(wd);
                concat = true;
                continue;
            }else{
                //将之前的串压入
                if(concat){
                    // Flushes the pending letter-digit run before the current char is stored as
                    // its own token, so the original order is kept.
                    WordInfo wordone = new WordInfo(strAtom);
                    wordone.type = WordType.ALPDIG;
                    al.add(wordone);
                    strAtom = "";
                }
            }
            //用于判断是不是汉语
            if(ByteFormatter.isWideChar(wd)){
                al.add(new WordInfo(wd));
            }else{ //非汉字的判断
                // Newlines and spaces get their own types, and any other narrow char becomes
                // SYMBOL.
                if(words[k] == '\n'){
                    al.add(new WordInfo((char)10, WordType.NEWLINE)); //换行
                }else if(words[k] == ' '){
                    al.add(new WordInfo(' ',WordType.SPACE )); //空格
                }else{
                    al.add(new WordInfo(wd, WordType.SYMBOL)); //符号
                }
            }
            concat = false;
        }
        //尾部
        if(concat){
            WordInfo wordone2 = new WordInfo(strAtom);
            wordone2.type = WordType.ALPDIG;
            al.add(wordone2);
        }
        return al;
    }

    //分解为只存在汉字和符号的文字串,符号当作汉字处理，除了回车符单独处理外
    private List<WordInfo> Split2ZiArray(String pStr,int mode){
        // Every char becomes a SYMBOL token, so each is drawn through drawCharacter; newlines
        // become NEWLINE tokens only when mode is not 0.
        List<WordInfo> al = new ArrayList<>();

        char[] words = pStr.toCharArray();

        for(int k = 0 ; k < words.length ; k++) {
            if (words[k] == '\n') { //回车不是字符
                //只保留一行时不执行
                if(mode != 0) {
                    al.add(new WordInfo((char) 10, WordType.NEWLINE)); //换行
                }
                continue;
            }
            al.add(new WordInfo(words[k], WordType.SYMBOL));
        }
        return al;
    }

    /**
     * Only round and curly brackets are excluded, so in vertical text they are drawn upright and
     * measured by their width.
     */
    private boolean canVertival(char ch){
        //查表
        if("(){}".contains(String.valueOf(ch))){
            return false;
        }
        return true;
    }
}
