/*
 * The code and add-on are stored with setContent, and draw then turns them into a bitmap scaled to
 * the given width. Digits become a string of 0/1 modules: the main 95-module pattern from
 * mainModules and an optional add-on pattern from addOnModules. Each '1' module becomes a black
 * bar of width width/total. The band of textHeight pixels holds the digits, below the main bars
 * and above the add-on bars.
 */
package render;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;

/**
 * Draws an EAN-13 code the way it is printed on goods: the first digit left of the bars, the other
 * twelve under the two halves, longer guard bars, and an optional EAN-2/EAN-5 add-on on the right
 * with its digits above it.
 */
public class EanBarcodeBuilder {
    /**
     * Seven-module L pattern for each digit 0–9. rCode and gCode derive the other two sets from
     * it.
     */
    private static final String[] L_CODES = {"0001101", "0011001", "0010011", "0111101", "0100011",
            "0110001", "0101111", "0111011", "0110111", "0001011"};
    /**
     * Indexed by the first digit, which is not drawn as bars. It picks L or G for each of the six
     * left-hand digits.
     */
    private static final String[] FIRST_DIGIT_PARITY = {"LLLLLL", "LLGLGG", "LLGGLG", "LLGGGL", "LGLLGG",
            "LGGLLG", "LGGGLL", "LGLGLG", "LGLGGL", "LGGLGL"};
    private static final String[] ADDON5_PARITY = {"GGLLL", "GLGLL", "GLLGL", "GLLLG", "LGGLL",
            "LLGGL", "LLLGG", "LGLGL", "LGLLG", "LLGLG"};
    private static final String[] ADDON2_PARITY = {"LL", "LG", "GL", "GG"};

    private String code = "";
    private String addOn = "";
    private int textHeight;
    private int textSize;

    /**
     * @param code       12 digits (the check digit is added) or 13 digits
     * @param addOn      "", 2 or 5 digits
     * @param textHeight height of the digit band in px
     * @param textSize   digit size in px
     */
    public void setContent(String code, String addOn, int textHeight, int textSize) {
        this.code = code == null ? "" : code.trim();
        this.addOn = addOn == null ? "" : addOn.trim();
        this.textHeight = textHeight;
        this.textSize = textSize;
    }

    private static String lCode(int d) {
        return L_CODES[d];
    }

    /**
     * G pattern: the R pattern read backwards.
     */
    private static String gCode(int d) {
        return new StringBuilder(rCode(d)).reverse().toString();
    }

    /**
     * R pattern: the L pattern with every module flipped.
     */
    private static String rCode(int d) {
        StringBuilder sb = new StringBuilder();
        for (char c : L_CODES[d].toCharArray()) {
            sb.append(c == '0' ? '1' : '0');
        }
        return sb.toString();
    }

    private static boolean isDigits(String s) {
        return s.matches("\\d+");
    }

    private static String mainModules(String digits) {
        // Start guard 101, six left digits, centre guard 01010, six right digits in R, end guard
        // 101: 3+42+5+42+3 = 95 modules.
        int first = digits.charAt(0) - '0';
        StringBuilder sb = new StringBuilder("101");
        for (int i = 1; i <= 6; i++) {
            int d = digits.charAt(i) - '0';
            sb.append(FIRST_DIGIT_PARITY[first].charAt(i - 1) == 'L' ? lCode(d) : gCode(d));
        }
        sb.append("01010");
        for (int i = 7; i <= 12; i++) {
            sb.append(rCode(digits.charAt(i) - '0'));
        }
        return sb.append("101").toString();
    }

    private static String addOnModules(String digits) {
        String parity;
        if (digits.length() == 2) {
            // A two-digit add-on picks its parity by value mod 4, e.g. "34" gives 2, so GL.
            parity = ADDON2_PARITY[Integer.parseInt(digits) % 4];
        } else {
            int sum = 0;
            for (int i = 0; i < 5; i++) {
                // Weights 3 and 9 alternate. For "52495" the sum is 15+18+12+81+15 = 141, which
                // gives parity entry 1, GLGLL.
                sum += (digits.charAt(i) - '0') * (i % 2 == 0 ? 3 : 9);
            }
            parity = ADDON5_PARITY[sum % 10];
        }
        // Start pattern 1011, then each digit's seven modules with 01 between digits: 4+14+2 = 20
        // modules for two digits, 4+35+8 = 47 for five.
        StringBuilder sb = new StringBuilder("1011");
        for (int i = 0; i < digits.length(); i++) {
            if (i > 0) {
                sb.append("01");
            }
            int d = digits.charAt(i) - '0';
            sb.append(parity.charAt(i) == 'L' ? lCode(d) : gCode(d));
        }
        return sb.toString();
    }

