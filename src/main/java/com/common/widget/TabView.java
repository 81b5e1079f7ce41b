/*
 * Inflates view_tab into itself and keeps its three text views as tabs, tracking the one that is
 * selected.
 */
package com.common.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.android.labelprintsdk.databinding.ViewTabBinding;

/**
 * The paper-type tabs (view_tab): one of three is selected; {@link #getPaperType()} gives the
 * selected tab's tag, the printer's gap type.
 */
public class TabView extends LinearLayout {

    private final TextView[] tabs;
    private TextView selected;

    public TabView(Context context) {
        this(context, null);
    }

    public TabView(Context context, AttributeSet attrs) {
        super(context, attrs);
        ViewTabBinding binding = ViewTabBinding.inflate(LayoutInflater.from(context), this, true);
        tabs = new TextView[]{binding.tvTab1, binding.tvTab2, binding.tvTab3};
        for (TextView tab : tabs) {
            // Tapping a tab selects it. The first tab starts selected, so selected is never null
            // afterwards.
            tab.setOnClickListener(v -> select((TextView) v));
        }
        select(tabs[0]);
    }

    private void select(TextView tab) {
        selected = tab;
        for (TextView t : tabs) {
            // Sets the selected state on exactly one tab, for selector backgrounds to show.
            t.setSelected(t == tab);
        }
    }

    public String getPaperType() {
        // String.valueOf turns a tab without a tag into the text "null".
        return String.valueOf(selected.getTag());
    }
}
