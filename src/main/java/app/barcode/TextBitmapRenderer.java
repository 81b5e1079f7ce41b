/*
 * Renders a text string into a transparent ARGB bitmap, with wrapping, alignment, line and
 * paragraph spacing, indents, automatic font shrinking and optional vertical text. renderText
 * cleans up the string, splits it into TokenChar tokens stored in tokenList, and calls
 * renderBitmap. renderBitmap creates the paint and runs layoutLines, directly or through
 * fitFontSize, to fill the shared lines list and contentWidth/contentHeight. It then draws each
 * token with drawGlyph or drawText. layoutLines, measureLine and scaleLine all read the paint
 * field, so they run only after renderBitmap has created it. Single-line mode draws through
 * scaleLine instead of the wrapped lines, and the result is cropped to its final size.
 */
package app.barcode;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.text.TextPaint;
import android.text.TextUtils;

import app.imaging.BitmapUtils;
import app.imaging.ByteFormatter;
import app.imaging.Font16Renderer;
import app.imaging.Font24Renderer;
import com.brabevia.kmlib.kmcommon.utils.UnitConvert;

import java.util.ArrayList;
import java.util.List;

public class TextBitmapRenderer extends TextImageBase {
	/**
	 * Used only when lineSpacingMode is 4, where it is converted with UnitConvert.mm2PrintPX to
	 * the pixel gap between wrapped lines.
	 */
	public float lineSpacingValue;

  /**
   * autoWidth makes the final width the widest laid-out line and also turns off horizontal
   * alignment in measureLine; autoHeight makes the final height the content height. renderText
   * clears both when autoFontSize is set.
   */
  public boolean autoWidth;
  public boolean autoHeight;

  /**
   * Picks the gap between lines of one paragraph: 1, 2 and 3 give a fifth, a half and a whole line
   * height, 4 uses lineSpacingValue, any other value gives none.
   */
  public  int lineSpacingMode ;
  /**
   * Gap added after a line that ends in a newline, in place of the line-spacing gap; converted
   * with UnitConvert.mm2PrintPX.
   */
  public float paragraphSpacing;
  public float tabLength; // first-line indent in em units, negative for a hanging indent
  /**
   * Vertical placement in renderBitmap: 0 top, 1 middle, other values bottom. Value 3 also shifts
   * every wrapped line down in layoutLines when the height is fixed.
   */
  public int alignment;

  /**
   * When positive and exceeded, layoutLines inserts a newline token after this many lines and lays
   * out again.
   */
  public int maxLines;

  /**
   * Only NEWLINE and ALPDIG are handled differently when measuring and drawing; HZ, SYMBOL and
   * SPACE all go through drawGlyph.
   */
  enum CharKind {
    HZ, ALPDIG, SYMBOL, SPACE, NEWLINE
  };

  private static class TokenChar {
    CharKind kind;
    String text;

    /**
     * The single-char constructor defaults to HZ; other kinds are passed explicitly.
     */
    TokenChar(char ch) {
      kind = CharKind.HZ;
      text = String.valueOf(ch);
    }

    TokenChar(char ch, CharKind kind) {
      this.kind = kind;
      text = String.valueOf(ch);
    }

    TokenChar(String word) {
      kind = CharKind.ALPDIG;
      text = word;
    }
  }

  /**
   * Result of measuring one line: count tokens starting at startIndex in tokenList, plus its
   * placement and the advance added after each token.
   */
  private static class TextLine {
    int startIndex;
    /**
     * Includes the newline token that ended the line, so summing the counts walks the whole
     * tokenList.
     */
    int count;
    float width;
    float offsetX, offsetY;
    float scaleX;
    /**
     * Advance added after every drawn token; alignment mode 3 enlarges it to spread the line
     * across the full width.
     */
    float spacing;
    boolean hasNewline = false;
  };

  /**
   * Filled by layoutLines, which clears it first, and read by the wrapped drawing loop in
   * renderBitmap.
   */
  private final List<TextLine> lines = new ArrayList<TextLine>();

