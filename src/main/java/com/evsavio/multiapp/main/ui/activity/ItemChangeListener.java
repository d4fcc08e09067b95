/*
 * Implements RecordAdapter's ItemUpdateCallback by passing each updated position and OrderRecord,
 * unchanged, to MainActivity.handleItemUpdate. Its only state is the activity reference set
 * through create.
 */
package com.evsavio.multiapp.main.ui.activity;

import com.evsavio.multiapp.multiapp.data.model.OrderRecord;
import com.evsavio.multiapp.multiapp.ui.adapter.RecordAdapter.ItemUpdateCallback;

final class ItemChangeListener implements ItemUpdateCallback {
    private final MainActivity activity;

    private ItemChangeListener(MainActivity activity) {
        this.activity = activity;
    }

    public static ItemUpdateCallback create(MainActivity activity) {
        return new ItemChangeListener(activity);
    }

    @Override
    public void onItemUpdated(int position, OrderRecord orderRecord) {
        activity.handleItemUpdate(position, orderRecord);
    }
}
