/*
 * Sends a popup menu selection to MainActivity.handleMenuItemClick, together with the OrderRecord
 * and row position captured when create built the listener. That lets one popup per row act on the
 * right record.
 */
package com.evsavio.multiapp.main.ui.activity;

import android.widget.PopupMenu;
import android.view.MenuItem;

import com.evsavio.multiapp.multiapp.data.model.OrderRecord;

final class OrderMenuItemClickListener implements PopupMenu.OnMenuItemClickListener {
    private final MainActivity activity;
    private final OrderRecord record;
    private final int position;

    private OrderMenuItemClickListener(MainActivity activity, OrderRecord orderRecord, int position) {
        this.activity = activity;
        this.record = orderRecord;
        this.position = position;
    }

    public static PopupMenu.OnMenuItemClickListener create(MainActivity activity, OrderRecord
            orderRecord, int position) {
        return new OrderMenuItemClickListener(activity, orderRecord, position);
    }

    @Override
    public boolean onMenuItemClick(MenuItem menuItem) {
        // The handler's boolean goes back to PopupMenu; true marks the click as consumed.
        return activity.handleMenuItemClick(record, position, menuItem);
    }
}