  /**
   * Recreated in each renderBitmap call.
   */
  private TextPaint paint;
  /**
   * Widest line and total height from the last layout, in pixels; renderBitmap uses them to size
   * the output.
   */
  private float contentWidth;
  private float contentHeight;
  private List<TokenChar> tokenList;
  
 

	/**
	 * Stores the string in the inherited text field; nothing is laid out until renderText runs.
	 */
	public TextBitmapRenderer(float width, float height,int rotation, int mirror, float dpi, String text_content) {
		super(width, height,rotation, mirror, dpi);
		this.text = text_content;
	}	

  public int wrapMode = 0; // 0 - single line, 1 - wrap by character, 2 - wrap by word
  public boolean trimTrailing = true;
  public boolean autoFontSize = false;
  /**
   * When positive, renderText cuts the text to this many chars before any other step, so newlines
   * and spaces removed later still count toward the limit.
   */
  public int maxChars;
  /**
   * Caps how many wrapped lines are drawn. In fitFontSize it also caps how many lines the layout
   * may produce, and 0 or less means 1000 there.
   */
  public int maxColumns; 
  /**
   * Forces char tokenizing, and makes each non-bracket char draw rotated and advance by the line
   * height.
   */
  public boolean verticalText;
  
  /**
   * Thickens one-pixel-high horizontal black lines. A pixel counts when it is opaque black and the
   * pixels directly above and below are fully transparent. Consecutive counted pixels form a run
   * of length r starting at column rs.
   */
  private void stripBorderLines(Bitmap bitmap) {
    final int w = bitmap.getWidth(), h = bitmap.getHeight();
    int[] pixels = new int[w * h];
    bitmap.getPixels(pixels, 0, w, 0, 0, w, h); // (ARGB)
    for (int row = 0; row < h; row++) {
      int r = 0, rs = 0;
      for (int col = 0; col < w; col++) {
        if (row == 0) { // first row
          if (pixels[row * w + col] == 0xFF000000 && pixels[(row + 1) * w + col] == 0) { // 0xFF000000 - black
            if (r == 0)
              rs = col;
            r++;
          }
        } else if (row == h - 1) { // last row
          if (pixels[row * w + col] == 0xFF000000 && pixels[(row - 1) * w + col] == 0) {
            if (r == 0)
              rs = col;
            r++;
          }
        } else {
          // An isolated pixel extends the run; any other pixel ends it.
          if (pixels[row * w + col] == 0xFF000000) {
            if (pixels[(row - 1) * w + col] == 0 && pixels[(row + 1) * w + col] == 0) {
              if (r == 0)
                rs = col;
              r++;
              continue;
            }
          }
          // A run longer than three pixels is copied into the row below. Example: pixels 2 to 6
          // are isolated in row 10 and pixel 7 is not, so r is 5 and columns 2 to 6 of row 11 turn
          // black. Because pixels is updated in place, row 11 no longer sees a transparent row
          // above at those columns.
          if (r > 3) {
            if (row == 0) {
              for (int i = 0; i < r; i++)
                pixels[(row + 1) * w + rs + i] = 0xFF000000;
            } else if (row == h - 1) {
              for (int i = 0; i < r; i++)
                pixels[(row - 1) * w + rs + i] = 0xFF000000;
            } else {
              for (int i = 0; i < r; i++)
                pixels[(row + 1) * w + rs + i] = 0xFF000000;
            }
          }
          r = 0;
        } // endif
      } // next col
    } // next row

    // Writes the changed pixels back into the same bitmap.
    bitmap.setPixels(pixels, 0, w, 0, 0, w, h);
  }

