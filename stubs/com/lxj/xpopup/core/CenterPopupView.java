// Stand-in for XPopup's com.lxj.xpopup.core.CenterPopupView (XPopup is not served here): a popup
// shown in the middle of the screen, sized by its content.
package com.lxj.xpopup.core;

import android.content.Context;

public class CenterPopupView extends BasePopupView {

    public CenterPopupView(Context context) {
        super(context);
    }
}
