/*
 * Rotates a 4x2 bitmap that has one red pixel through BitmapUtils.rotate and tracks where that
 * pixel lands. This shows that quarter-turn counts and degree values, negative ones included, give
 * the same result.
 */
package app.imaging;

import static org.junit.Assert.assertEquals;

import android.graphics.Bitmap;
import android.graphics.Color;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class BitmapUtilsTest {

    /** Where the top-left pixel of a 4x2 bitmap ends up. */
    static String corner(Bitmap b) {
        // Scans row by row and returns "x,y" of the first pure red pixel, or an empty string when
        // no pixel matches.
        for (int y = 0; y < b.getHeight(); y++) {
            for (int x = 0; x < b.getWidth(); x++) {
                if (b.getPixel(x, y) == Color.RED) {
                    return x + "," + y;
                }
            }
        }
        return "";
    }

    @Test
    public void quarterTurnsAndNegativeDegrees() {
        Bitmap b = Bitmap.createBitmap(4, 2, Bitmap.Config.ARGB_8888);
        b.eraseColor(Color.WHITE);
        b.setPixel(0, 0, Color.RED);
        // The result is 2 wide and 4 high. One turn or 90 degrees puts the red pixel top right;
        // three turns or -90 put it bottom left.
        assertEquals("1,0", corner(BitmapUtils.rotate(b, 1)));
        assertEquals("1,0", corner(BitmapUtils.rotate(b, 90)));
        assertEquals("0,3", corner(BitmapUtils.rotate(b, 3)));
        assertEquals("0,3", corner(BitmapUtils.rotate(b, -90)));
    }
}
