/*
 * Sends a jdeferred done callback to MainActivity.handleRecordResult with the OrderRecord captured
 * at creation. The promise resolves to Void, whose only value is null, so the record is what tells
 * the handler which item finished.
 */
package com.evsavio.multiapp.main.ui.activity;

import com.evsavio.multiapp.multiapp.data.model.OrderRecord;

import org.jdeferred.DoneCallback;

final class ModelResultListener implements DoneCallback {
    private final MainActivity activity;
    private final OrderRecord record;

    private ModelResultListener(MainActivity activity, OrderRecord orderRecord) {
        this.activity = activity;
        this.record = orderRecord;
    }

    public static DoneCallback create(MainActivity activity, OrderRecord orderRecord) {
        return new ModelResultListener(activity, orderRecord);
    }

    @Override
    public void onDone(Object result) {
        activity.handleRecordResult(record, (Void) result);
    }
}
