/*
 * Lets a ListView show every item when it is nested in a ScrollView or another AbsListView. On the
 * first measure after each attach, onMeasure walks the parent chain once and caches the result in
 * scrollState. When the list is nested, it replaces the height spec with a huge AT_MOST bound, so
 * the list grows to its content instead of scrolling itself.
 */
package com.brabevia.kmlib.kmcommon.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.ViewParent;
import android.widget.AbsListView;
import android.widget.ListView;
import android.widget.ScrollView;

import app.imaging.Logger2;

public class KMListView extends ListView {

	public final static Logger2 log = Logger2.get("KMListView");
	protected int scrollState = 0;

	public KMListView(Context context, AttributeSet attrs) {
		this(context, attrs, 0);
	}

	public KMListView(Context context, AttributeSet attrs, int defStyleAttr) {
		super(context, attrs, defStyleAttr);
	}

	@Override
	protected void onAttachedToWindow() {
		scrollState = 0;
		super.onAttachedToWindow();
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		// 0: not checked yet, 1: inside a scrolling parent, 2: not inside one
		if (scrollState == 0) {
			scrollState = 2;
			try {
				ViewParent parent = getParent();
				while (parent != null) {
					if ((parent instanceof ScrollView)
							|| ((parent instanceof AbsListView))) {
						scrollState = 1;
						break;
					}
					parent = parent.getParent();
				}
			} catch (Throwable ignored) {
			}
		}

		// Inside a scrolling parent, measure the full height of all items
		if (scrollState == 1) {
			// The shift keeps the size inside the 30 bits MeasureSpec leaves for sizes;
			// Integer.MAX_VALUE itself would spill into the mode bits.
			heightMeasureSpec = MeasureSpec.makeMeasureSpec(Integer.MAX_VALUE >> 2,
					MeasureSpec.AT_MOST);
		}
		super.onMeasure(widthMeasureSpec, heightMeasureSpec);
	}

}
