package app.printer;

/**
 * Byte array helpers of the packet classes.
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
}
