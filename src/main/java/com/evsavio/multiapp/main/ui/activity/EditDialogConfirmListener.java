/*
 * Turns a dialog button click into a call to MainActivity.handleEditDialogConfirm. The EditText
 * and OrderRecord are fixed when create builds the listener. Each click passes those references,
 * plus the dialog and the clicked index, so the activity reads the edited text and applies it to
 * that record.
 */
package com.evsavio.multiapp.main.ui.activity;

import android.content.DialogInterface;
import android.widget.EditText;

import com.evsavio.multiapp.multiapp.data.model.OrderRecord;

final class EditDialogConfirmListener implements DialogInterface.OnClickListener {
    private final MainActivity activity;
    private final EditText text;
    private final OrderRecord record;

    private EditDialogConfirmListener(MainActivity activity, EditText editText, OrderRecord
            orderRecord) {
        this.activity = activity;
        this.text = editText;
        this.record = orderRecord;
    }

    public static DialogInterface.OnClickListener create(MainActivity activity, EditText editText,
                                                         OrderRecord orderRecord) {
        return new EditDialogConfirmListener(activity, editText, orderRecord);
    }

    @Override
    public void onClick(DialogInterface dialogInterface, int which) {
        // which tells the activity which dialog button was pressed.
        activity.handleEditDialogConfirm(text, record, dialogInterface, which);
    }
}
