package app.imaging;

/**
 * Formatting helpers for bytes and strings: hex dumps of printer traffic for the log.
 */
public class ByteFormatter {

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
        return HexUtils.toHexString(data, 0, Math.min(length, data.length), HexUtils.HexStyle.Space);
    }
}
