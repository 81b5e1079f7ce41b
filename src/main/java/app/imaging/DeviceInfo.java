package app.imaging;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

/**
 * Text helpers: the time prefix of log lines.
 */
public class DeviceInfo {

    public static String getLogPrefix() {
        return new SimpleDateFormat("HH:mm:ss.SSS", Locale.US).format(new Date());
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