  /**
   * Used in word-wrap mode. Runs of chars accepted by ByteFormatter.isAlphanumeric become one
   * ALPDIG token, so measureLine moves a word to the next line whole. Every other char becomes its
   * own token, with its kind chosen by isWideChar, newline or space.
   */
  private List<TokenChar> tokenizeWords(String text) {
    List<TokenChar> list = new ArrayList<TokenChar>();

    final char[] chars = text.toCharArray();
    String word = "";
    boolean hasWord = false;
    for (int i = 0; i < chars.length; i++) {
      char ch = chars[i];
      if (ByteFormatter.isAlphanumeric(ch)) {
        word += String.valueOf(ch);
        hasWord = true;
      } else {
        if (hasWord) {
          TokenChar wd = new TokenChar(word);
          wd.kind = CharKind.ALPDIG;
          list.add(wd);
          word = ""; // clear
        }
        if (ByteFormatter.isWideChar(ch))
          list.add(new TokenChar(ch));

        else if (ch == '\n')
          list.add(new TokenChar('\n', CharKind.NEWLINE));

        else if (ch != ' ')
          list.add(new TokenChar(ch, CharKind.SYMBOL));

        else
          list.add(new TokenChar(' ', CharKind.SPACE));

        hasWord = false;
      }
    }

    // Flushes a word that runs to the end of the text.
    if (hasWord) {
      TokenChar wd = new TokenChar(word);
      wd.kind = CharKind.ALPDIG;
      list.add(wd);
    }
    return list;
  }

  // newlines are kept only when keepNcr != 0
  private List<TokenChar> tokenizeChars(String text, int keepNcr) {
    List<TokenChar> list = new ArrayList<TokenChar>();
    final char[] chars = text.toCharArray();
    for (int i = 0; i < chars.length; i++) {
      // Every other char, wide or not, becomes a SYMBOL token, so char mode can break between any
      // two chars.
      char ch = chars[i];

      if (ch == '\n') {
        if (keepNcr == 0)
          continue;
        list.add(new TokenChar('\n', CharKind.NEWLINE));
      } else
        list.add(new TokenChar(ch, CharKind.SYMBOL));
    }
    return list;
  }

  /**
   * emHeight receives the line height. Example for 30: mode 1 gives 6, mode 2 gives 15, mode 3
   * gives 30. Results are truncated to int.
   */
  private int lineSpacingPx(float emHeight, int type, float value) {
    switch (type) {
    case 1:
      return (int) (emHeight * 0.2f);

    case 2:
      return (int) (emHeight * 0.5f);

    case 3:
      return (int) emHeight;

    case 4:
      return UnitConvert.mm2PrintPX(value);

    default:
      return 0;
    }
  }

