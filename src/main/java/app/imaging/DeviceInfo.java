/*
 * Static text helpers: a time stamp for log lines, URL encoding and decoding, a setting read from
 * KMini, and the conversion of lists to and from comma-separated strings. The three list writers
 * all go through join, and the list readers parse each piece of stringToStringList, so both
 * directions use the same separator. decodeString cuts a reply at its first zero byte.
 */
package app.imaging;

import com.brabevia.kmlib.kmcommon.common.KMini;

import java.io.UnsupportedEncodingException;
import java.net.URLDecoder;
import java.net.URLEncoder;
import java.nio.charset.Charset;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Locale;

/**
 * Text helpers: the time prefix of log lines, the URL encoding of label texts stored in XML, the
 * comma-separated lists of label fields and stored settings.
 */
public class DeviceInfo {
    private static final String LIST_SEPARATOR = ",";

    public static String getLogPrefix() {
        // A new formatter per call avoids sharing a SimpleDateFormat, which is not thread-safe,
        // between callers.
        return new SimpleDateFormat("HH:mm:ss.SSS", Locale.US).format(new Date());
    }

    public static String encode(String text, Charset charset) {
        // URLEncoder writes spaces as '+', which decode turns back into spaces.
        return URLEncoder.encode(text, charset);
    }

    public static String decode(String text, String charset) throws UnsupportedEncodingException {
        // Throws when the charset name is not supported; a malformed percent sequence throws
        // IllegalArgumentException.
        return URLDecoder.decode(text, charset);
    }

    /**
     * A stored setting, "" when none was saved.
     */
    public static String getString(String key) {
        return KMini.getInstance().getString(key, "");
    }

    private static String join(List<?> list) {
        // A null list writes as "", the same text an empty list gives, and stringToStringList
        // reads that back as an empty list.
        if (list == null) {
            return "";
        }
        StringBuilder sb = new StringBuilder();
        for (int i = 0; i < list.size(); i++) {
            if (i > 0) {
                sb.append(LIST_SEPARATOR);
            }
            // Elements are written with their toString, e.g. the floats 1.5 and 2 give "1.5,2.0".
            sb.append(list.get(i));
        }
        return sb.toString();
    }

    public static String floatListToString(List<Float> list) {
        return join(list);
    }

    public static String intListToString(List<Integer> list) {
        return join(list);
    }

    public static String stringListToString(List<String> list) {
        return join(list);
    }

    public static List<String> stringToStringList(String text) {
        List<String> list = new ArrayList<>();
        // Checked first because splitting "" would give one empty element instead of an empty
        // list.
        if (text == null || text.isEmpty()) {
            return list;
        }
        // Limit -1 keeps trailing empty pieces: "a,,b," gives a, "", b, "", so the piece count
        // matches what join wrote.
        for (String s : text.split(LIST_SEPARATOR, -1)) {
            list.add(s);
        }
        return list;
    }

    public static List<Integer> stringToIntList(String text) {
        List<Integer> list = new ArrayList<>();
        for (String s : stringToStringList(text)) {
            // Each piece is trimmed; an empty or non-numeric piece throws NumberFormatException,
            // so "1,,2" fails as a whole.
            list.add(Integer.parseInt(s.trim()));
        }
        return list;
    }

    public static List<Float> stringToFloatList(String text) {
        List<Float> list = new ArrayList<>();
        for (String s : stringToStringList(text)) {
            // Same rule as the int list: one bad piece throws for the whole text.
            list.add(Float.parseFloat(s.trim()));
        }
        return list;
    }

    /**
     * The text of a reply: the bytes up to the first zero byte.
     */
    public static String decodeString(byte[] data) {
        int len = 0;
        while (len < data.length && data[len] != 0) len++;
        return new String(data, 0, len);
    }
}
