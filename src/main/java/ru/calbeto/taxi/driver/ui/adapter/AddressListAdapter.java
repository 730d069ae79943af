/*
 * Shows a list of PlaceInfo places followed by one extra add row, and leaves subclasses to decide
 * what a tap on an item's delete control or on the add row does. Rows get a first, middle or last
 * view type by position, and the add row has a layout of its own. getView inflates a row and
 * attaches an ItemClickListener or AddClickListener once. bindView then writes the text and stores
 * the position in view tags, which ItemClickListener reads back. The modified flag records changes
 * made through addItem or item taps until setModified clears it.
 */
package ru.calbeto.taxi.driver.ui.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import java.util.Vector;

import ru.calbeto.taxi.driver.adapters.AddressItem;
import ru.calbeto.taxi.driver.app.PlaceInfo;
import ru.calbeto.taxi.driver.maxima.org1230.disp5.R;
import ru.calbeto.taxi.driver.util.FormatUtils;

public abstract class AddressListAdapter extends BaseAdapter {
	public final int viewTypeFirst = 0, viewTypeMiddle = 1, viewTypeLast = 2, viewTypeAdd = 3;
	/**
	 * One past the largest row type id, so it doubles as the count that getViewTypeCount returns.
	 */
	final int viewTypeSpare = 4;
	Context context;
	LayoutInflater inflater;
	Vector items;
	boolean modified, loading = false;
	String searchText;

	public AddressListAdapter(Context context, LayoutInflater inflater, Vector items) {
		this.context = context;
		this.inflater = inflater;
		this.items = items == null ? new Vector() : items;
		modified = false;
	}

	protected abstract void onItemClicked(int index, PlaceInfo item);
	protected abstract void onAddClicked();

	public void setSearchText (String value) {
		searchText = value;
	}

	public void setItems(Vector items) {
		this.items = items == null ? new Vector() : items;
		notifyDataSetChanged();
	}

	public void addItem (AddressItem o) {
		if (items == null) {
			items = new Vector();
		}
		// The place is built with the search text set at this moment, so setSearchText must be
		// called first for it to take effect.
		PlaceInfo pi = PlaceInfo.fromPlace(o, searchText);
		items.add(pi);
		modified = true;
		notifyDataSetChanged();
	}

	public void setModified (boolean value) {
		modified = value;
	}

	public Vector getItems () {
		return items;
	}

	public boolean isModified () {
		return modified;
	}

	@Override
	public int getCount() {
		// One more than the item count, for the trailing add row; an empty list still shows the
		// add row alone.
		return items.size() + 1;
	}

	@Override
	public Object getItem(int position) {
		// The add row position yields null instead of an element.
		return position == items.size() ? null : (PlaceInfo)items.elementAt(position);
	}

	@Override
	public long getItemId(int position) {
		return position == items.size() ? -1 : position;
	}

	@Override
	public int getViewTypeCount() {
		return viewTypeSpare;
	}

	@Override
	public int getItemViewType(int position) {
		// With three items, positions 0, 1 and 2 are first, middle and last, and position 3 is the
		// add row; with one item, position 0 is first because that test comes before the last one.
		if (position == items.size()) return viewTypeAdd;
		else if (position == 0) return viewTypeFirst;
		else if (position == items.size()-1) return viewTypeLast;
		else return viewTypeMiddle;
	}

    public void bindView(int position, View convertView) {
        int typeId = getItemViewType(position);
        if (typeId != viewTypeAdd) {
            PlaceInfo lo = (PlaceInfo) getItem(position);
            // A blank short name moves the full name into the main line and leaves the second line
            // empty.
            if (FormatUtils.isBlankString(lo.name)) {
                ((TextView) convertView.findViewById(R.id.idAddressName)).setText(lo.fullName);
                ((TextView) convertView.findViewById(R.id.idAddressFullName)).setText("");
            }
            else {
                ((TextView) convertView.findViewById(R.id.idAddressName)).setText(lo.name);
                ((TextView) convertView.findViewById(R.id.idAddressFullName)).setText(lo.fullName);
            }
            // Tagging the delete view with the current position lets the listener attached at
            // inflation find the right item after the row is recycled.
            View deleteView = convertView.findViewById(R.id.delete);
            if (deleteView != null) {
                deleteView.setTag(Integer.valueOf(position));
            }
        }
	    convertView.findViewById(R.id.llContent).setTag(Integer.valueOf(position));
	    convertView.setTag(Integer.valueOf(position));
    }

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		if (convertView == null) {
            int typeId = getItemViewType(position);
			// Listeners are set only here, on inflation; recycled rows keep them, and bindView
			// changes only their tags.
			View rv = inflater.inflate(typeId == viewTypeAdd ? R.layout.address_to_item__add : R.layout.address_to_item, parent, false);
			convertView = rv;
            if (typeId != viewTypeAdd) {
                View deleteButton = rv.findViewById(R.id.delete);
                if (deleteButton != null) deleteButton.setOnClickListener(new ItemClickListener(this));
            } else {
                View addButton = rv.findViewById(R.id.llContent);
                addButton.setOnClickListener(new AddClickListener(this));
            }
		}
        bindView(position, convertView);
		return convertView;
	}
}
