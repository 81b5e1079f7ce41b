/*
 * Callback receiving the edited JSForm.JSARGS list when the form is confirmed.
 */
package com.brabevia.kmlib.dialog;

import java.util.List;

public interface OnMultiEditDialogReturn {
    public boolean onPositiveReturn(final List<JSForm.JSARGS> output);
}