  /**
   * Breaks tokenList into lines for the given width and font size, fills lines, contentWidth and
   * contentHeight, and returns the line count. Each line's offsetY is the running height before
   * it.
   */
  private int layoutLines(float targetWidth, float targetHeight, float fontSize, float letterSpacing) {
    this.lines.clear();
    contentHeight = 0;
    contentWidth = 0;

    paint.setTextSize(fontSize);
    final float lineHeight = getLineHeight(paint);
    final float emWidth = measureEmWidth(paint);
    final int lineGap = lineSpacingPx(lineHeight, lineSpacingMode, lineSpacingValue);    
    // Indent in pixels: tabLength times the em width.
    final float startOffset = tabLength * emWidth;
    // Tells measureLine whether the next line starts a paragraph; the first line always does.
    boolean forward = true;

    int count = 0, pos = 0;
    while (pos < tokenList.size()) {
      // measureLine always takes at least one token, so pos advances and the loop ends.
      TextLine line = measureLine(pos, targetWidth, emWidth, letterSpacing, spacing, startOffset, forward);
      line.offsetY = contentHeight;
      pos += line.count;

      contentHeight += lineHeight;
      // No gap follows the last line. Example: line height 30, gap 6 and three lines without
      // newlines give offsets 0, 36 and 72, and a height of 30*3 + 6*2 + 2 = 104.
      if (pos < tokenList.size()) {
        if (line.hasNewline) {
          contentHeight += UnitConvert.mm2PrintPX(paragraphSpacing);
          forward = true;
        } else {
          contentHeight += lineGap;
          forward = false;
        }
      }

      if (line.width > contentWidth)
        contentWidth = line.width;

      lines.add(line);
      count++;
    }
    contentHeight += 2;

    // too many lines: break after the last allowed line and lay out again
    if (maxLines > 0 && lines.size() > maxLines) {
      forward = true;
      // Counts the tokens in the first maxLines lines, newlines included, so the inserted newline
      // lands where the next line would begin.
      int length = 0;
      for (int i = 0; i < maxLines; i++)
        length += lines.get(i).count;

      // Inserts a newline into tokenList itself, so the change stays for drawing. Lines past
      // maxLines are still laid out after the break.
      tokenList.add(length, new TokenChar('\n', CharKind.NEWLINE));
      // The second pass repeats the first, but contentWidth keeps its value from the first pass.
      lines.clear();
      contentHeight = 0;

      count = 0;
      pos = 0;
      while (pos < tokenList.size()) {
        TextLine line = measureLine(pos, targetWidth, emWidth, letterSpacing, spacing, startOffset, forward);
        line.offsetY = contentHeight;
        pos += line.count;

        contentHeight += lineHeight;
        if (pos < tokenList.size()) {
          if (line.hasNewline) {
            contentHeight += UnitConvert.mm2PrintPX(paragraphSpacing);
            forward = true;
          } else {
            contentHeight += lineGap;
            forward = false;
          }
        }

        if (line.width > contentWidth)
          contentWidth = line.width;

        lines.add(line);
        count++;
      }
      contentHeight += 2;
    }

    // With alignment 3 and a fixed height, the spare height divided by the line count is added to
    // every line's offsetY, moving all lines down by the same amount. Example: target 200, content
    // 104, three lines: each line moves down 32.
    if (alignment == 3 && !autoHeight && count > 0) { // 顶格2端对齐
      float lastY = contentHeight;
      if (targetHeight > lastY) {
        float offset = (targetHeight - lastY) / count;
        for (int i = 0; i < count; i++) {
          TextLine line = lines.get(i);
          line.offsetY += offset;
        }
      }
    }
    return count;
  }

  /**
   * Brackets are drawn upright in vertical text and measured by their real width.
   */
  private boolean isNotBracket(char ch) {
    return ch != '(' && ch != ')' && ch != '{' && ch != '}';
  }

