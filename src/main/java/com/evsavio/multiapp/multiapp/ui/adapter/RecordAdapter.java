/*
 * Binds a list of OrderRecord to rows showing the name and an activated or not-activated text. It
 * also serves as the ListView's click listener, passing the clicked view, position and record to
 * ItemViewCallback. Callers change records in place. updateItem then redraws and passes the change
 * to ItemUpdateCallback, which the activity uses to persist it. Either callback may be null, and
 * then that event goes unreported.
 */
package com.evsavio.multiapp.multiapp.ui.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.evsavio.multiapp.R;
import com.evsavio.multiapp.multiapp.data.model.OrderRecord;

import java.util.ArrayList;
import java.util.List;

/**
 * List adapter for the installed apps: a row each with the shown name and the activation state.
 * Row clicks go to the ItemViewCallback, changes made through updateItem to the ItemUpdateCallback.
 */
public class RecordAdapter extends BaseAdapter implements AdapterView.OnItemClickListener {

    public interface ItemUpdateCallback {
        void onItemUpdated(int position, OrderRecord record);
    }

    public interface ItemViewCallback {
        void onItemClick(View view, int position, OrderRecord record);
    }

    private Context context;
    /**
     * Starts empty, so getCount is 0 until setRecords runs.
     */
    private List<OrderRecord> records = new ArrayList<OrderRecord>();
    private ItemViewCallback viewCallback;
    private ItemUpdateCallback updateCallback;

    public RecordAdapter(Context context, ItemViewCallback viewCallback,
                         ItemUpdateCallback updateCallback) {
        super();
        this.context = context;
        this.viewCallback = viewCallback;
        this.updateCallback = updateCallback;
    }

    @Override
    public int getCount() {
        return records.size();
    }

    @Override
    public OrderRecord getItem(int position) {
        return records.get(position);
    }

    @Override
    public long getItemId(int position) {
        // The id is just the position, so it is not stable when rows change.
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder holder;
        // A recycled row is reused with its ViewHolder tag, which saves repeated findViewById
        // calls. Any convertView passed in must be one this method inflated, since its tag is
        // cast.
        if (convertView == null) {
            convertView = LayoutInflater.from(context).inflate(R.layout.list_item_record, parent,
                    false);
            holder = new ViewHolder();
            holder.name = (TextView) convertView.findViewById(R.id.name);
            holder.state = (TextView) convertView.findViewById(R.id.state);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }

        OrderRecord record = records.get(position);
        holder.name.setText(record.name);
        // setText with a string resource id, so the state text follows the app's resources.
        holder.state.setText(record.activated ? R.string.state_activated
                : R.string.state_not_activated);
        return convertView;
    }

    public void setRecords(List<OrderRecord> records) {
        // Keeps the caller's list itself, not a copy. A null list would make getCount throw.
        this.records = records;
        notifyDataSetChanged();
    }

    public int getPosition(OrderRecord record) {
        // indexOf here means the same object, because OrderRecord has no equals of its own; -1
        // when the record is absent.
        return records.indexOf(record);
    }

    /**
     * Shows the record's new values and reports the change.
     */
    public void updateItem(int position, OrderRecord record) {
        // Nothing is replaced at position; the record must already be the object stored in the
        // list.
        notifyDataSetChanged();
        if (updateCallback != null) {
            updateCallback.onItemUpdated(position, record);
        }
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        if (viewCallback != null) {
            viewCallback.onItemClick(view, position, records.get(position));
        }
    }

    static class ViewHolder {
        TextView name;
        TextView state;
    }
}
