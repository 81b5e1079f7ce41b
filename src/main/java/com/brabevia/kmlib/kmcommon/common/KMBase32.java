/*
 * Converts bytes to and from base32 text whose digits are 0-9 then A-V, with no padding
 * characters. encode packs every 5 bytes (40 bits) into 8 five-bit digits, and a trailing 1 to 4
 * bytes into 2, 4, 5 or 7 digits with the unused low bits set to zero. decode reverses this,
 * accepts upper or lower case, and returns null for a length remainder of 1, 3 or 6 or any
 * character outside the alphabet. The char helpers map a single digit each way.
 */
package com.brabevia.kmlib.kmcommon.common;

import java.security.InvalidParameterException;

public abstract class KMBase32 {

    /**
     * Values 0-9 become '0'-'9' and 10-31 become 'A'-'V' (31 gives 'A' + 21 = 'V'); anything out
     * of range becomes 'Z', which toBase32Byte rejects.
     */
    public static char toBase32Char(int num) {
        if (num < 0) {
            return 'Z';
        }
        if (num < 10) {
            return (char) ('0' + num);
        }
        else if (num < 32) {
            return (char) ('A' + num - 10);
        }
        return 'Z';
    }

    public static char toBase32Char(byte b) {
        if (b < 10) {
            return (char) ('0' + b);
        }
        else if (b < 32) {
            return (char) ('A' + b - 10);
        }
        return 'Z';
    }

    /**
     * Inverse of toBase32Char, case-insensitive; any other character throws
     * InvalidParameterException, which decode turns into a null result.
     */
    public static byte toBase32Byte(char ch) throws InvalidParameterException {
        int num;
        if (ch >= '0' && ch <= '9') {
            num = ch - '0';
        }
        else if (ch >= 'A' && ch <= 'V') {
            num = ch - 'A' + 10;
        }
        else if (ch >= 'a' && ch <= 'v') {
            num = ch - 'a' + 10;
        }
        else {
            throw new InvalidParameterException();
        }
        return (byte) num;
    }

    /**
     * Base32Ex,每5个Byte转换成8个Char,不足5个Byte的按下列规律补齐
     * A byte数: 0,  1,  2,  3,  4,  5
     * C char数: 0,  2,  4,  5,  7,  8
     */
    public static String encode(byte[] source) {
        if (null == source) {
            return null;
        }
        // Capacity rounds up to whole 8-digit groups: 6 bytes reserve 16 chars, though only 10 are
        // written.
        StringBuilder out = new StringBuilder(((source.length + 4) / 5) * 8);
        int offset = 0;
        int end = source.length;

        // Each full group spreads 40 bits over 8 digits; for example {0, 0, 0, 0, 1} encodes to
        // "00000001".
        while (offset + 5 <= end) {
            out.append(toBase32Char(((source[offset] & 0xFF) >>> 3)));
            out.append(toBase32Char(((source[offset] & 7) << 2) | ((source[offset + 1] & 0xFF) >>> 6)));
            // The sign-extended byte needs no 0xFF mask here because & 31 keeps only original bits
            // 1-5; for 0xFF this gives 31.
            out.append(toBase32Char((source[offset + 1] >>> 1 & 31)));
            out.append(toBase32Char(((source[offset + 1] & 1) << 4) | ((source[offset + 2] & 0xFF) >>> 4)));
            out.append(toBase32Char(((source[offset + 2] & 15) << 1) | ((source[offset + 3] & 0xFF) >>> 7)));
            out.append(toBase32Char((source[offset + 3] >>> 2 & 31)));
            out.append(toBase32Char(((source[offset + 3] & 3) << 3) | ((source[offset + 4] & 0xFF) >>> 5)));
            out.append(toBase32Char((source[offset + 4] & 31)));
            offset += 5;
        }

        // Tail bytes use the same bit layout, with the last digit padded by zero bits; a lone 0xFF
        // gives digits 31 and 7 << 2 = 28, that is "VS".
        switch (end - offset) {

            case 1:
                out.append(toBase32Char(((source[offset] & 0xFF) >>> 3)));
                out.append(toBase32Char(((source[offset] & 7) << 2)));
                break;

            case 2:
                out.append(toBase32Char(((source[offset] & 0xFF) >>> 3)));
                out.append(toBase32Char(((source[offset] & 7) << 2) | ((source[offset + 1] & 0xFF) >>> 6)));
                out.append(toBase32Char((source[offset + 1] >>> 1 & 31)));
                out.append(toBase32Char(((source[offset + 1] & 1) << 4)));
                break;

            case 3:
                out.append(toBase32Char(((source[offset] & 0xFF) >>> 3)));
                out.append(toBase32Char(((source[offset] & 7) << 2) | ((source[offset + 1] & 0xFF) >>> 6)));
                out.append(toBase32Char((source[offset + 1] >>> 1 & 31)));
                out.append(toBase32Char(((source[offset + 1] & 1) << 4) | ((source[offset + 2] & 0xFF) >>> 4)));
                out.append(toBase32Char(((source[offset + 2] & 15) << 1)));
                break;

            case 4:
                out.append(toBase32Char(((source[offset] & 0xFF) >>> 3)));
                out.append(toBase32Char(((source[offset] & 7) << 2) | ((source[offset + 1] & 0xFF) >>> 6)));
                out.append(toBase32Char((source[offset + 1] >>> 1 & 31)));
                out.append(toBase32Char(((source[offset + 1] & 1) << 4) | ((source[offset + 2] & 0xFF) >>> 4)));
                out.append(toBase32Char(((source[offset + 2] & 15) << 1) | ((source[offset + 3] & 0xFF) >>> 7)));
                out.append(toBase32Char((source[offset + 3] >>> 2 & 31)));
                out.append(toBase32Char(((source[offset + 3] & 3) << 3)));
                break;

            default:
                // 0
                break;
        }

        return out.toString();
    }

