/*
 * Turns a dialog button click into a call to MainActivity.handleEditDialogClick. The EditText and
 * OrderRecord are fixed when create builds the listener. Each click passes those same references,
 * plus the dialog and the clicked index, so all of the editing logic stays in the activity.
 */
package com.evsavio.multiapp.main.ui.activity;

import android.content.DialogInterface;
import android.widget.EditText;

import com.evsavio.multiapp.multiapp.data.model.OrderRecord;

final class EditDialogClickListener implements DialogInterface.OnClickListener {
    private final MainActivity activity;
    private final EditText text;
    private final OrderRecord record;

    private EditDialogClickListener(MainActivity activity, EditText editText, OrderRecord
            orderRecord) {
        this.activity = activity;
        this.text = editText;
        this.record = orderRecord;
    }

    public static DialogInterface.OnClickListener create(MainActivity activity, EditText editText,
                                                         OrderRecord orderRecord) {
        return new EditDialogClickListener(activity, editText, orderRecord);
    }

    @Override
    public void onClick(DialogInterface dialogInterface, int which) {
        // which is the dialog's button or item index, passed through unchanged.
        activity.handleEditDialogClick(text, record, dialogInterface, which);
    }
}