  /**
   * Draws into a targetWidth by targetHeight bitmap, then crops it to the final size. Returns null
   * when either size is not positive or the bitmap cannot be created.
   */
  private Bitmap renderBitmap(int containerWidth, int containerHeight, int targetWidth, int targetHeight, int fontSize) {
    if (targetWidth <= 0 || targetHeight <= 0)
      return null;

    Bitmap bitmap = Bitmap.createBitmap(targetWidth, targetHeight, Bitmap.Config.ARGB_8888);
    if (bitmap == null)
      return null;

    Canvas canvas = new Canvas(bitmap);
    final int color = Color.BLACK, transparent = 0;
    // A fully transparent background (0) is what stripBorderLines treats as empty.
    canvas.drawColor(transparent);

    paint = new TextPaint();
    paint.setColor(color);
    
    applyFont(paint);

    final float letterSpacing = UnitConvert.mm2PrintPX(this.letterSpacing);
    if (autoFontSize) {
      // fitFontSize lays out at falling sizes against the container and returns the size that
      // fits.
      fontSize = fitFontSize(containerWidth, containerHeight, fontSize, letterSpacing);
    } else
      layoutLines(targetWidth, targetHeight, fontSize, letterSpacing);

    paint.setTextSize(fontSize);
    if (fontSize < 64) {
      paint.setAntiAlias(false);
      paint.setSubpixelText(true);
    }
    if (antiAlias)
      paint.setStyle(Paint.Style.STROKE);

    final float lineHeight = getLineHeight(paint);
    // Layout y values are line tops; adding baseline puts the text on its baseline.
    final float baseline = -paint.getFontMetrics().ascent; // ascent is negative

    // The drawing bitmap may be wider than the container, for example 1600 for auto width. With a
    // container of 300 and a target of 1600, content 450 wide gives 450 and content 200 wide gives
    // 300.
    if (targetWidth > containerWidth) {
      if (contentWidth > containerWidth)
        targetWidth = (int) Math.ceil(Math.min(targetWidth, contentWidth));
      else
        targetWidth = containerWidth;
    }

    if (targetHeight > containerWidth) {
      // When the content is taller than the container, the height becomes the content height
      // capped by the target; otherwise it becomes the container height.
      if (contentHeight > containerHeight)
        targetHeight = (int) Math.ceil(Math.min(targetHeight, contentHeight));
      else
        targetHeight = containerHeight;
    }

    float textHeight = 0;
    // Wrapped modes draw the lines from layoutLines; single-line mode re-measures every token with
    // scaleLine.
    if (wrapMode == 1 || wrapMode == 2) {
      int count = 0;
      for (int index = 0; index < lines.size(); index++) {
        TextLine line = lines.get(index);
        
        int ti = 0, len = line.count;
        float x = line.offsetX, y =  line.offsetY;
        while (ti < len) {
          TokenChar token = tokenList.get(line.startIndex + ti);
          switch (token.kind) {
          case HZ:
          case SYMBOL:
          case SPACE:
            // drawGlyph returns the advance, and line.spacing is added after each token, the last
            // one included.
            x += drawGlyph(canvas, token.text.charAt(0), x, y, baseline, lineHeight) + line.spacing;
            break;

          case NEWLINE:
            break;

          case ALPDIG:
            canvas.drawText(token.text, x, y + baseline, paint);
            x += paint.measureText(token.text) + line.spacing;
            break;
          }
          ti++;
        }

        count++;
        textHeight = y + lineHeight;

        // Lines past maxColumns are laid out but not drawn.
        if (maxColumns > 0 && count >= maxColumns)
          break;
      }
    } else {

      // The inherited spacing value selects scaleLine's alignment mode, as it does for measureLine
      // in layoutLines.
      TextLine line = scaleLine(0, targetWidth, letterSpacing, spacing);

      float x = line.offsetX, y = 0;
      if (line.scaleX != 1) {
        canvas.save();
        // Scaling the canvas also scales x and offsetX, so positions stay in unscaled units.
        canvas.scale(line.scaleX, 1.0f); // scale in x axis
      }

      int pos = 0, len = line.count;
      while (pos < len) {
        TokenChar token = tokenList.get(pos);
        switch (token.kind) {
          case HZ:
          case SYMBOL:
          case SPACE:
            x += drawGlyph(canvas, token.text.charAt(0), x, y, baseline, lineHeight) + line.spacing;
            break;
          case NEWLINE:
            break;
          case ALPDIG:
            canvas.drawText(token.text, x, y + baseline, paint);
            x += paint.measureText(token.text) + line.spacing;
            break;
          }
          pos++;
        }
        if (line.scaleX != 1)
          canvas.restore();

      textHeight = y + lineHeight;
    }
    Paint pt = new Paint();
    pt.setColor(color);

    // One pixel is added below the text unless it already fills the target height.
    final float drawableHeight = textHeight < targetHeight ? textHeight + 1 : targetHeight;
    float dX = 0, dY = 0;
    if (autoHeight) {
      targetHeight = (int) Math.ceil(contentHeight);

    } else {
      // A container taller than the text keeps its height; otherwise the target shrinks to the
      // text.
      if (containerHeight > drawableHeight)
        targetHeight = containerHeight;
      else if (targetHeight > drawableHeight)
        targetHeight = (int) drawableHeight;

      // Example: targetHeight 100 and drawableHeight 61 give dY 19.5 for middle and 39 for bottom.
      // Alignment 3 takes the bottom branch.
      switch (alignment) {
      case 0: // top
        dY = 0;
        break;

      case 1: // middle
        dY = (targetHeight - drawableHeight) / 2;
        break;

      default: // bottom
        dY = targetHeight - drawableHeight;
        break;
      }
    }

    contentHeight = (int) (drawableHeight + dY + 1);
    if (autoWidth)
      targetWidth = (int) Math.ceil(contentWidth);

    // Neither side may be below 1, since Bitmap.createBitmap rejects zero sizes.
    if (targetWidth <= 1)
      targetWidth = 1;
    if (targetHeight <= 1)
      targetHeight = 1;

    // 将位图截断到实际尺寸
    if ((bitmap.getWidth() != targetWidth || bitmap.getHeight() != targetHeight) || dY != 0) {
      Bitmap localBitmap = Bitmap.createBitmap(targetWidth, targetHeight, Bitmap.Config.ARGB_8888);
      if (localBitmap != null) {
        Canvas localCanvas = new Canvas(localBitmap);
        localCanvas.drawBitmap(bitmap, dX, dY, pt);
        bitmap.recycle();
        bitmap = localBitmap;
      }
    }

    // 细字上下边上的线条
    if (fontSize < 20)
      stripBorderLines(bitmap);

    return bitmap;
  }

