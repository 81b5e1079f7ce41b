/*
 * Parses loose text flags into a Boolean, mainly by looking at the first character, and falls back
 * to a caller-chosen default for empty or unrecognised input.
 */
package com.brabevia.kmlib.kmcommon.common;

import android.text.TextUtils;

@SuppressWarnings("unused")
public class KMBoolean {

    public static Boolean valueOf(String value) {
        return valueOf(value, false);
    }

    /**
     * Null or empty text returns defaultvalue. A first character of t, y, a digit 1..9 or '+'
     * gives true; f, n, '0' or '-' gives false, so "10" is true and "0.5" is false.
     */
    public static Boolean valueOf(String value, boolean defaultvalue) {
        if (TextUtils.isEmpty(value))
            return defaultvalue;

        switch (value.charAt(0)) {
            case 't': // true
            case 'T':
                return true;

            case 'F': // False
            case 'f':
                return false;

            case 'N': // No
            case 'n':
                return false;

            // Only a second letter n makes this true: "on" is true, while "o", "off" and "ok" are
            // all false.
            case 'O': // On,ok
            case 'o':
                if (value.length() == 1)
                    return false;
                if (value.charAt(1) == 'n' || value.charAt(1) == 'N')
                    return true;
                return false;

            case 'Y': // Yes
            case 'y':
                return true;

            case '0':
                return false;

            case '1':
            case '2':
            case '3':
            case '4':
            case '5':
            case '6':
            case '7':
            case '8':
            case '9':
                return true;

            case '+':
                return true;

            case '-':
                return false;

            // Any other first character, such as a leading space in " true", returns defaultvalue.
            default:
                return defaultvalue;
        }
    }
}
