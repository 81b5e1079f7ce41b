/*
 * Lays text along ellipses inscribed in the target box and draws it into a bitmap. generate trims
 * the text and tokenizes it, and renderBitmap creates the shared paint, fixes a font size
 * (shrinking it through fitFontSize or taking one measureLayout pass), then draws with
 * drawTextOnPath. In layout modes 1 and 2 each line gets its own ellipse, inset by the lines and
 * gaps before it; otherwise one ellipse carries whatever fits. measureRun decides how many tokens
 * fit a perimeter for both measuring and drawing. measureLayout leaves cursorPos and maxExtent in
 * fields that renderBitmap reads later.
 */
package app.barcode;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.PathMeasure;
import android.graphics.RectF;
import android.text.TextPaint;
import android.text.TextUtils;

import app.imaging.ByteFormatter;
import app.imaging.Logger;
import com.brabevia.kmlib.kmcommon.utils.UnitConvert;

import java.util.ArrayList;
import java.util.List;

public class TextOnPathDrawable extends TextImageBase {
    /**
     * When set, the output height comes from the drawn text height instead of the height field,
     * and generate lays out on a 1600-pixel-tall scratch area.
     */
    public boolean autoHeight;
    /**
     * When set, the output width comes from maxExtent, the scratch area is 1600 wide, and
     * measureRun applies no alignment offset.
     */
    public boolean autoWidth;
    /**
     * After measureLayout, holds the total inset of every measured line and gap plus an 8-pixel
     * margin; fitFontSize compares it with the height limit, and renderBitmap overwrites it with
     * the final content height.
     */
    private float cursorPos;
    /**
     * Widest run width from the last measureLayout pass.
     */
    private float maxExtent;
    /**
     * Created in renderBitmap; measureLayout, measureRun and the measuring helpers read it, so
     * they can only run after renderBitmap sets it.
     */
    private TextPaint paint;

    private List<Token> tokens;

    public int layoutMode = 0;  // 排列模式: 0=忽略换行, 1或2=逐圈向内多行排列
    public int maxLength = 0;   // 最大长度
    public int maxLines = 0;    // 最大行数
    public boolean autoFontSize = false; // 自动字号
    public int spacingMode = 0; // 行间距模式: 0=无间距, 1=0.2文字大小(单倍行距), 2=0.5文字大小(1.5倍行距), 3=1倍文字大小, 4=自定义
    public float lineSpacing = 0;     // 行间距: 当上面行间距选自定义时有效
    public float extraSpacing = 0;         // 段间距
    public int align = 0; // 对齐: 0=顶对齐 1=上下居中 其他=底对齐
    /**
     * When set, generate always uses splitLines, each token not starting with a bracket is
     * measured as a square of one line height, and italic text adds a quarter to the line height.
     */
    public boolean splitWords;
    /**
     * In degrees; drawing begins perimeter/360 × ((startAngle + 90) % 360) along the ellipse, plus
     * the alignment offset.
     */
    public int startAngle = 0;
    public int sweepAngle = 360;

    public TextOnPathDrawable(float width, float height, int rotation, int mirror, float dpi, String text) {
        super(width, height, rotation, mirror, dpi);
        this.text = text;
    }

    /**
     * Only NEWLINE changes layout, by ending a run in measureRun; the other kinds record how
     * tokenize split the text.
     */
    private enum TokenType {
        HZ,
        ALPDIG,
        SYMBOL,
        SPACE,
        NEWLINE,
    }

    /**
     * The String constructor marks ALPDIG and the single-char one marks HZ; the two-argument one
     * takes its type as given.
     */
    private class Token {
        TokenType type;
        String text;

        Token(String text) {
            this.type = TokenType.ALPDIG;
            this.text=text;
        }
        Token(char c) {
            this.type = TokenType.HZ;
            this.text = String.valueOf(c);
        }
        Token(char c,TokenType type) {
            this.type = type;
            this.text = String.valueOf(c);
        }
    }