    /**
     * Base32Ex,每8个Char转成5个Byte
     * Char数: 0,  2,  4,  5,  7,  8
     * Byte数: 0,  1,  2,  3,  4,  5
     */
    public static byte[] decode(String source) {
        if (null == source) {
            return null;
        }
        // Output size: 5 bytes per full 8-digit group plus 1, 2, 3 or 4 for a tail of 2, 4, 5 or 7
        // digits; 10 chars give 5 + 1 = 6 bytes.
        int length = source.length() / 8 * 5;
        switch (source.length() % 8) {
            case 0:
                break;

            case 2:
                ++length;
                break;

            case 4:
                length += 2;
                break;

            case 5:
                length += 3;
                break;

            case 7:
                length += 4;
                break;

            // Tails of 1, 3 or 6 digits cannot come from encode, so the input is rejected.
            default:
                return null;
        }

        byte[] out = new byte[length];
        int index = 0;
        int offset = 0;
        // Holds the digit values of one group; the tail reuses it and reads only the slots it
        // filled.
        byte[] bytes = new byte[8];

        try {
            while (offset + 8 <= source.length()) {
                for (int i = 0; i < 8; ++i) {
                    bytes[i] = toBase32Byte(source.charAt(offset + i));
                }
                // Digit values are 0-31, so the shifts stay non-negative and the byte cast drops
                // the bits above the low eight.
                out[index++] = (byte) ((bytes[0] << 3) | (bytes[1] >>> 2 & 7));
                out[index++] = (byte) (((bytes[1] & 3) << 6) | (bytes[2] << 1) | (bytes[3] >>> 4 & 1));
                out[index++] = (byte) (((bytes[3] & 15) << 4) | (bytes[4] >>> 1 & 15));
                out[index++] = (byte) (((bytes[4] & 1) << 7) | (bytes[5] << 2) | (bytes[6] >>> 3 & 3));
                out[index++] = (byte) (((bytes[6] & 7) << 5) | bytes[7]);
                offset += 8;
            }
            // Reads the 2 to 7 leftover digits into the start of the buffer.
            for (int i = 0; offset < source.length(); ++i, ++offset) {
                bytes[i] = toBase32Byte(source.charAt(offset));
            }

            // Bits of the final digit beyond the last whole byte are ignored, so "VS" and "VV"
            // both decode to {0xFF}.
            switch (source.length() % 8) {

                case 2:
                    out[index++] = (byte) ((bytes[0] << 3) | (bytes[1] >>> 2 & 7));
                    break;

                case 4:
                    out[index++] = (byte) ((bytes[0] << 3) | (bytes[1] >>> 2 & 7));
                    out[index++] = (byte) (((bytes[1] & 3) << 6) | (bytes[2] << 1) | (bytes[3] >>> 4 & 1));
                    break;

                case 5:
                    out[index++] = (byte) ((bytes[0] << 3) | (bytes[1] >>> 2 & 7));
                    out[index++] = (byte) (((bytes[1] & 3) << 6) | (bytes[2] << 1) | (bytes[3] >>> 4 & 1));
                    out[index++] = (byte) (((bytes[3] & 15) << 4) | (bytes[4] >>> 1 & 15));
                    break;

                case 7:
                    out[index++] = (byte) ((bytes[0] << 3) | (bytes[1] >>> 2 & 7));
                    out[index++] = (byte) (((bytes[1] & 3) << 6) | (bytes[2] << 1) | (bytes[3] >>> 4 & 1));
                    out[index++] = (byte) (((bytes[3] & 15) << 4) | (bytes[4] >>> 1 & 15));
                    out[index++] = (byte) (((bytes[4] & 1) << 7) | (bytes[5] << 2) | (bytes[6] >>> 3 & 3));
                    break;

                default:
                    // 0
                    break;
            }
        } catch (InvalidParameterException e) {
            return null;
        }
        return out;
    }
}
