/*
 * Shows one page of ExtraPriceItem cells in a fixed number of slots, marks each cell with a
 * price-up or price-down label and colours it from theme attributes. Each item's cell is inflated
 * once into viewCache, keyed by the item. movePage and setPageSize change the visible slice,
 * refreshItems rewrites the icon and texts on cached cells, and clearCache forces every cell to be
 * rebuilt. Colours are applied on every getView call: the item whose id equals highlightType is
 * green; otherwise order 1 is red, and order 3 is green only while highlightType is 0. Empty slots
 * all get the one emptyView stub.
 */
package ru.calbeto.taxi.driver.ui.adapter;

import android.app.Activity;
import android.content.res.TypedArray;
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

import ru.calbeto.taxi.driver.maxima.org1230.disp5.R;
import ru.calbeto.taxi.driver.ui.IndexResolver;
import ru.calbeto.taxi.driver.ui.ListEntry;
import ru.calbeto.taxi.driver.util.FormatUtils;

public class HighlightPagedAdapter extends ArrayAdapter {
	/**
	 * Layout params created for the first cell built and shared by every later cell.
	 */
	AbsListView.LayoutParams cellParams;
	int pageSize, pageIndex;
	Vector items, pageSlots = new Vector();
	/**
	 * Maps each item to its inflated cell, so a cell lives until clearCache or a page size change
	 * removes it.
	 */
	HashMap viewCache = new HashMap();
	Activity activity;
	LayoutInflater inflater;
	int layoutRes, imageViewId, titleViewId, subtitleViewId;
	boolean fillHeight;
	IndexResolver iconResolver;
	View emptyView;
	/**
	 * Id of the item to draw green; 0 means none.
	 */
	int highlightType;

	public HighlightPagedAdapter(Activity act, int rows, int pageNumber, int layout, int imageViewId, int titleViewId, int subtitleViewId, Vector items, boolean fillHeight, IndexResolver iconResolver, int highlightType) {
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
		this.highlightType = highlightType;
	}

	int pageOffset() {
		// Index in items of the page's first slot, e.g. page 3 with 4 slots starts at item 12.
		return pageIndex * pageSize;
	}

	public ExtraPriceItem itemAt(int i) {
		// Null for slots past the end of the list, as on a partly filled last page.
		if (pageOffset() + i < items.size()) {
			return (ExtraPriceItem)items.get(pageOffset() + i);
		}
		return null;
	}

	/**
	 * Only items that already have a cached cell are updated; the others get the new values when
	 * their cell is first built. Price labels are not touched here.
	 */
	public void refreshItems (Vector items) {
		if (items != null) {
			for (Object o : items) {
				ExtraPriceItem obj = (ExtraPriceItem)o;
				View rv = (View) viewCache.get(obj);
				if (rv != null) {
					if (0 != imageViewId && obj.kind >= 0) {
						ImageView iv = (ImageView) rv.findViewById(imageViewId);
						// A kind of 0 asks iconResolver for the resource, or uses 0 when there is
						// no resolver; any other non-negative kind is itself the image resource
						// id.
						int index = 0 == obj.kind ? iconResolver == null ? 0 : iconResolver.indexOf(obj) : obj.kind;
						iv.setImageResource(index);
					}
					if (0 != titleViewId) ((TextView)rv.findViewById(titleViewId)).setText(obj.text);
					if (0 != subtitleViewId) ((TextView)rv.findViewById(subtitleViewId)).setText(obj.hint);
				}
			}
		}
	}

	/**
	 * Drops every cached cell, so each visible item is inflated and coloured afresh on the next
	 * layout.
	 */
	public void clearCache () {
		viewCache.clear();
		notifyDataSetChanged();
		notifyDataSetInvalidated();
	}

