/*
 * ExpandableListView that measures itself to the full height of its rows instead of scrolling
 * within a bounded height.
 */
package com.evsavio.multiapp.main.ui.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ExpandableListView;

public class AtMostExpandableListView extends ExpandableListView {

	public AtMostExpandableListView(Context context, AttributeSet attrs,
			int defStyle) {
		super(context, attrs, defStyle);
	}

	public AtMostExpandableListView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	@Override
	public void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {

		// Integer.MAX_VALUE >> 2 is the largest size that fits the 30 size bits of a MeasureSpec,
		// so with AT_MOST the view can grow to its full content height; the width spec passes
		// through unchanged.
		int expandSpec = MeasureSpec.makeMeasureSpec(Integer.MAX_VALUE >> 2,
				MeasureSpec.AT_MOST);
		super.onMeasure(widthMeasureSpec, expandSpec);
	}
}
