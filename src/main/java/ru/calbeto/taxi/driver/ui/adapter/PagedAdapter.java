/*
 * Shows one fixed-size page of a shared vector of ListItem2 entries in an AbsListView, and
 * movePage, hasPrevious and hasNext step through the pages. getView maps each slot to the item at
 * page*pageSize+position, returns an empty ViewStub for slots past the end, and caches each built
 * row on the item's view field. IntPairItem entries and unloaded DetailItem entries call back into
 * the SessionCallback and show a progress row until real content exists.
 */
package ru.calbeto.taxi.driver.ui.adapter;

import android.app.Activity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewStub;
import android.widget.AbsListView;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import java.util.Vector;

import ru.calbeto.taxi.driver.maxima.org1230.disp5.R;
import ru.calbeto.taxi.driver.model.Row;
import ru.calbeto.taxi.driver.ui.DetailItem;
import ru.calbeto.taxi.driver.ui.IntPairItem;
import ru.calbeto.taxi.driver.ui.ListItem2;
import ru.calbeto.taxi.driver.ui.SessionCallback;

public class PagedAdapter extends ArrayAdapter {
    Activity activity;
    SessionCallback itemSource;
    /**
     * The same Vector is handed to the ArrayAdapter superclass; elements are read back as
     * ListItem2.
     */
    Vector items;
    int page;
    int pageSize;
    int itemLayout; // id
    int primaryTextId; // id viewu s nazvem polozky
    int secondaryTextId; // id viewu s podnazvem/hintou
    LayoutInflater inflater;
    /**
     * Created lazily by getView and shared by every row it inflates.
     */
    AbsListView.LayoutParams layoutParams;

    View progressView;

    public PagedAdapter(Activity activity, SessionCallback itemSource, int pageSize, int initalPage, int itemLayout, int primaryTextViewId, int secondaryTextViewId, Vector items) {
        super(activity, itemLayout, items);
        this.activity = activity;
        inflater = this.activity.getLayoutInflater();
        this.itemSource = itemSource;
        page = initalPage;
        this.pageSize = pageSize;
        this.items = items;
        this.itemLayout = itemLayout;
        primaryTextId = primaryTextViewId;
        secondaryTextId = secondaryTextViewId;

        progressView = inflater.inflate(R.layout.indeterminated_progress_item, null);
    }

    int getOffset() {
        return page * pageSize; // index of the first item on the current page
    }

    /**
     * Index is relative to the current page; returns null once page*pageSize+index reaches the end
     * of items.
     */
    public ListItem2 getItemAt(int index) {
        if (getOffset() + index < items.size()) {
            return (ListItem2) items.get(getOffset() + index);
        } else {
            return null;
        }
    }

    public int getPage() {
        return page;
    }

    /**
     * With 25 items, pageSize 10 and page 0, movePage(5) overshoots and lands on the last page,
     * (25-5)/10 = 2. With 30 items it is 30/10-1 = 2. Moving back from page 3 by -2 gives offset
     * 10 > 0, so page 1.
     */
    public void movePage(int relative) {
        // Ignore a backward move from the first page, and a move from a later page whose target
        // starts past the end.
        if (getOffset() == 0 && relative <= 0 || getOffset() != 0 && getOffset() + pageSize * relative >= items.size())
            return;
        // Clamp an undershoot to page 0; the negative branch below then also yields 0.
        if (getOffset() != 0 && getOffset() + pageSize * relative < 0) page = 0;
        if (relative >= 0)
            if (getOffset() + pageSize * relative >= items.size())
                // jump to the last page
                page = (items.size() % pageSize == 0) ? (items.size() < pageSize ? 0 : (items.size() / pageSize) - 1) : (items.size() - items.size() % pageSize) / pageSize;
            else
                page += relative;
        else {
            if (getOffset() + pageSize * relative > 0)
                page += relative;
            else
                page = 0;
        }
        notifyDataSetChanged();
        notifyDataSetInvalidated();
    }

    public void setPageSize(int newPagesize) {
        // A new size makes the old page index meaningless, so it restarts at 0.
        boolean pageSizeChanged = pageSize != newPagesize;
        pageSize = newPagesize;
        // invalidate pages
        if (pageSizeChanged)
            page = 0;
        // invalidate views
        boolean invalidateAll = false;
        // Cached rows were built for the old layout of slots, so every item drops its view, and
        // the list is invalidated only if some view existed.
        for (ListItem2 i : (Vector<ListItem2>) items) {
            if (i.view != null)
                invalidateAll = true;
            i.view = null;
        }
        if (invalidateAll)
            notifyDataSetInvalidated();
    }

    public boolean hasPrevious() {
        return page > 0;
    }

    @Override
    public void clear() {
        // Without this guard, super.clear() would run with no backing list.
        if (items == null) return;
        super.clear();
    }

    public boolean hasNext() {
        return items != null && getOffset() + pageSize < items.size();
    }

    @Override
    public int getCount() {
        // Always a full page of slots; positions past the end get a ViewStub placeholder.
        return pageSize;
    }

    @Override
    public Object getItem(int pos) {
        return getItemAt(pos);
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // Slots past the end, or a missing vector, render as a placeholder instead of an item.
        ListItem2 item = items != null && getOffset() + position < items.size() ? getItemAt(position) : null;
        if (item == null) {
            // An existing ViewStub is reused, so blank slots are not recreated on each scroll.
            return convertView instanceof ViewStub ? convertView : new ViewStub(activity);
        }
        if (layoutParams == null)
            layoutParams = new AbsListView.LayoutParams(AbsListView.LayoutParams.MATCH_PARENT, AbsListView.LayoutParams.MATCH_PARENT);

        // A cached row is returned as is, so changes to the item's text after the first build are
        // not shown.
        if (item.view != null)
            return item.view;

        // view still not inflated, inflate or request progress
        if (item instanceof IntPairItem) {
            // The progress row is cached like any other, so setProgress is requested only once per
            // item until views are cleared.
            itemSource.setProgress(((IntPairItem) item).getFirst(), ((IntPairItem) item).getSecond());
            item.view = inflater.inflate(R.layout.indeterminated_progress_item, parent, false);
            item.view.setLayoutParams(layoutParams);
            return item.view;
        }

        if (item instanceof DetailItem) {
            DetailItem itemDetail = (DetailItem) item;
            if (!itemDetail.isLoaded()) {
                Row session = itemSource.requestSession(itemDetail.getCode(), itemDetail.getDescription(), itemDetail.getLevel());
                // Still no data: the progress row is cached, so requestSession is not called again
                // for this item until its view is cleared.
                if (session == null) {
                    item.view = inflater.inflate(R.layout.indeterminated_progress_item, parent, false);
                    item.view.setLayoutParams(layoutParams);
                    return item.view;
                }
                itemDetail.populateFrom(session);
            }
        }

        {
            item.view = inflater.inflate(itemLayout, parent, false);
            item.view.setLayoutParams(layoutParams);
            // A text id of 0 skips that field; a nonzero id must exist in itemLayout.
            if (primaryTextId != 0)
                ((TextView) item.view.findViewById(primaryTextId)).setText(item.text);
            if (secondaryTextId != 0)
                ((TextView) item.view.findViewById(secondaryTextId)).setText(item.getHint());
            return item.view;
        }
    }

}
