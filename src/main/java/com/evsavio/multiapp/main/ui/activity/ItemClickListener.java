/*
 * Implements RecordAdapter's ItemViewCallback by passing each clicked row's View, position and
 * OrderRecord, unchanged, to MainActivity.handleItemClick. Its only state is the activity
 * reference set through create.
 */
package com.evsavio.multiapp.main.ui.activity;

import android.view.View;

import com.evsavio.multiapp.multiapp.data.model.OrderRecord;
import com.evsavio.multiapp.multiapp.ui.adapter.RecordAdapter.ItemViewCallback;

final class ItemClickListener implements ItemViewCallback {
    private final MainActivity activity;

    private ItemClickListener(MainActivity activity) {
        this.activity = activity;
    }

    public static ItemViewCallback create(MainActivity activity) {
        return new ItemClickListener(activity);
    }

    @Override
    public void onItemClick(View view, int position, OrderRecord orderRecord) {
        activity.handleItemClick(view, position, orderRecord);
    }
}
