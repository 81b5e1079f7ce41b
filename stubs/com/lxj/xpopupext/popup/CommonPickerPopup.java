// Stand-in for XPopupExt's com.lxj.xpopupext.popup.CommonPickerPopup (XPopupExt is not served here):
// a list picker at the bottom of the screen. setPickerData(list) sets the items, setCurrentItem(position)
// the preselected one, setCommonPickerListener(listener) the listener. Tapping a row
// selects it; "确定" reports the selection, "取消" cancels; both close the picker.
package com.lxj.xpopupext.popup;

import android.content.Context;
import android.graphics.Color;
import android.view.Gravity;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import com.lxj.xpopup.core.BasePopupView;
import com.lxj.xpopupext.listener.CommonPickerListener;

import java.util.ArrayList;
import java.util.List;

public class CommonPickerPopup extends BasePopupView {

    private List<String> items = new ArrayList<>();
    private int currentItem;
    private CommonPickerListener listener;
    private final List<TextView> rows = new ArrayList<>();

    public CommonPickerPopup(Context context) {
        super(context);
    }

    public CommonPickerPopup setPickerData(List<String> list) {
        items = list;
        return this;
    }

    public CommonPickerPopup setCurrentItem(int position) {
        currentItem = position;
        return this;
    }

    public CommonPickerPopup setCommonPickerListener(CommonPickerListener listener) {
        this.listener = listener;
        return this;
    }

    @Override
    protected void onCreate() {
        LinearLayout content = new LinearLayout(getContext());
        content.setOrientation(LinearLayout.VERTICAL);
        content.setBackgroundColor(Color.WHITE);
        LinearLayout buttons = new LinearLayout(getContext());
        TextView cancel = row("取消");
        TextView confirm = row("确定");
        buttons.addView(cancel, new LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.WRAP_CONTENT, 1));
        buttons.addView(confirm, new LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.WRAP_CONTENT, 1));
        content.addView(buttons);
        LinearLayout list = new LinearLayout(getContext());
        list.setOrientation(LinearLayout.VERTICAL);
        for (int i = 0; i < items.size(); i++) {
            TextView row = row(items.get(i));
            final int position = i;
            row.setOnClickListener(v -> select(position));
            rows.add(row);
            list.addView(row);
        }
        ScrollView scroll = new ScrollView(getContext());
        scroll.addView(list);
        content.addView(scroll);
        addView(content);
        select(currentItem);
        cancel.setOnClickListener(v -> {
            dismiss();
            if (listener != null) listener.onCancel();
        });
        confirm.setOnClickListener(v -> {
            dismiss();
            if (listener != null && currentItem >= 0 && currentItem < items.size()) {
                listener.onItemSelected(currentItem, items.get(currentItem));
            }
        });
    }

    private TextView row(String text) {
        TextView view = new TextView(getContext());
        int pad = (int) (12 * getResources().getDisplayMetrics().density);
        view.setPadding(pad, pad, pad, pad);
        view.setGravity(Gravity.CENTER);
        view.setText(text);
        view.setTextColor(0xFF333333);
        return view;
    }

    private void select(int position) {
        currentItem = position;
        for (int i = 0; i < rows.size(); i++) {
            rows.get(i).setBackgroundColor(i == position ? 0xFFDDEEFF : Color.TRANSPARENT);
        }
    }
}
