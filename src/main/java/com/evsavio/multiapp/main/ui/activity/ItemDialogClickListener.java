/*
 * Sends a dialog click to MainActivity.handleItemDialogClick, carrying the OrderRecord and row
 * position fixed by create. One listener is built per dialog, so the handler knows which record
 * and row the clicked option applies to.
 */
package com.evsavio.multiapp.main.ui.activity;

import android.content.DialogInterface;

import com.evsavio.multiapp.multiapp.data.model.OrderRecord;

final class ItemDialogClickListener implements DialogInterface.OnClickListener {
    private final MainActivity activity;
    private final OrderRecord record;
    private final int position;

    private ItemDialogClickListener(MainActivity activity, OrderRecord orderRecord, int position) {
        this.activity = activity;
        this.record = orderRecord;
        this.position = position;
    }

    public static DialogInterface.OnClickListener create(MainActivity activity, OrderRecord
            orderRecord, int position) {
        return new ItemDialogClickListener(activity, orderRecord, position);
    }

    @Override
    public void onClick(DialogInterface dialogInterface, int which) {
        // which is the dialog's own clicked index, separate from the captured row position.
        activity.handleItemDialogClick(record, position, dialogInterface, which);
    }
}
