/*
 * Backs an AdapterView with a list of OrderItem entries. Each row shows the item's recommended and
 * checked markers, two prices and its text. Selection lives on the items themselves: selectItem
 * checks one item and clears the rest, and getSelectedItem finds the first checked one.
 */
package com.evsavio.multiapp.main.ui.pay;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.evsavio.multiapp.R;
import com.evsavio.multiapp.main.data.model.OrderItem;
import com.evsavio.multiapp.util.CommonUtil;

import java.util.ArrayList;

public class OrderListAdapter extends BaseAdapter {
	private Context context;
	private ArrayList<OrderItem> items = null;

	public OrderListAdapter(Context context) {
		super();
		this.context = context;
	}

	@Override
	public int getCount() {
		return items != null ? items.size() : 0;
	}

	@Override
	public Object getItem(int position) {
		// Unlike getCount, this does not guard against a null list, so it throws if called before
		// setItems.
		return items.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder holder;
		// A new row is inflated and its views are looked up once. The ViewHolder stored as the tag
		// lets recycled rows skip findViewById.
		if (convertView == null) {
			convertView = LayoutInflater.from(context).inflate(
					R.layout.list_item_order, null);
			holder = new ViewHolder();
			holder.recommendIcon = (ImageView) convertView
					.findViewById(R.id.recommend);
			holder.checkedIcon = (ImageView) convertView
					.findViewById(R.id.checked);
			holder.price = (TextView) convertView.findViewById(R.id.price);
			holder.payable = (TextView) convertView.findViewById(R.id.payable);
			holder.title = (TextView) convertView.findViewById(R.id.title);
			holder.details = (TextView) convertView.findViewById(R.id.details);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}

		OrderItem item = items.get(position);
		holder.item = item;
		// INVISIBLE rather than GONE keeps the icon's space, so row layout stays the same from
		// item to item.
		holder.recommendIcon.setVisibility(item.recommended ? View.VISIBLE
				: View.INVISIBLE);
		holder.checkedIcon
				.setVisibility(item.checked ? View.VISIBLE : View.INVISIBLE);
		// Both amounts go through CommonUtil.formatAmount and are followed by the character 元.
		holder.price.setText(String.format("%s元",
                CommonUtil.formatAmount(item.price)));
		holder.payable.setText(String.format("%s元",
                CommonUtil.formatAmount(item.payable)));
		holder.title.setText(item.title);
		holder.details.setText(item.description);
		return convertView;

	}

	public void setItems(ArrayList<OrderItem> items) {
		// Only the reference is stored and no notifyDataSetChanged is called, so the caller must
		// refresh the view.
		this.items = items;
	}

	// Marks only the item at index as checked and returns it
	public OrderItem selectItem(int index) {
		OrderItem item = null;
		// An index past the end returns null and leaves every flag unchanged. A negative index
		// passes this check, clears every item in the loop and returns null.
		if (items == null || index >= items.size()) {
			return item;
		}
		// For three items and index 1, items 0 and 2 end unchecked, and item 1 is checked and
		// returned.
		for (int i = 0; i < items.size(); i++) {
			OrderItem newItem = items.get(i);
			if (i == index) {
				newItem.checked = true;
				item = newItem;
			} else {
				newItem.checked = false;
			}
		}
		return item;
	}

	public OrderItem getSelectedItem() {
		OrderItem item = null;
		if (items == null) {
			return item;
		}
		// Returns the first checked item in list order, or null when the list is empty or nothing
		// is checked.
		for (int i = 0; i < items.size(); i++) {
			item = items.get(i);
			if (item.checked)
				return item;
		}
		return null;
	}

	static class ViewHolder {
		ImageView recommendIcon;
		ImageView checkedIcon;
		TextView price;
		TextView payable;
		TextView title;
		TextView details;
		OrderItem item;
	}
}
