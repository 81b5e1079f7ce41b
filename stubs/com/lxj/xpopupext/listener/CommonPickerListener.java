// Stand-in for XPopupExt's com.lxj.xpopupext.listener.CommonPickerListener (XPopupExt is not served
// here): what the list picker reports, the chosen position and text, or a cancel.
package com.lxj.xpopupext.listener;

public interface CommonPickerListener {

    void onItemSelected(int position, String text);

    void onCancel();
}