    /**
     * Result of measureRun: the tokens consumed (including an ending newline), the start offset
     * for alignment, the spacing between tokens, the width needed, and whether a newline ended the
     * run. measureRun always sets scale to 1.
     */
    class PathRun {
        float offset;
        int count;
        float gap;
        float width;
        float scale;
        boolean endsLine = false;
    }

    /**
     * Characters accepted by isAlphanumeric gather into one ALPDIG token. Any other character
     * closes that run and becomes its own token: HZ when isWideChar accepts it, else NEWLINE,
     * SPACE or SYMBOL.
     */
    private List<Token> tokenize(String text) {
        List<Token> tokens = new ArrayList<>();
        char[] chars = text.toCharArray();
        String letters = "";
        boolean hasLetters = false;
        for (int i = 0; i < chars.length; i++) {
            char c = chars[i];
            if (ByteFormatter.isAlphanumeric(c)) {
                hasLetters = true;
                letters+=String.valueOf(c);
            } else {
                if (hasLetters) {
                    //英文字符、数字 token
                    tokens.add(new Token(letters));
                    letters = "";
                }
                //中文字符 token
                if (ByteFormatter.isWideChar(c)) {
                    tokens.add(new Token(c));
                }
                else if (c=='\n'){
                    tokens.add(new Token('\n',TokenType.NEWLINE));
                }
                else if (c==' '){
                    tokens.add(new Token(' ',TokenType.SPACE));
                }
                else   //其他字符 token
                    tokens.add(new Token(c,TokenType.SYMBOL));
                hasLetters = false;
            }
        }
        //英文字符、数字 token
        if (hasLetters) {
            tokens.add(new Token(letters));
        }
        return tokens;
    }

    /**
     * Makes one SYMBOL token per character. A '\n' becomes a NEWLINE token only when layoutMode is
     * non-zero and is dropped otherwise.
     */
    private List<Token> splitLines(String text, int layoutMode) {
        List<Token> tokens = new ArrayList<>();
        char[] chars = text.toCharArray();
        for (int i = 0; i < chars.length; i++) {
            char c = chars[i];
            if (c=='\n'){
                if (layoutMode!=0)
                    tokens.add(new Token('\n',TokenType.NEWLINE));
            }
            else
                tokens.add(new Token(c,TokenType.SYMBOL));
        }
        return tokens;
    }

    /**
     * The result is truncated to an int. With a line height of 37, modes 1, 2 and 3 give 7, 18 and
     * 37; mode 4 converts lineSpacing, and unknown modes give 0.
     */
    private int computeGap(float lineHeight, int spacingMode,float lineSpacing) {
        int gap = 0;
        switch (spacingMode) {
            case 0:
                gap = 0;
                break; // directly append 0
            case 1:
                gap = (int) (0.2f * lineHeight);
                break; // 单倍行距
            case 2:
                gap = (int) (0.5f * lineHeight);
                break; // 1.5倍行距
            case 3:
                gap = (int) lineHeight;
                break; // 1倍文字大小
            case 4:
                gap = UnitConvert.mm2PrintPX(lineSpacing);
                break; // custom gap size
        }
        return gap;
    }

    /**
     * Runs the concentric layout without drawing and returns the line count. The ellipse width
     * comes from w, but its height comes from the height field rather than the limit fitFontSize
     * checks.
     */
    private int measureLayout(float w, float fontSize,float letterSpacing) {
        cursorPos = 0.0f;
        maxExtent = 0.0f;
        paint.setTextSize(fontSize);
        float lineHeight = lineHeight(paint);
        float hzWidth = cjkWidth(paint);
        int gap = computeGap(lineHeight,this.spacingMode,this.lineSpacing);
        int start = 0;
        int lines = 0;
        while (start < tokens.size()) {
            Path path=new Path();
            // The ellipse is inset by cursorPos on every side, so deeper lines get shorter
            // perimeters. perimeter below holds the length of that ellipse.
            path.addOval(new RectF(cursorPos, cursorPos, w - cursorPos, height - cursorPos), Path.Direction.CW);
            PathMeasure pm = new PathMeasure();
            pm.setPath(path, false);
            float perimeter = pm.getLength();
            PathRun data = measureRun(start, perimeter, hzWidth, lineHeight, letterSpacing,spacing);
            // measureRun always consumes at least one token when start is inside the list, so this
            // loop ends.
            start +=data.count;
            lines++;
            cursorPos += lineHeight;
            // Gaps and paragraph spacing go only between lines, never after the last one.
            if (start < tokens.size()) {
                cursorPos+=gap;
                if (data.endsLine) {
                    cursorPos += UnitConvert.mm2PrintPX(extraSpacing);
                }
            }
            if (data.width>maxExtent) {
                maxExtent = data.width;
            }
        }
        cursorPos += 8;
        return lines;
    }

