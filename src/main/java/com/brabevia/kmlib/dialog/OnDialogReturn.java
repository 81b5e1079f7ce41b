/*
 * Callback receiving a dialog's string output when it is confirmed.
 */
package com.brabevia.kmlib.dialog;

public interface OnDialogReturn {
    public boolean onPositiveReturn(final String output);
}
