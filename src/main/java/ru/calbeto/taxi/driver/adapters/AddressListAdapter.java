/*
 * Abstract swipe-list adapter showing AddressItem rows with name, full name and an icon chosen by
 * address type. setItems and appendItems replace or extend the backing list and refresh a cached
 * count that getCount returns, so every change to the list must also update count.
 * updateFromLocation drops rows whose full name repeats an earlier one, then sorts the rest by
 * distance from the given location.
 */
package ru.calbeto.taxi.driver.adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.daimajia.swipe.adapters.BaseSwipeAdapter;

import java.util.Collections;
import java.util.List;

import ru.calbeto.taxi.driver.maxima.org1230.disp5.R;
import ru.calbeto.utils.geo.GeoUtils;
import ru.calbeto.utils.geo.LatLng;

public abstract class AddressListAdapter extends BaseSwipeAdapter {
    final int searchViewType = 1;
    final int placeViewType = 2;
    Context context;
    LayoutInflater inflater;
    List items;
    /**
     * Row count reported by getCount. It is kept separately from items.size(), so code that edits
     * items must adjust it too.
     */
    int count;
    boolean dirty = false;

    public AddressListAdapter(Context context, LayoutInflater inflater) {
        super();
        this.context = context;
        this.inflater = inflater;
        this.count = 0;
    }

    private List sanitizeList(List items) {
        return items;
    }

    @Override
    public int getSwipeLayoutResourceId(int position) {
        return R.id.swipeItem;
    }

    @Override
    public View generateView(int position, ViewGroup parent) {
        int itemViewType = getItemViewType(position);


            // Every row uses the same layout; fillValues later sets the icon per view type.
            return inflater.inflate(R.layout.address_info_item___wo_swipe2, parent, false);

    }

    @Override
    public void fillValues(int position, View view) {
        int viewType = getItemViewType(position);
        AddressItem address = (AddressItem) getItem(position);
        // The delete view may be absent from the layout, so its tag is set only when found. Tags
        // hold the row position.
        View tv = view.findViewById(R.id.delete);
        if (tv!=null)
        tv.setTag(position);
        view.findViewById(R.id.llContent).setTag(position);
        ((TextView) view.findViewById(R.id.idAddressName)).setText(address.getName());
        ((TextView) view.findViewById(R.id.idAddressFullName)).setText(address.getFullName());
        switch (viewType) {
            case searchViewType:
                ImageView iconSearch = (ImageView) view.findViewById(R.id.icon);
                iconSearch.setImageResource(R.drawable.ic_search_grey600_36dp);
                break;
            case placeViewType:
                ImageView iconPlace = (ImageView) view.findViewById(R.id.icon);
                iconPlace.setImageResource(R.drawable.ic_place_grey600_36dp);
                break;
        }
    }

    public void setItems(List items) {
        this.items = sanitizeList(items);
        // A null list is allowed and gives zero rows.
        count = this.items == null ? 0 : this.items.size();
        notifyDataSetChanged();
    }

    public void updateFromLocation(LatLng location) {
        if (location == null)
            return;

        // Without usable coordinates the list is left as is and no refresh happens.
        if (GeoUtils.isMissingCoordinates(location.latitude, location.longitude))
            return;

        DistanceComparator comparator = new DistanceComparator(this, location);

        boolean hasChanged = false;



        if (items != null) {
            // Walks from the end so that removing index i never shifts the earlier items still to
            // be checked. An item is removed when any earlier one has the same full name ignoring
            // case, so the first copy stays: names "A", "b", "a" become "A", "b".
            for (int i = (items.size() - 1); i >= 0; i--) {
                AddressItem address = (AddressItem) items.get(i);
                for (int j = i - 1; j >= 0; j--) {
                    AddressItem address2 = (AddressItem) items.get(j);
                    if (address2.getFullName().equalsIgnoreCase(address.getFullName())) {
                        items.remove(i);
                        count--;
                        break;
                    }
                }
            }

            // Sorts in place, nearest first. A refresh follows whenever the list exists, even if
            // nothing moved.
            Collections.sort(items, comparator);
            hasChanged = true;
        }

        if (hasChanged)
            notifyDataSetChanged();
    }


    public void appendItems(List additionalItems) {
        // With no list yet, additionalItems itself becomes the backing list, so later appends add
        // to that same object.
        if (items == null) items = additionalItems;
        else if (additionalItems != null) {
            items.addAll(additionalItems);
        }
        setItems(items);
    }

    @Override
    public int getCount() {
        return count;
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
    public int getItemViewType(int position) {
        AddressItem item = (AddressItem) getItem(position);
        // Types "house" and "place", in any case, get the place icon; every other type gets the
        // search icon.
        if (item.getType().equalsIgnoreCase("house") || item.getType().equalsIgnoreCase("place"))
            return placeViewType;
        return searchViewType;
    }

    @Override
    public int getViewTypeCount() {
        return 3;
    }
}