    private boolean isNotBracket(char tk){
        return (tk != '(') && (tk != ')') && (tk != '{') && (tk != '}');
    }

    /**
     * Greedy fill: tokens are added while the total plus the italic allowance fits the perimeter.
     * The first token is kept even when wider. Worked case: perimeter 100, widths 40 each and
     * spacing 5 give 40, then 85; 130 breaks, so count is 2 and width 85.
     */
    private PathRun measureRun(int start, float perimeter, float hzWidth, float lineHeight,float letterSpacing,int alignMode) {
        PathRun data = new PathRun();
        float needWidth = 0;
        float extaOffset = 0.0f;
        // Reserves three eighths of a CJK glyph width once per run for italic overhang; it is
        // added to the total after the loop.
        if (!splitWords && this.italic != 0) {
            extaOffset = hzWidth * 3/8;
        }
        int newlineCount = 0;
        int count = 0;
        for (int i = start; i < tokens.size(); i++) {
            if (tokens.get(i).type==TokenType.NEWLINE){
                count++;
                data.endsLine=true;
                newlineCount=1;
                break;
            }
            float delta = paint.measureText(tokens.get(i).text);
            if (splitWords && isNotBracket(tokens.get(i).text.charAt(0))) {
                delta = lineHeight(paint);
            }
            if (count > 0 && (needWidth + delta + extaOffset > perimeter)) {
                break;
            }

            // Spacing goes only between tokens, not before the first.
            if (needWidth > 0) {
                needWidth += delta + letterSpacing;
            } else {
                needWidth = delta;
            }
            count++;
        }
        needWidth+=extaOffset;
        //自动宽度时 部分展现方式不应使用
        float offset=0;
        // From the worked case, with 15 pixels spare, mode 1 offsets by 7.5, mode 2 by 15, and
        // mode 3 widens the spacing by 15/2 = 7.5.
        if (needWidth<perimeter && !autoWidth) {
            switch (alignMode) {
                case 1: {
                    offset = (perimeter-needWidth)/2f;
                    break;
                }
                case 2: {
                    offset = perimeter - needWidth;
                    break;
                }
                case 3: {
                    letterSpacing += (perimeter - needWidth) / (count-newlineCount);
                    break;
                }
            }
        }
        data.offset=offset;
        data.count=count;
        data.gap = letterSpacing;
        data.scale = 1f;
        data.width = needWidth;
        return data;
    }

    /**
     * Uses descent minus ascent; with splitWords and italic, 40 becomes 50.
     */
    private float lineHeight(Paint paint) {
        Paint.FontMetrics fm = paint.getFontMetrics();
        float lineHeight = fm.descent - fm.ascent;
        if (splitWords && this.italic != 0){
            lineHeight+=lineHeight/4;
        }
        return lineHeight;
    }

    private float cjkWidth(Paint paint) {
        return paint.measureText("国");
    }

