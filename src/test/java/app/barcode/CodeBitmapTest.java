/*
 * Checks the code and shape drawings by reading them back. Barcodes and matrix codes are decoded
 * with zxing, and ring text and paths are checked by counting dark pixels. Both helpers work on
 * any bitmap, so each test only builds an element and inspects what it draws.
 */
package app.barcode;

import static org.junit.Assert.assertEquals;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;

import com.google.zxing.BarcodeFormat;
import com.google.zxing.BinaryBitmap;
import com.google.zxing.DecodeHintType;
import com.google.zxing.MultiFormatReader;
import com.google.zxing.RGBLuminanceSource;
import com.google.zxing.Result;
import com.google.zxing.ResultMetadataType;
import com.google.zxing.common.HybridBinarizer;

import java.util.Collections;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class CodeBitmapTest {

    /**
     * The bitmap is drawn 20 px inside a white page that is 40 px larger, giving the decoder a
     * quiet zone on every side. Transparent pixels end up white. When no code is found, zxing
     * throws and the test fails.
     */
    static Result decode(Bitmap bmp) throws Exception {
        Bitmap white = Bitmap.createBitmap(bmp.getWidth() + 40, bmp.getHeight() + 40, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(white);
        canvas.drawColor(Color.WHITE);
        canvas.drawBitmap(bmp, 20, 20, null);
        int[] px = new int[white.getWidth() * white.getHeight()];
        white.getPixels(px, 0, white.getWidth(), 0, 0, white.getWidth(), white.getHeight());
        return new MultiFormatReader().decode(new BinaryBitmap(new HybridBinarizer(
                new RGBLuminanceSource(white.getWidth(), white.getHeight(), px))),
                Collections.singletonMap(DecodeHintType.TRY_HARDER, Boolean.TRUE));
    }

    static int darkPixels(Bitmap bmp) {
        int n = 0;
        for (int y = 0; y < bmp.getHeight(); y++) {
            for (int x = 0; x < bmp.getWidth(); x++) {
                int p = bmp.getPixel(x, y);
                // A pixel counts as dark only if it is mostly opaque and its red channel is below
                // 128. Transparent pixels never count.
                if (Color.alpha(p) > 128 && Color.red(p) < 128) {
                    n++;
                }
            }
        }
        return n;
    }

    @Test
    public void ean13GetsItsCheckDigitAndAddOn() throws Exception {
        // Everything before the semicolon is expected back as the add-on, and the twelve digits
        // after it as the main code with a check digit appended. For 690123456789 the odd places
        // sum to 26 and the even places to 34 × 3 = 102, which makes 128, so the check digit is
        // (10 − 8) % 10 = 2.
        BarcodeBitmap ean = new BarcodeBitmap(45, 15, 0, 0, 203, "12345;690123456789", 7, 2, 3, 0.5f, 0);
        ean.fontSize = 3;
        Result result = decode(ean.createBitmap());
        assertEquals(BarcodeFormat.EAN_13, result.getBarcodeFormat());
        assertEquals("6901234567892", result.getText());
        assertEquals("12345", result.getResultMetadata().get(ResultMetadataType.UPC_EAN_EXTENSION));
    }

    @Test
    public void dataMatrixDecodesAndMicroQrFallsBackToBlank() throws Exception {
        QrCodeBitmap matrix = new QrCodeBitmap(12, 12, 0, 0, 203, "LOT-42", 1, 1, 0, 1, 0, 0, 0, null);
        Result result = decode(matrix.generate());
        assertEquals(BarcodeFormat.DATA_MATRIX, result.getBarcodeFormat());
        assertEquals("LOT-42", result.getText());

        // This differs from the Data Matrix element above only in the seventh argument, 3 instead
        // of 1.
        QrCodeBitmap micro = new QrCodeBitmap(12, 12, 0, 0, 203, "LOT-42", 3, 1, 0, 1, 0, 0, 0, null);
        Bitmap blank = micro.generate();
        // The fallback is still as wide as the 12-unit element at 203 dpi: 12 / 25.4 × 203 ≈ 95.9,
        // which rounds to 96. It contains no ink at all.
        assertEquals(96, blank.getWidth());
        assertEquals(0, darkPixels(blank));
    }

    @Test
    public void ringTextFollowsItsAlignment() {
        TextOnPathDrawable left = new TextOnPathDrawable(20, 20, 0, 0, 203, "RING");
        left.fontSize = 3;
        TextOnPathDrawable right = new TextOnPathDrawable(20, 20, 0, 0, 203, "RING");
        right.fontSize = 3;
        right.spacing = 2;
        Bitmap a = left.generate(), b = right.generate();
        assertEquals(darkPixels(a) > 0, true);
        // The two elements differ only in spacing, so the bitmaps must differ while the first one
        // still has ink.
        assertEquals(false, a.sameAs(b));
    }

    /** A custom path listing its corners as pairs after one M draws the whole square. */
    @Test
    public void customPathUsesEveryPairAfterOneLetter() {
        ShapeElement square = new ShapeElement(10, 10, 0, 0, 203, 99, 0, 1, null, 0, 0, null);
        square.pathData = "M0,0 800,0 800,800 0,800z";
        Bitmap bmp = square.renderShape();
        // Every pixel must be dark. If the corner pairs after the first were dropped, the fill
        // would not reach across the whole bitmap.
        assertEquals(bmp.getWidth() * bmp.getHeight(), darkPixels(bmp));
    }
}
