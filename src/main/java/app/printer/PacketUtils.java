package app.printer;

/**
 * Byte array helpers of the packet classes and the T10 page encoder.
 */
class PacketUtils {

    /** Fills the array with zeros and returns it. */
    static byte[] zeroed(byte[] data) {
        java.util.Arrays.fill(data, (byte) 0);
        return data;
    }

    /** Copies len bytes from src[srcPos] to dst[dstPos] and returns dst. */
    static byte[] copyInto(byte[] src, int srcPos, byte[] dst, int dstPos, int len) {
        System.arraycopy(src, srcPos, dst, dstPos, len);
        return dst;
    }

    /** Copies len bytes from src[srcPos] to the start of dst and returns dst. */
    static byte[] copyFrom(byte[] src, int srcPos, byte[] dst, int len) {
        return copyInto(src, srcPos, dst, 0, len);
    }

    /** Length field of a T10 frame: one byte below 192, else two bytes 0xC0|high, low. */
    static byte[] encodeInt(int value) {
        if (value < 192) return new byte[]{(byte) value};
        // 300 = 0x12C encodes as C1 2C; only values below 0x4000 read back through combine, which
        // keeps six bits of the first byte.
        return new byte[]{(byte) (0xC0 | (value >> 8)), (byte) value};
    }

    /** Reads a length field written by encodeInt. */
    static int combine(byte first, byte second) {
        // C1 2C reads as 300; a first byte below 192 is the value itself and the second byte is
        // ignored.
        if ((first & 0xFF) < 192) return first & 0xFF;
        return ((first & 0x3F) << 8) | (second & 0xFF);
    }

    static int lengthSize(int value) {
        // 1 for values below 192, else 2.
        return encodeInt(value).length;
    }

    /** ~(sum of data[from..to]), both ends included. */
    static byte checksum(byte[] data, int from, int to) {
        int sum = 0;
        for (int i = from; i <= to; i++) sum += data[i] & 0xFF;
        // Only the low 8 bits are kept: bytes 01 02 sum to 3 and give 0xFC.
        return (byte) ~sum;
    }

    /** Zeroes the array and returns it. */
    static int[] initStats(int[] stats) {
        java.util.Arrays.fill(stats, 0);
        return stats;
    }

    /** The number of black dots (set bits) in a row. */
    static int bitCount(byte[] row) {
        int n = 0;
        // Masked so a negative byte counts its 8 bits: 0xFF counts 8.
        for (byte b : row) n += Integer.bitCount(b & 0xFF);
        return n;
    }

    static boolean sameRow(byte[] a, byte[] b) {
        return java.util.Arrays.equals(a, b);
    }

    static boolean isBlank(byte[] row) {
        // An empty row counts as blank.
        return leadingZeroBytes(row) == row.length;
    }

    static int leadingZeroBytes(byte[] row) {
        int n = 0;
        while (n < row.length && row[n] == 0) n++;
        return n;
    }
}
