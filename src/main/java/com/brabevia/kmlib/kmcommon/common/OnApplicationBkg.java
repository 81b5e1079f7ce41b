/*
 * Declares callbacks for the application moving to background and back to front.
 */
package com.brabevia.kmlib.kmcommon.common;

public interface OnApplicationBkg {
    void onBackground();
    void onFront();
}