  /**
   * Draws a single char, rotated for vertical text, and returns the advance width.
   */
  private float drawGlyph(Canvas canvas, char ch, float x, float y, float baseline, float lineHeight) {
    // In vertical text each char is drawn into its own bitmap, rotated 270 degrees with
    // BitmapUtils.rotate, centred vertically in the line, and advanced by the line height.
    if (verticalText && isNotBracket(ch)) { // with rotation
      final String text = String.valueOf(ch);
      Bitmap bitmap;
      // Glyph source: the paint when textAlign is 0 or the baseline is above 26; otherwise
      // Font16Renderer for a baseline of 20 or less, and Font24Renderer above 20 up to 26.
      if (textAlign == 0 || baseline > 26) {
        int width = (int) paint.measureText(text);
        // A skewed paint gets a quarter line height of extra width so the slanted glyph fits.
        if (paint.getTextSkewX() != 0)
          width += lineHeight / 4;
        int height = (int) lineHeight;
        if (width < 10) width = 10;
        if (height < 10) height = 10;
        bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        (new Canvas(bitmap)).drawText(text, 0, baseline, paint);

      } else if (baseline <= 20)
        bitmap = (new Font16Renderer()).renderText(text);

      else
        bitmap = (new Font24Renderer()).renderText(text, 24);

      Bitmap rotated = BitmapUtils.rotate(bitmap, 270);

      // For lineHeight 30 and a rotated height of 20, the glyph is drawn 5 pixels below y.
      canvas.drawBitmap(rotated, x, y + (lineHeight - rotated.getHeight()) / 2, paint);
      if (!rotated.isRecycled())
        rotated.recycle();
      return lineHeight;

    } else { // no rotation
      float dy = y + baseline;
      if (textAlign == 0 || baseline > 26) {
        canvas.drawText(String.valueOf(ch), x, dy, paint);
        return (paint.measureText(String.valueOf(ch)));

      } else if (baseline <= 20) {
        Bitmap bitmap = (new Font16Renderer()).renderText(String.valueOf(ch));
        canvas.drawBitmap(bitmap, x, y, paint);
        if (!bitmap.isRecycled())
          bitmap.recycle();
        // Fixed advance for Font16Renderer glyphs: 8 below 0x80, 16 otherwise. The Font24Renderer
        // branch uses 12 and 24.
        return (ch < 0x80 ? 8 : 16);

      } else {
        Bitmap bitmap = (new Font24Renderer()).renderText(String.valueOf(ch), 24);
        canvas.drawBitmap(bitmap, x, y, paint);
        if (!bitmap.isRecycled())
          bitmap.recycle();
        return (ch < 0x80 ? 12 : 24);
      }
    }
  }

