package com.brabevia.kmlib.kmcommon.common;

import java.math.BigInteger;
import java.nio.charset.StandardCharsets;
import java.text.DecimalFormat;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

/**
 * String helpers: MD5 keys and time stamps for the HTTP cache, tolerant number parsing, numbers
 * with two decimals, and shortening for logs.
 */
public class KMString {

    /**
     * Lower-case hex MD5 of the UTF-8 bytes, 32 characters.
     */
    public static String stringToMD5(String str) {
        try {
            byte[] digest = MessageDigest.getInstance("MD5").digest(str.getBytes(StandardCharsets.UTF_8));
            // %032x keeps the leading zeros that BigInteger drops, so a digest starting with byte
            // 0x0a gives "0a…" and the result is always 32 characters.
            return String.format("%032x", new BigInteger(1, digest));
        } catch (NoSuchAlgorithmException e) {
            // Returns the input unhashed, so callers still get some key.
            return str;
        }
    }

    /**
     * 0 for null or unparsable text.
     */
    public static long parseStringToLong(String str) {
        try {
            // Surrounding spaces are allowed. Decimals, overflow and null give 0; for example
            // "12.5" gives 0.
            return Long.parseLong(str.trim());
        } catch (Exception e) {
            return 0;
        }
    }

    /**
     * The current time in milliseconds, as text.
     */
    public static String getTimeStampStr() {
        return String.valueOf(System.currentTimeMillis());
    }

    /**
     * At most maxLen characters of str; null gives "".
     */
    public static String getShortStr(String str, int maxLen) {
        if (str == null) {
            return "";
        }
        return str.length() <= maxLen ? str : str.substring(0, maxLen);
    }

    /**
     * Two decimals, for example 113.5 gives "113.50".
     */
    public static String formatDouble2(double value) {
        // Uses the default locale's separator, for example "113,50" in a German locale. Rounding
        // is half-even, so 0.125 gives "0.12".
        return new DecimalFormat("0.00").format(value);
    }
}
