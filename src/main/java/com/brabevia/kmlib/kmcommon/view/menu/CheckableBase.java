/*
 * Base for list items whose views get no default click listener.
 */
package com.brabevia.kmlib.kmcommon.view.menu;

import android.view.View;

public abstract class CheckableBase extends ItemBase {

    @Override
    protected void postInitView(View view) {
    }
}