	/**
	 * A move to before the first page is refused at once, and off the first page, a move that
	 * lands at or past the end is refused too. From page 0 an overshoot is clamped to the last
	 * page: with 5 slots and 12 items, movePage(3) gives (12 - 2) / 5 = page 2. A backward move
	 * past the start settles on page 0. Needs a non-zero pageSize.
	 */
	public void movePage(int deltaPages) {
		if ((0 == pageOffset()) && (deltaPages <= 0)) return;
		if ((0 != pageOffset()) && (pageOffset() + deltaPages*pageSize >= items.size())) return;
		if ((0 != pageOffset()) && (pageOffset() + deltaPages*pageSize < 0)) pageIndex = 0;
		if (deltaPages >= 0) {
			if (pageOffset() + deltaPages*pageSize > items.size()) {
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

	public boolean hasPreviousPage() {
		return pageIndex > 0;
	}

	public void setHighlightType (int value) {
		// A change rebuilds all cells, because getView only paints highlight colours and never
		// puts back the layout's own ones.
		if (highlightType != value) {
			highlightType = value;
			clearCache();
		}
	}

	public boolean hasNextPage() {
		// With 5 slots and 12 items, page 1 has a next page (5 + 5 < 12) and page 2 does not.
		return items != null && pageOffset() + pageSize < items.size();
	}

	@Override
	public void clear() {
		// Nothing to clear when no item list was given.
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

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ExtraPriceItem obj = null;
		if (items != null && pageOffset() + position < items.size()) {
			obj = itemAt(position);
		}
		if (obj == null)
			return emptyView;
		// Cells are built only on first sight of an item; later calls skip straight to colouring
		// the cached cell.
		if (!viewCache.containsKey(obj)) {
			if (null == cellParams) {
				int layoutHeight = AbsListView.LayoutParams.MATCH_PARENT;
				if (fillHeight) {
					layoutHeight = parent.getHeight() / items.size();
				}
				cellParams = new AbsListView.LayoutParams(AbsListView.LayoutParams.MATCH_PARENT, layoutHeight);
			}
			View rv = inflater.inflate(layoutRes, parent, false);
			viewCache.put(obj, rv);
			rv.setLayoutParams(cellParams);
			// A negative kind gets no image at all.
			if (0 != imageViewId && obj.kind >= 0) {
				ImageView iv = (ImageView) rv.findViewById(imageViewId);
				int index = obj.kind != 0 ? obj.kind : iconResolver != null ? iconResolver.indexOf(obj) : 0;
				iv.setImageResource(index);
			}
			if (0 != titleViewId) ((TextView)rv.findViewById(titleViewId)).setText(obj.text);
			if (0 != subtitleViewId) ((TextView)rv.findViewById(subtitleViewId)).setText(obj.hint);
			// A negative priceChange shows only the lower-price label, a positive one only the
			// higher-price label, and zero hides both; the text is priceText shortened by
			// FormatUtils.truncateWithEllipsis with a limit of 5.
			if (obj.priceChange < 0) {
				rv.findViewById(R.id.id_extra_info_more_price).setVisibility(View.GONE);
				TextView v = (TextView)rv.findViewById(R.id.id_extra_info_less_price);
				v.setVisibility(View.VISIBLE);
				v.setText(FormatUtils.truncateWithEllipsis(obj.priceText, 5, true));
			} else if (obj.priceChange > 0) {
				rv.findViewById(R.id.id_extra_info_less_price).setVisibility(View.GONE);
				TextView v = (TextView)rv.findViewById(R.id.id_extra_info_more_price);
				v.setVisibility(View.VISIBLE);
				v.setText(FormatUtils.truncateWithEllipsis(obj.priceText, 5, true));
			} else {
				rv.findViewById(R.id.id_extra_info_more_price).setVisibility(View.GONE);
				rv.findViewById(R.id.id_extra_info_less_price).setVisibility(View.GONE);
			}
		}
		View cellView = (View)viewCache.get(obj);
		if (cellView == emptyView) return cellView;
		// The highlight is tested before the order-based colours and wins over them; a
		// highlightType of 0 never matches.
		if (highlightType != 0 && obj.id == highlightType) {
			try {
				// Entries 0, 1 and 2 of the styled attributes give the background, title and
				// subtitle colours, in the order they are listed.
				TypedArray ta = getContext().getTheme().obtainStyledAttributes(new int[] { R.attr.extra_color__green_background, R.attr.extra_color__green_main, R.attr.extra_color__green_extra });
				int id = ta.getResourceId(0, 0);
				cellView.setBackgroundColor(getContext().getResources().getColor(id));
				TextView v = (TextView)cellView.findViewById(titleViewId);
				// Title and subtitle colours are set only when the cell has those views.
				if (v != null) {
					id = ta.getResourceId(1, 0);
					v.setTextColor(getContext().getResources().getColor(id));
				}
				v = (TextView)cellView.findViewById(subtitleViewId);
				if (v != null) {
					id = ta.getResourceId(2, 0);
					v.setTextColor(getContext().getResources().getColor(id));
				}
			} catch (Exception ex) {
				ex.printStackTrace();
			}
		} else if (obj.order != 0) {
			// order 3 is only shown green while no highlight type is selected
			if (obj.order == 3 && highlightType == 0) {
				try {
					TypedArray ta = getContext().getTheme().obtainStyledAttributes(new int[]{R.attr.extra_color__green_background, R.attr.extra_color__green_main, R.attr.extra_color__green_extra});
					int id = ta.getResourceId(0, 0);
					cellView.setBackgroundColor(getContext().getResources().getColor(id));
					TextView v = (TextView) cellView.findViewById(titleViewId);
					if (v != null) {
						id = ta.getResourceId(1, 0);
						v.setTextColor(getContext().getResources().getColor(id));
					}
					v = (TextView) cellView.findViewById(subtitleViewId);
					if (v != null) {
						id = ta.getResourceId(2, 0);
						v.setTextColor(getContext().getResources().getColor(id));
					}
				} catch (Exception ex) {
					ex.printStackTrace();
				}
			} else if (obj.order == 1) {
				TypedArray ta = getContext().getTheme().obtainStyledAttributes(new int[]{R.attr.extra_color__red_background, R.attr.extra_color__red_main, R.attr.extra_color__red_extra});
				int id = ta.getResourceId(0, 0);
				cellView.setBackgroundColor(getContext().getResources().getColor(id));
				TextView v = (TextView)cellView.findViewById(titleViewId);
				if (v != null) {
					id = ta.getResourceId(1, 0);
					v.setTextColor(getContext().getResources().getColor(id));
				}
				v = (TextView)cellView.findViewById(subtitleViewId);
				if (v != null) {
					id = ta.getResourceId(2, 0);
					v.setTextColor(getContext().getResources().getColor(id));
				}
			}
		}
		return cellView;
	}

}
