package app.barcode;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.graphics.Bitmap;
import android.graphics.Color;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class TextBitmapRendererTest {

    /** Word wrap (text mode 2) keeps "abc" and "def" whole: two lines in a box too narrow for both. */
    @Test
    public void wordWrapBreaksAtTheSpace() {
        TextBitmapRenderer renderer = new TextBitmapRenderer(12f, 20f, 0, 0, 203, "abc def");
        renderer.fontSize = 4f;
        renderer.wrapMode = 2;
        Bitmap bitmap = renderer.renderText();
        // A line is a run of rows with ink. A blank row ends the run, so both words on one row
        // would count as 1.
        int lines = 0;
        boolean inLine = false;
        for (int y = 0; y < bitmap.getHeight(); y++) {
            boolean ink = false;
            for (int x = 0; x < bitmap.getWidth() && !ink; x++) {
                int pixel = bitmap.getPixel(x, y);
                // Same dark-pixel rule as CodeBitmapTest.darkPixels.
                ink = Color.alpha(pixel) > 128 && Color.red(pixel) < 128;
            }
            if (ink && !inLine) lines++;
            inLine = ink;
        }
        assertEquals(2, lines);
    }

    /** Spread vertical alignment (3) with auto height, as a new text element has: the text stays in the cropped bitmap. */
    @Test
    public void spreadAlignmentWithAutoHeightKeepsTheText() {
        TextBitmapRenderer renderer = new TextBitmapRenderer(12f, 20f, 0, 0, 203, "abc def");
        renderer.fontSize = 4f;
        renderer.wrapMode = 2;
        renderer.alignment = 3;
        renderer.autoHeight = true;
        // Checks only that some ink survives the crop, not where it lands.
        assertTrue(CodeBitmapTest.darkPixels(renderer.renderText()) > 0);
    }
}
