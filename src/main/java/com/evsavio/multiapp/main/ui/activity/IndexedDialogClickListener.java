package com.evsavio.multiapp.main.ui.activity;

import android.content.DialogInterface;

import com.evsavio.multiapp.multiapp.data.model.OrderRecord;

/**
 * Dialog handler that carries both a record and the list position it was opened for, alongside the
 * clicked button or item index.
 */
final class IndexedDialogClickListener implements DialogInterface.OnClickListener {
    private final MainActivity activity;
    private final OrderRecord record;
    private final int position;

    private IndexedDialogClickListener(MainActivity activity, OrderRecord orderRecord, int i) {
        this.activity = activity;
        this.record = orderRecord;
        this.position = i;
    }

    public static DialogInterface.OnClickListener create(MainActivity activity, OrderRecord
            orderRecord, int i) {
        return new IndexedDialogClickListener(activity, orderRecord, i);
    }

    @Override
    public void onClick(DialogInterface dialogInterface, int i) {
        // position is the list index captured at creation; i is the dialog's own which-index.
        activity.handleIndexedDialogClick(record, position, dialogInterface, i);
    }
}
