// Stand-in for com.hjq.bar.OnTitleBarListener (the TitleBar library is not served here): the
// listener the app's screens hand to TitleBar; every method has a default, as the callers expect.
package com.hjq.bar;

public interface OnTitleBarListener {

    default void onLeftClick(TitleBar titleBar) {
    }

    default void onTitleClick(TitleBar titleBar) {
    }

    default void onRightClick(TitleBar titleBar) {
    }
}