    /**
     * Steps down by 3 from the maximum until the line count fits maxLines (1000 when unset) and
     * cursorPos is below the height. Starting at 30 and always failing gives 30, 27 … 9, then 6,
     * which is returned as 8 without ever being measured.
     */
    private int fitFontSize(float width, float height, int maxFontSize,float letterSpacing) {
        int maxLines = this.maxLines > 0 ? this.maxLines : 1000;
        int fontSize = maxFontSize;
        while (true) {
            if (fontSize <= 8) break;
            if (measureLayout(width, fontSize,letterSpacing) > maxLines) {
                fontSize -= 3;
            } else if (cursorPos >= height) {
                fontSize -= 3;
            } else {
                break;
            }
        }
        return fontSize < 8 ? 8 : fontSize;
    }

    /**
     * Draws on a measureWidth × measureHeight scratch bitmap, then copies it into the result
     * shifted by the vertical alignment offset. Returns null when either scratch size is not
     * positive.
     */
    private Bitmap renderBitmap(int measureWidth, int measureHeight, int targetWidth, int targetHeight, int maxFontSize) {
        if (measureWidth <= 0 || measureHeight <= 0) return null;
        Bitmap drawing = Bitmap.createBitmap(measureWidth, measureHeight, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(drawing);
        paint = new TextPaint();
        paint.setColor(0xff000000);
        paint.setAntiAlias(false);
        applyFont(paint);
        float letterSpacing = UnitConvert.mm2PrintPX(this.letterSpacing);
        int fontSize = maxFontSize;
        if (autoFontSize) {
            fontSize = fitFontSize(targetWidth, measureHeight, maxFontSize,letterSpacing);
        } else measureLayout(targetWidth, fontSize,letterSpacing);
        paint.setTextSize(fontSize);
        // With antiAlias set, glyphs are drawn as stroked outlines instead of fills.
        if (antiAlias)
            paint.setStyle(Paint.Style.STROKE);
        float lineHeight = lineHeight(paint);
        float hzWidth = cjkWidth(paint);
        int gap = computeGap(lineHeight,this.spacingMode,this.lineSpacing);
        int start = 0;
        int lines = 0;
        Path p;
        float actualHeight=0;
        float initialHeight = paint.getFontMetrics().top;
        float ascent = paint.getFontMetrics().ascent;
        if (this.layoutMode==1 || this.layoutMode==2) {
            while (start < tokens.size()) {
                p = new Path();
                // Each line's ellipse is inset by the height used so far and uses the target size,
                // not the scratch size.
                p.addOval(new RectF(actualHeight, actualHeight, targetWidth - actualHeight, targetHeight - actualHeight), Path.Direction.CW);
                PathMeasure pm = new PathMeasure(p,false);
                float perimeter = pm.getLength();
                PathRun data = measureRun(start, perimeter, hzWidth, lineHeight, letterSpacing,spacing);
                int count=data.count;
                // Example: perimeter 720, startAngle 0 and offset 10 give 10 + 2 × 90 = 190.
                float runLeft = data.offset+(perimeter / 360.0f) * ((this.startAngle + 90) % 360);
                int runRight = (this.sweepAngle + 90) % 360;
                int run_count = 0;
                while (run_count < count) {
                    // Wraps once past the perimeter so glyphs continue around the closed ellipse.
                    if (runLeft > perimeter) runLeft -= perimeter;
                    Token token = tokens.get(start + run_count);

                    Logger.logPlain("**** " + token.text+"-->"+runLeft+"/"+perimeter+","+paint.measureText(token.text)+","+data.gap);

                    // The vOffset of lineHeight moves the baseline one line height off the path on
                    // the side drawTextOnPath treats as positive.
                    canvas.drawTextOnPath(token.text, p, runLeft,lineHeight,paint);
                    runLeft += paint.measureText(token.text) + data.gap;
                    run_count++;
                }
                start += count;
                lines++;
                actualHeight += lineHeight;
                if (start < tokens.size()) {
                    actualHeight += gap;
                    if (data.endsLine) {
                        actualHeight += UnitConvert.mm2PrintPX(extraSpacing);
                    }
                }
                // maxLines caps drawing only here; measureLayout counts every line.
                if (maxLines > 0 && lines >= maxLines) {
                    break;
                }
            }
        }
        else {
            // Only the tokens measureRun fits on the outer ellipse are drawn; any later tokens are
            // not.
            p = new Path();
            p.addOval(new RectF(0,0, targetWidth, targetHeight), Path.Direction.CW);
            PathMeasure pm = new PathMeasure(p,false);
            float perimeter = pm.getLength();
            PathRun data = measureRun(0, perimeter, hzWidth, lineHeight, letterSpacing,spacing);
            if (data.scale!=1) {
                canvas.save();// 保存Canvas的状态
                canvas.scale(data.scale, 1);
            }
            float left = data.offset+(perimeter / 360.0f) * ((this.startAngle + 90) % 360);
            int right = (this.sweepAngle + 90) % 360;
            int count = 0;
            while (count < data.count) {
                if (left > perimeter) left -= perimeter;
                Token token = tokens.get(count);
                canvas.drawTextOnPath(token.text, p, left,lineHeight,paint);
                left += paint.measureText(token.text) + data.gap;
                count++;
            }
            if (data.scale!=1)
                canvas.restore();// 恢复Canvas的状态
            actualHeight += lineHeight;
        }

        Paint copyPaint = new Paint();
        copyPaint.setColor(0xff000000);
        // Adds one pixel of margin, but never lets the height exceed the scratch height.
        if (actualHeight<measureHeight)
            actualHeight+=1;
        else
            actualHeight=measureHeight;
        // A target no taller than the content shrinks to the content height, or to measureHeight
        // when that is smaller.
        if (targetHeight <= actualHeight) {
            if (measureHeight > actualHeight)
                targetHeight=(int) actualHeight;
            else
                targetHeight=measureHeight;
        }
        // Example: target 100 and content 60 give 20 for align 1 and 40 for any value other than 0
        // or 1.
        float alignOffset = 0;
        switch (align) {
            case 0: {
                break;
            }
            case 1: {
                alignOffset = (targetHeight - actualHeight) / 2;
                break;
            }
            default: {
                alignOffset = targetHeight - actualHeight;
                break;
            }
        }
        // cursorPos now holds the final content height with the alignment offset and one more
        // pixel, truncated.
        actualHeight = cursorPos = (int) (actualHeight+alignOffset+1);

        int w=autoWidth?(int) Math.ceil(maxExtent):measureWidth;
        int h=autoHeight?(int) Math.ceil(actualHeight ):targetHeight;
        // Never smaller than 1 × 1; any part of the scratch drawing past these bounds is clipped.
        Bitmap result = Bitmap.createBitmap(w<=1?1:w, h<=1?1:h, Bitmap.Config.ARGB_8888);
        canvas = new Canvas(result);
        canvas.drawBitmap(drawing, 0.0f, alignOffset, copyPaint);


        return result;
    }
    /**
     * Truncation to maxLength happens before '\r' removal and the trimming of trailing newlines,
     * so "ab\r\n\n" becomes "ab".
     */
    public Bitmap generate() {
        if (TextUtils.isEmpty(text))text="";
        else if (maxLength>0 && text.length()>maxLength)
            text = text.substring(0, maxLength);
        text=text.replaceAll("\r","");
        while (text.endsWith("\n")) {
            text=text.substring(0, text.length()-1);
        }
        if (this.layoutMode==0)
            text=text.replaceAll("\n","");
        // tokenize is used only for layout modes other than 0 and 1 without splitWords; everything
        // else gets one token per character.
        this.tokens = this.layoutMode!=0 && this.layoutMode!=1 && !splitWords?tokenize(text):splitLines(text,this.layoutMode);

        int maxFontSize = UnitConvert.mm2PrintPX(fontSize);

        int targetWidth=(int) (this.autoWidth?1600:width);
        int targetHeight=(int) (this.autoHeight || this.height<=0?1600:this.height);
        // The scratch size may be 1600 under the auto flags, while the target stays the raw width
        // and height.
        bitmap = renderBitmap(targetWidth, targetHeight, (int) this.width, (int) this.height, maxFontSize);

        applyTransforms();

        return bitmap;
    }

}