  /**
   * Adds tokens from start until the next one would pass target, then applies horizontal alignment
   * by mode. prefix is the pixel indent from tabLength.
   */
  private TextLine measureLine(int start, float target, float emWidth, float letterSpacing, int mode, float prefix, boolean startsParagraph) {
    TextLine line = new TextLine();
    int pos = start, count = 0;
    float sum = 0, width = 0, extra = 0, offset = 0;
    boolean newline = false;

    // Italic glyphs lean past their advance, so a fifth of the em width is reserved. The caller
    // passes layoutLines' emWidth.
    if (verticalText == false && italic != 0)
      extra = emWidth * 3.0f / 15.0f;

    // startsParagraph receives layoutLines' forward flag, true when this line starts a paragraph.
    if (prefix != 0) { // first-line or hanging indent
      // A positive indent applies to paragraph starts. A negative one is made positive and applied
      // to the other lines, giving a hanging indent.
      if (prefix > 0 && startsParagraph)
        offset = prefix;

      if (prefix < 0 && !startsParagraph)
        offset = -prefix;
    }

    while (pos < tokenList.size()) {
      // The newline is counted in this line, so the next line starts after it.
      if (tokenList.get(pos).kind == CharKind.NEWLINE) { // 跳行处理
        newline = true;
        pos++;
        count++;
        break;
      } else
        width = paint.measureText(tokenList.get(pos).text);
      // Rotated vertical chars take the line height as their width.
      if (verticalText && isNotBracket(tokenList.get(pos).text.charAt(0)))
        width = getLineHeight(paint);
      // The first token is always taken, even if too wide, so every line holds at least one token.
      // The width test leaves out this token's letter spacing.
      if (count > 0 && wrapMode != 0) { // 不是非换行模式
        if ((sum + width + offset + extra) > target)
          break;
      }
      if (count > 0)
        sum += width + letterSpacing;
      else
        sum += width;
      pos++;
      count++;
    }

    sum += extra;
    // Alignment applies only when the line leaves room and autoWidth is off. Example: target 100,
    // sum 60, offset 10: center adds 15 to offset, right adds 30.
    if ((sum + offset) < target && !autoWidth) {
      switch (mode) {
      case 1: // center
        offset += (target - sum - offset) / 2;
        break;

      case 2: // right
        offset += target - sum - offset;
        break;

      case 3: // 2 end, the newline does not take part
        // Spreads the leftover width over the gaps: target 100, sum 70 and four tokens without a
        // newline add 30/3 = 10 to each gap.
        letterSpacing += (target - sum - offset) / (count - 1 - (newline ? 1 : 0));
        break;
      }
    }

    line.startIndex = start;
    line.count = count;
    line.spacing = letterSpacing;
    line.offsetX = offset;
    line.scaleX = 1.0f;
    // Includes the indent and the italic allowance; layoutLines takes the maximum as contentWidth.
    line.width = offset + sum;
    line.hasNewline = newline;

    return line;
  }

  /**
   * Measures the whole single-line text, skipping newlines, and picks an x offset, letter spacing
   * or horizontal scale by mode. Unlike measureLine, space is added after every token, the last
   * one included.
   */
  private TextLine scaleLine(int start, int target, float space, int mode) {
    TextLine line = new TextLine();
    float sum = 0, scaleX = 1, offsetX = 0;

    int pos = start, count = 0;
    while (pos < this.tokenList.size()) {
      if (tokenList.get(pos).kind == CharKind.NEWLINE) {
        pos++;
        continue;
      }
      float width = paint.measureText(tokenList.get(pos).text);
      if (verticalText)
        width = getLineHeight(paint);

      sum += width + space;
      pos++;
      count++;
    }

    if (sum < target) { // short of text width
      switch (mode) {
      case 0: // left  
        scaleX = 1;
        offsetX = 0;
        break;

      case 1: // center
        scaleX = 1;
        offsetX = (target - sum) / 2;
        break;

      case 2: // right
        scaleX = 1;
        offsetX = (target - sum);
        break;

      case 3: // 2 end
        scaleX = 1;
        offsetX = 0;
        if (count > 1)
          space += ((target - sum) / (count - 1));
        else
          space = 0;
        break;

      // Mode 4 stretches a short line: sum 150 and target 200 give a scaleX of about 1.33.
      case 4: // scale to fill
        scaleX = 1.0f * target / sum;
        offsetX = 0;
        break;
      }
    } else { // long text
      // Text at least as wide as the target is squeezed: sum 250 and target 200 give scaleX 0.8.
      scaleX = 1.0f * target / sum;
      offsetX = 0;
    }
    // Covers every token, newline ones included, since the drawing loop starts at index 0 and
    // newline tokens draw nothing.
    line.count = tokenList.size();
    line.offsetX = offsetX;
    line.offsetY = 0;
    line.width = sum;
    line.scaleX = scaleX;
    line.spacing = space;

    return line;
  }

