/*
 * Shows one page of ListEntry cells in a fixed number of slots, and movePage and setPageSize
 * change which slice of the items is on screen. Each entry's cell is inflated once and kept in
 * viewCache, keyed by the entry, so a page that is shown again returns the same views. Entries
 * whose id DriverSettings does not allow are cached as the single shared empty stub. Slots past
 * the end of the list get a fresh ViewStub.
 */
package ru.calbeto.taxi.driver.ui.adapter;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewStub;
import android.widget.AbsListView;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import java.util.HashMap;
import java.util.Vector;

import ru.calbeto.taxi.driver.DriverSettings;
import ru.calbeto.taxi.driver.ui.IndexResolver;
import ru.calbeto.taxi.driver.ui.ListEntry;

public class PagedGridAdapter extends ArrayAdapter {
	AbsListView.LayoutParams cellParams;
	int pageSize, pageIndex;
	Vector items, pageSlots = new Vector();
	HashMap viewCache = new HashMap();
	Activity activity;
	LayoutInflater inflater;
	int layoutRes, imageViewId, titleViewId, subtitleViewId;
	boolean fillHeight;
	IndexResolver iconResolver;
	View emptyView;

	public PagedGridAdapter(Activity act, int rows, int pageNumber, int layout, int imageViewId, int titleViewId, int subtitleViewId, Vector items, boolean fillHeight, IndexResolver iconResolver) {
		super(act, layout, items);
		this.activity = act;
		this.inflater = activity.getLayoutInflater();
		this.pageIndex = pageNumber;
		this.pageSize = rows;
		this.pageSlots.setSize(pageSize);
		this.items = items;
		this.layoutRes = layout;
		this.imageViewId = imageViewId;
		this.titleViewId = titleViewId;
		this.subtitleViewId = subtitleViewId;
		this.fillHeight = fillHeight;
		this.iconResolver = iconResolver;
		this.emptyView = new ViewStub(activity);
	}

	public PagedGridAdapter(Activity act, int rows, int pageNumber, int layout, int imageViewId, int titleViewId, Vector items, boolean fillHeight, IndexResolver iconResolver) {
		// Passes 0 as the subtitle view id, so no subtitle is ever set.
		this(act, rows, pageNumber, layout, imageViewId, titleViewId, 0, items, fillHeight, iconResolver);
	}

	int pageOffset() {
		// Index in items of the page's first slot, e.g. page 2 with 5 slots starts at 10.
		return pageIndex * pageSize;
	}

	public ListEntry itemAt (int i) {
		// Null for slots past the end of the list, as on a partly filled last page.
		if (pageOffset() + i < items.size()) {
			return (ListEntry)items.get(pageOffset() + i);
		}
		return null;
	}

	/**
	 * A move to before the first page is refused at once, and off the first page, a move that
	 * lands at or past the end is refused too. From page 0 an overshoot is clamped to the last
	 * page: with 5 slots, movePage(3) gives (12 - 2) / 5 = page 2 for 12 items and 10 / 5 - 1 =
	 * page 1 for 10 items. A backward move past the start settles on page 0. Needs a non-zero
	 * pageSize.
	 */
	public void movePage(int deltaPages) {
		if ((0 == pageOffset()) && (deltaPages <= 0)) return;
		if ((0 != pageOffset()) && (pageOffset() + deltaPages*pageSize >= items.size())) return;
		if ((0 != pageOffset()) && (pageOffset() + deltaPages*pageSize < 0)) pageIndex = 0;
		if (deltaPages >= 0) {
			if (pageOffset() + deltaPages*pageSize >= items.size()) {
				if (0 == items.size() % pageSize) {
					if (items.size() < pageSize) pageIndex = 0;
					else pageIndex = items.size() / pageSize - 1;
				} else {
					pageIndex = (items.size() - items.size() % pageSize) / pageSize;
				}
			} else pageIndex += deltaPages;
		} else {
			if (pageOffset() + deltaPages*pageSize > 0) pageIndex += deltaPages;
			else pageIndex = 0;
		}
		notifyDataSetChanged();
		notifyDataSetInvalidated();
	}

	public boolean hasPreviousPage() {
		return pageIndex > 0;
	}

	public void setPageSize (int rows) {
		// A new size resets to page 0 and drops every item's cached cell so that it is inflated
		// again; the grid is invalidated only if some cell had been cached.
		boolean pageSizeChanged = pageSize != rows;
		pageSize = rows;
		if (pageSizeChanged) {
			pageIndex = 0;
			pageSlots = new Vector();
			pageSlots.setSize(pageSize);
		}
		boolean needInvalidate = false;
		if (pageSizeChanged) {
			for (Object o : items) {
				if (viewCache.containsKey(o)) needInvalidate = true;
				viewCache.remove(o);
			}
		}
		if (needInvalidate) {
			notifyDataSetInvalidated();
		}
	}

	public boolean hasNextPage() {
		// With 5 slots and 12 items, page 1 has a next page (5 + 5 < 12) and page 2 does not.
		return items != null && pageOffset() + pageSize < items.size();
	}

	@Override
	public void clear() {
		if (items == null) return;
		super.clear();
	}

	@Override
	public int getCount() {
		// Always the page size, so the grid keeps its slot count even on a short last page;
		// getView fills the empty slots.
		return pageSize;
	}

	@Override
	public Object getItem(int position) {
		return itemAt(position);
	}

	@SuppressLint("InlinedApi")
	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ListEntry obj = null;
		if (items != null && pageOffset() + position < items.size()) {
			obj = itemAt(position);
		}
		if (obj == null)
			return new ViewStub(activity);
		if (!viewCache.containsKey(obj)) {
			// The disallowed entry is cached as well, so the permission check runs once per entry
			// until its cache entry is dropped.
			if (!DriverSettings.getInstance().isCodeAllowed(obj.id)) {
				viewCache.put(obj, emptyView);
			} else {
				// The first cell built fixes the size that every later cell shares. With
				// fillHeight, a 600 px parent and 12 rows give 50 px cells.
				if (null == cellParams) {
				int layoutHeight = android.widget.LinearLayout.LayoutParams.MATCH_PARENT;
				if (fillHeight) {
					layoutHeight = parent.getHeight() / pageSize;
				}
					cellParams = new AbsListView.LayoutParams(AbsListView.LayoutParams.MATCH_PARENT, layoutHeight);
				}
				View rv = inflater.inflate(layoutRes, parent, false);
				viewCache.put(obj, rv);
				rv.setLayoutParams(cellParams);
				// A negative kind gets no image; a kind of 0 asks iconResolver, or uses 0 when
				// there is no resolver; any other kind is itself the image resource id.
				if (0 != imageViewId && obj.kind >= 0) {
					ImageView iv = (ImageView) rv.findViewById(imageViewId);
					int index = obj.kind != 0 ? obj.kind : iconResolver != null ? iconResolver.indexOf(obj) : 0;
					iv.setImageResource(index);
				}
				if (0 != titleViewId) ((TextView)rv.findViewById(titleViewId)).setText(obj.text);
				if (0 != subtitleViewId) ((TextView)rv.findViewById(subtitleViewId)).setText(obj.hint);
			}
		}
		return (View)viewCache.get(obj);
	}

}
