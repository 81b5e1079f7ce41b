/*
 * Selects whether Data Matrix encoding adds a minimum-size hint taken from the requested
 * dimensions.
 */
package com.brabevia.kmlib.kmcommon.helper;

public enum EMinSizeType {
    TYPE_MIN,
    TYPE_AUTO,
}
