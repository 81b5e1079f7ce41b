package app.imaging;

import java.lang.reflect.Method;
import java.nio.charset.Charset;
import java.util.UUID;
import java.util.concurrent.atomic.AtomicInteger;

/**
 * Formatting helpers for bytes and strings: hex dumps of printer traffic for the log, ids of label
 * elements, serial-number values and the character classes the text renderers split on.
 */
public class ByteFormatter {
    /**
     * Shared by generateId and newSerialName, so two ids made in the same millisecond still
     * differ.
     */
    private static final AtomicInteger idCounter = new AtomicInteger();

    public static String format(byte[] data) {
        return format(data, data == null ? 0 : data.length);
    }

    /**
     * The first {@code length} bytes as space-separated hex.
     */
    public static String format(byte[] data, int length) {
        if (data == null) {
            return "null";
        }
        // A length past the end is clamped: a 3-byte array with length 10 dumps 3 bytes.
        return HexUtils.toHexString(data, 0, Math.min(length, data.length), HexUtils.HexStyle.Space);
    }

    public static String generateUuid() {
        return UUID.randomUUID().toString();
    }

    /**
     * Id of an element created at run time (table cells, clones): unique within the process.
     */
    public static String generateId() {
        // Time in hex followed by the counter in decimal: time 0xff and counter 7 give "Eff7".
        return "E" + Long.toHexString(System.currentTimeMillis()) + idCounter.incrementAndGet();
    }

    public static String newId() {
        return generateId();
    }

    /**
     * A fresh serial-counter name with the given prefix.
     */
    public static String newSerialName(String prefix) {
        return prefix + Long.toHexString(System.currentTimeMillis()) + idCounter.incrementAndGet();
    }

    /**
     * "fn:" formulas: the name is a no-argument String method applied to the bound text
     * (e.g. "fn:toUpperCase", "fn:trim"); an unknown name leaves the text as it is.
     */
    public static String applyFunction(String fn, String text) {
        try {
            // Only public no-argument String methods resolve; a name needing arguments, or a null
            // text, lands in the catch and returns text unchanged.
            Method method = String.class.getMethod(fn.trim());
            // valueOf turns non-String results into text: "fn:length" on "hello" gives "5".
            return String.valueOf(method.invoke(text));
        } catch (Exception e) {
            Logger.logPlain("applyFunction(" + fn + "): " + e);
            return text;
        }
    }

    /**
     * Leading sign and digits of s; 0 when there are none.
     */
    public static int parseInt(String s) {
        try {
            String t = s.trim();
            // One leading sign is allowed: "+12ab" gives 12, while "-", "abc", "" or null fail to
            // parse and give 0, as does a value beyond the int range.
            int end = t.startsWith("-") || t.startsWith("+") ? 1 : 0;
            while (end < t.length() && t.charAt(end) >= '0' && t.charAt(end) <= '9') {
                end++;
            }
            return Integer.parseInt(t.substring(0, end));
        } catch (Exception e) {
            return 0;
        }
    }

    public static String formatDouble(double v) {
        // Locale.US keeps '.' as the decimal point whatever the device locale: 1.5 gives
        // "1.500000".
        return String.format(java.util.Locale.US, "%.6f", v);
    }

    private static int digitCount(String fmt, String pos) {
        int n = 0;
        if (fmt != null) {
            for (int i = 0; i < fmt.length(); i++) {
                if (fmt.charAt(i) == '#') {
                    n++;
                }
            }
        }
        // Without any '#' the width is that of pos, so "007" stepped by 1 gives "008".
        return n > 0 ? n : (pos == null ? 0 : pos.length());
    }

    /**
     * The serial position moved on by step, zero-padded to the digit count of fmt ('#' = digit).
     * A position that is not a number stays as it is.
     */
    public static String nextValue(String fmt, String pos, int step) {
        long value;
        try {
            // A null or non-numeric pos returns pos itself; "0099" stepped by 1 with fmt "####"
            // gives "0100".
            value = Long.parseLong(pos.trim()) + step;
        } catch (Exception e) {
            return pos;
        }
        StringBuilder digits = new StringBuilder(Long.toString(value));
        int width = digitCount(fmt, pos);
        while (digits.length() < width) {
            digits.insert(0, '0');
        }
        return digits.toString();
    }

    /**
     * The printed serial: the digits of nextValue(fmt, pos, step) poured into the '#' places of
     * fmt from the right; other characters of fmt are printed as they are.
     */
    public static String formatValue(String fmt, String pos, int step) {
        String digits = nextValue(fmt, pos, step);
        if (fmt == null || fmt.indexOf('#') < 0) {
            return digits;
        }
        StringBuilder out = new StringBuilder(fmt);
        // Digits fill the '#' places from the right: fmt "A-####", pos "12", step 1 gives
        // "A-0013"; with fmt "##" and value 123 the result is "123".
        int d = digits.length() - 1;
        for (int i = out.length() - 1; i >= 0; i--) {
            if (out.charAt(i) == '#') {
                out.setCharAt(i, d >= 0 ? digits.charAt(d--) : '0');
            }
        }
        // digits wider than the format keep their high part in front
        return d >= 0 ? digits.substring(0, d + 1) + out : out.toString();
    }

    /**
     * The text re-read through the given charset (characters it cannot hold become '?').
     */
    public static String convertEncoding(String text, String charset) {
        // Charset.forName throws for an unknown or unsupported name; nothing here catches it.
        Charset cs = Charset.forName(charset);
        return new String(text.getBytes(cs), cs);
    }

    public static String convert(String text, String charset) {
        return convertEncoding(text, charset);
    }

    /**
     * ASCII letters and digits, the characters a word is made of when text wraps ("ab 中" gives
     * [ab][space][中]).
     */
    public static boolean isAlphanumeric(char c) {
        // Non-ASCII letters such as 'é' are not word characters, so wrapping may break beside them
        // like beside CJK.
        return c < 0x80 && Character.isLetterOrDigit(c);
    }

    /**
     * Characters drawn with a full-width advance: CJK ideographs, CJK punctuation and full-width
     * forms.
     */
    public static boolean isWideChar(char c) {
        Character.UnicodeBlock b = Character.UnicodeBlock.of(c);
        // In General Punctuation only code points from 0x2018 up count as wide; the earlier ones
        // keep a normal advance.
        return b == Character.UnicodeBlock.CJK_UNIFIED_IDEOGRAPHS
                || b == Character.UnicodeBlock.CJK_UNIFIED_IDEOGRAPHS_EXTENSION_A
                || b == Character.UnicodeBlock.CJK_COMPATIBILITY_IDEOGRAPHS
                || b == Character.UnicodeBlock.CJK_SYMBOLS_AND_PUNCTUATION
                || b == Character.UnicodeBlock.HALFWIDTH_AND_FULLWIDTH_FORMS
                || b == Character.UnicodeBlock.GENERAL_PUNCTUATION && c >= 0x2018;
    }
}
