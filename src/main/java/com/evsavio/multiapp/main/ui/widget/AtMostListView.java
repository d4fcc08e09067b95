/*
 * List view that sizes itself to the height of all its rows instead of scrolling, as used for the
 * order list on the payment screen.
 */
package com.evsavio.multiapp.main.ui.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ListView;

public class AtMostListView extends ListView {
    public AtMostListView(Context context, AttributeSet attr) {
        super(context, attr);
    }

    public AtMostListView(Context context) {
        super(context);
    }

    public AtMostListView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    @Override
    public void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // AT_MOST with Integer.MAX_VALUE >> 2, the largest size a MeasureSpec can carry, lifts the
        // height cap so every row is measured; the width is unchanged.
        int expandSpec = MeasureSpec.makeMeasureSpec(Integer.MAX_VALUE >> 2,
                MeasureSpec.AT_MOST);
        super.onMeasure(widthMeasureSpec, expandSpec);
    }
}
