package com.brabevia.kmlib.kmcommon.common;

/**
 * Enum helpers: constants that carry an int value, and lookup of a constant by its text.
 */
public class KMEnum2 {

    public interface IValue {
        int getvalue();
    }

    /**
     * The constant whose toString() equals the text, else defaultValue.
     */
    public static <T> T findEnum(T[] values, String str, T defaultValue) {
        // Null text and no match both give defaultValue. Matching compares toString exactly, so
        // case matters.
        if (str != null) {
            for (T value : values) {
                if (str.equals(value.toString())) {
                    return value;
                }
            }
        }
        return defaultValue;
    }
}
