// Stand-in for com.hjq.bar.TitleBar (the TitleBar library is not served here): a bar with a left
// button, a centred title and a right button that call the OnTitleBarListener. The layout sets
// the texts through the attributes leftTitle, title and rightTitle (declared in the app's res).
package com.hjq.bar;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.widget.FrameLayout;
import android.widget.TextView;

import java.util.Arrays;

public class TitleBar extends FrameLayout {

    private final TextView leftView;
    private final TextView titleView;
    private final TextView rightView;
    private OnTitleBarListener listener;

    public TitleBar(Context context) {
        this(context, null);
    }

    public TitleBar(Context context, AttributeSet attrs) {
        super(context, attrs);
        leftView = addText(Gravity.START | Gravity.CENTER_VERTICAL);
        titleView = addText(Gravity.CENTER);
        rightView = addText(Gravity.END | Gravity.CENTER_VERTICAL);
        titleView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 17);
        // Only the three texts are read from the layout; the library's other attributes, such as
        // icons and colours, have no effect in this stub.
        if (attrs != null) {
            String[] names = {"leftTitle", "title", "rightTitle"};
            TextView[] views = {leftView, titleView, rightView};
            int[] ids = new int[names.length];
            for (int i = 0; i < names.length; i++) {
                ids[i] = getResources().getIdentifier(names[i], "attr", context.getPackageName());
            }
            int[] sorted = ids.clone();
            Arrays.sort(sorted);
            TypedArray a = context.obtainStyledAttributes(attrs, sorted);
            for (int i = 0; i < names.length; i++) {
                CharSequence text = a.getText(Arrays.binarySearch(sorted, ids[i]));
                if (text != null) {
                    views[i].setText(text);
                }
            }
            a.recycle();
        }
    }

    private TextView addText(int gravity) {
        TextView view = new TextView(getContext());
        int pad = (int) (12 * getResources().getDisplayMetrics().density);
        view.setPadding(pad, 0, pad, 0);
        view.setGravity(Gravity.CENTER);
        view.setTextSize(TypedValue.COMPLEX_UNIT_SP, 15);
        view.setTextColor(0xFF333333);
        addView(view, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.MATCH_PARENT, gravity));
        return view;
    }

    public TitleBar setTitle(CharSequence title) {
        titleView.setText(title);
        return this;
    }

    public TitleBar setRightTitle(int id) {
        rightView.setText(id);
        return this;
    }

    public TitleBar setRightTitleColor(int color) {
        rightView.setTextColor(color);
        return this;
    }

    /** The left, title and right views report to the listener; without one, taps reach the bar. */
    public TitleBar setOnTitleBarListener(OnTitleBarListener listener) {
        this.listener = listener;
        leftView.setOnClickListener(v -> this.listener.onLeftClick(this));
        titleView.setOnClickListener(v -> this.listener.onTitleClick(this));
        rightView.setOnClickListener(v -> this.listener.onRightClick(this));
        return this;
    }

}