    private static int checkDigit(String twelve) {
        int sum = 0;
        for (int i = 0; i < 12; i++) {
            // Weights 1 and 3 alternate from the first digit. For "123456789012" the sum is 92, so
            // the check digit is (10 - 2) % 10 = 8.
            sum += (twelve.charAt(i) - '0') * (i % 2 == 0 ? 1 : 3);
        }
        return (10 - sum % 10) % 10;
    }

    public Bitmap draw(int width, int height) {
        Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bitmap);
        canvas.drawColor(Color.WHITE);
        String digits = code;
        if (digits.length() == 12 && isDigits(digits)) {
            digits = digits + checkDigit(digits);
        }
        // Any code that is not 13 digits after the check-digit step leaves the bitmap plain white.
        if (digits.length() != 13 || !isDigits(digits)) {
            return bitmap;
        }
        // An add-on of another length or with non-digits is silently dropped, and the main code is
        // still drawn.
        boolean withAddOn = (addOn.length() == 2 || addOn.length() == 5) && isDigits(addOn);
        String main = mainModules(digits);
        String extra = withAddOn ? addOnModules(addOn) : "";
        // 7 modules for the leading digit, the code, a 9-module gap before the add-on, 2 at the end
        int total = 7 + main.length() + (withAddOn ? 9 + extra.length() : 0) + 2;
        // e.g. without an add-on the total is 7+95+2 = 104 modules; with a five-digit add-on it is
        // 7+95+9+47+2 = 160. Module widths stay fractional.
        float module = (float) width / total;

        Paint bar = new Paint();
        bar.setColor(Color.BLACK);
        Paint text = new Paint();
        text.setColor(Color.BLACK);
        text.setTextSize(textSize);
        text.setTextAlign(Paint.Align.CENTER);

        float barBottom = height - textHeight;
        float guardBottom = height - textHeight / 2f;
        float left = 7 * module;
        for (int i = 0; i < main.length(); i++) {
            if (main.charAt(i) == '1') {
                // Guard modules are the three start modules, the five centre modules at 45–49 and
                // the three end ones from 92. They reach halfway into the digit band.
                boolean guard = i < 3 || (i >= 45 && i < 50) || i >= 92;
                canvas.drawRect(left + i * module, 0, left + (i + 1) * module, guard ? guardBottom : barBottom, bar);
            }
        }
        // Centres text of textSize in the band under the bars, measured up from the bottom and
        // less the font's descent.
        float baseline = height - (textHeight - textSize) / 2f - text.descent();
        canvas.drawText(digits.substring(0, 1), 3.5f * module, baseline, text);
        for (int i = 0; i < 6; i++) {
            // Each digit sits at the centre of its seven modules. Left digits come after the
            // 3-module start guard, right digits after module 50, past the centre guard.
            canvas.drawText(digits.substring(1 + i, 2 + i), left + (3 + 7 * i + 3.5f) * module, baseline, text);
            canvas.drawText(digits.substring(7 + i, 8 + i), left + (50 + 7 * i + 3.5f) * module, baseline, text);
        }
        if (withAddOn) {
            float addLeft = left + (main.length() + 9) * module;
            for (int i = 0; i < extra.length(); i++) {
                if (extra.charAt(i) == '1') {
                    // Add-on bars start at textHeight, leaving the top band free for the add-on
                    // digits.
                    canvas.drawRect(addLeft + i * module, textHeight, addLeft + (i + 1) * module, guardBottom, bar);
                }
            }
            float addBaseline = textHeight - (textHeight - textSize) / 2f - text.descent();
            for (int i = 0; i < addOn.length(); i++) {
                // Add-on digits are centred on their seven modules: 4 start modules, then 9 per
                // digit including the 01 separator.
                canvas.drawText(addOn.substring(i, i + 1), addLeft + (4 + 9 * i + 3.5f) * module, addBaseline, text);
            }
        }
        return bitmap;
    }
}
