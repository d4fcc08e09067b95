/*
 * Sends a dialog click to MainActivity.handleRecordDialogClick with the OrderRecord fixed by
 * create. Unlike the row-based listeners, it carries no position, so the handler works from the
 * record and the clicked index alone.
 */
package com.evsavio.multiapp.main.ui.activity;

import android.content.DialogInterface;

import com.evsavio.multiapp.multiapp.data.model.OrderRecord;

final class OrderDialogClickListener implements DialogInterface.OnClickListener {
    private final MainActivity activity;
    private final OrderRecord record;

    private OrderDialogClickListener(MainActivity activity, OrderRecord orderRecord) {
        this.activity = activity;
        this.record = orderRecord;
    }

    public static DialogInterface.OnClickListener create(MainActivity activity, OrderRecord
            orderRecord) {
        return new OrderDialogClickListener(activity, orderRecord);
    }

    @Override
    public void onClick(DialogInterface dialogInterface, int which) {
        // which is the dialog's button or item index, passed through unchanged.
        activity.handleRecordDialogClick(record, dialogInterface, which);
    }
}