  /**
   * Uses the ascent only; vertical italic adds a quarter. Example: an ascent of -24 gives 24, or
   * 30 for vertical italic.
   */
  private float getLineHeight(Paint paint) {
    float height = -paint.getFontMetrics().ascent;
    if (verticalText && italic != 0)
      height += (height / 4);
    return height;
  }

  /**
   * Width of one CJK ideograph, used as the em for indents and the italic allowance.
   */
  private float measureEmWidth(Paint paint) {
    return paint.measureText("国");
  }

  /**
   * Lowers the size by 3 per try until the layout has at most maxColumns lines (1000 when unset)
   * and is shorter than height, stopping at 8. Example: a start of 30 that first fits at 24 is
   * tried as 30, 27, 24.
   */
  private int fitFontSize(float width, float height, int fontSize, float letterSpacing) {
    int rows = maxColumns <= 0 ? 1000 : maxColumns, count;
    // layoutLines may insert a newline for maxLines, so each try starts from a copy of the
    // original tokens.
    List<TokenChar> original = new ArrayList<TokenChar>(tokenList);
    while (true) {
      if (fontSize < 8)
        fontSize = 8;
      tokenList = new ArrayList<TokenChar>(original);
      count = layoutLines(width, height, fontSize, letterSpacing);
      if (fontSize <= 8 || (count <= rows && contentHeight < height))
        break;
      fontSize -= 3;
    }
    return fontSize;
  }

  /**
   * Prepares the text, picks the tokenizer, sets the starting sizes, renders into the inherited
   * bitmap field and then calls applyTransforms.
   */
  public Bitmap renderText() {
    if (TextUtils.isEmpty(text))
      text = "";

    if (maxChars > 0 && text.length() > maxChars)
      text = text.substring(0, maxChars);

    // Carriage returns are removed so CRLF counts as one newline.
    text = text.replaceAll("\r", "");
    if (trimTrailing)
      while (text.endsWith("\n") || text.endsWith(" "))
        text = text.substring(0, text.length() - 1);

    if (this.wrapMode == 0)
      text = text.replaceAll("\n", "");

    if (this.wrapMode == 0 || wrapMode == 1 || verticalText) { // char mode
      // Passing wrapMode as keepNcr keeps newlines in wrap mode 1 and in vertical word mode, and
      // drops them in single-line mode.
      tokenList = tokenizeChars(text, this.wrapMode);

    } else { // word mode
      tokenList = tokenizeWords(text);
    }

    // Font size in pixels, converted from the inherited fontSize setting.
    int fontSize = UnitConvert.mm2PrintPX(this.fontSize);
    int containerWidth = (int) width, containerHeight = (int) height;

    if (this.autoFontSize)
      this.autoWidth = this.autoHeight = false;

    // auto-sized dimensions start from the maximum canvas size
    int targetWidth = autoWidth ? 1600 : (int) width;
    // Height starts at 1600 with autoHeight or when height is 0 or less.
    int targetHeight = 1600;
    if (!autoHeight && !(height <= 0))
      targetHeight = (int) height;

    bitmap = renderBitmap(containerWidth, containerHeight, targetWidth, targetHeight, fontSize);
    
    applyTransforms();
    return bitmap;
  }
  
}
