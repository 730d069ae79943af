/*
 * Adapts a list of ListItem objects and lets each item pick its own view type, layout and binding.
 * A row is inflated from the item's layout only when no recycled view is offered. Its ItemHolder,
 * kept in the view's tag, returns the root view that later bindings reuse.
 */
package ru.calbeto.taxi.driver.ui.adapter;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import java.util.List;
import java.util.Vector;

import ru.calbeto.taxi.driver.ui.ListItem;
import ru.calbeto.taxi.driver.ui.ViewTypeCount;

public class ItemAdapter extends BaseAdapter {
	@Override
	public int getItemViewType(int position) {
		// Each item's type must be below ViewTypeCount.getTypeCount(), so that recycled views go
		// back only to items with the same layout.
		return ((ListItem)getItem(position)).getViewType();
	}

	@Override
	public int getViewTypeCount() {
		return ViewTypeCount.getTypeCount();
	}

	LayoutInflater inflater;
	List items;

	@SuppressWarnings({ "unchecked", "rawtypes" })
	public ItemAdapter(LayoutInflater inflater, List items) {
		this.inflater = inflater;
		this.items = items;
	}

	@SuppressWarnings("rawtypes")
	public void setItems(Vector items) {
		this.items = items;
		notifyDataSetChanged();
	}

	@Override
	public int getCount() {
		return items.size();
	}

	@Override
	public Object getItem(int position) {
		return items.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		int type = getItemViewType(position);
		ListItem item = (ListItem)getItem(position);
		ItemHolder holder;
		if (convertView == null) {
			holder = new ItemHolder(this);
			convertView = inflater.inflate(item.getLayout(), parent, false);
			holder.rootView = convertView;
			convertView.setTag(holder);
		} else {
			holder = (ItemHolder)convertView.getTag();
		}
		item.bind(holder.rootView);
		return convertView;
	}
}
