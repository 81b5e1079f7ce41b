/*
 * Builds its three children in code: a "-" text button, a numeric EditText starting at "1", and a
 * "+" text button. Both buttons read the current number through getCurrentNum and write the new
 * one back through setText. Because of that, a button press passes through the text watcher to the
 * listener just as typing does.
 */
package com.common.widget;

import android.content.Context;
import android.text.Editable;
import android.text.InputType;
import android.text.TextWatcher;
import android.util.AttributeSet;
import android.view.Gravity;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

/**
 * A number field with "-" and "+" buttons (print density, copies); the number stays at 1 or more.
 * The listener hears every change of the text.
 */
public class NumEditView2 extends LinearLayout {

    public interface OnNumEditListener {
        void onNumEdit(String value);
    }

    private final EditText editText;
    private OnNumEditListener listener;

    public NumEditView2(Context context) {
        this(context, null);
    }

    public NumEditView2(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(HORIZONTAL);
        setGravity(Gravity.CENTER_VERTICAL);
        // 36dp converted to pixels: at a density of 2.0 this is 72px, and the text field gets
        // twice that width.
        int size = (int) (36 * getResources().getDisplayMetrics().density);
        TextView minus = button("-");
        editText = new EditText(context);
        editText.setInputType(InputType.TYPE_CLASS_NUMBER);
        editText.setGravity(Gravity.CENTER);
        editText.setText("1");
        TextView plus = button("+");
        addView(minus, new LayoutParams(size, size));
        addView(editText, new LayoutParams(size * 2, LayoutParams.WRAP_CONTENT));
        addView(plus, new LayoutParams(size, size));
        // Minus stops at 1: pressing it at 1 rewrites the field with 1 again, which still notifies
        // the listener.
        minus.setOnClickListener(v -> setText(String.valueOf(Math.max(1, getCurrentNum() - 1))));
        plus.setOnClickListener(v -> setText(String.valueOf(getCurrentNum() + 1)));
        editText.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                // The raw text is passed on, so typed text such as "" or "0" reaches the listener
                // unchanged; only getCurrentNum maps it to at least 1.
                if (listener != null) listener.onNumEdit(s.toString());
            }
        });
    }

    private TextView button(String text) {
        TextView view = new TextView(getContext());
        view.setText(text);
        view.setGravity(Gravity.CENTER);
        view.setTextSize(18);
        view.setTextColor(0xFF3BA8E3);
        return view;
    }

    /** The number shown, or 1 when the field holds no number. */
    public int getCurrentNum() {
        try {
            // Blank text, non-digits or a number too large for int fall to the catch. Zero or a
            // negative number is raised to 1 by max.
            return Math.max(1, Integer.parseInt(editText.getText().toString().trim()));
        } catch (NumberFormatException e) {
            return 1;
        }
    }

    public void setText(String text) {
        editText.setText(text);
    }

    public void setOnNumEditListener(OnNumEditListener listener) {
        // Changes made before a listener is set are not reported, and null turns reporting off.
        this.listener = listener;
    }
}
