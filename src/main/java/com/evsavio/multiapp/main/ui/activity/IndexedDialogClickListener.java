/*
 * Sends a dialog click to MainActivity.handleIndexedDialogClick, together with an OrderRecord and
 * a list position fixed by create. A dialog opened for one row therefore reports which record and
 * row it belongs to, whatever index the dialog itself gives for the click.
 */
package com.evsavio.multiapp.main.ui.activity;

import android.content.DialogInterface;

import com.evsavio.multiapp.multiapp.data.model.OrderRecord;

final class IndexedDialogClickListener implements DialogInterface.OnClickListener {
    private final MainActivity activity;
    private final OrderRecord record;
    /**
     * Stored next to the record so the handler gets both without looking either one up again.
     */
    private final int position;

    private IndexedDialogClickListener(MainActivity activity, OrderRecord orderRecord, int position) {
        this.activity = activity;
        this.record = orderRecord;
        this.position = position;
    }

    public static DialogInterface.OnClickListener create(MainActivity activity, OrderRecord
            orderRecord, int position) {
        return new IndexedDialogClickListener(activity, orderRecord, position);
    }

    @Override
    public void onClick(DialogInterface dialogInterface, int which) {
        // position is the list index captured at creation; which is the dialog's own index.
        activity.handleIndexedDialogClick(record, position, dialogInterface, which);
    }
}
