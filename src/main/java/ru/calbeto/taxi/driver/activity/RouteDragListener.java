/*
 * Reorders the route when a row is dragged in the DragSortListView. The PlaceInfo at from is moved
 * to to in the route vector, and the adapter is marked modified and refreshed. Drops onto the same
 * position, or involving a type 3 row, are ignored, and drag and remove events do nothing.
 */
package ru.calbeto.taxi.driver.activity;

import com.mobeta.android.dslv.DragSortListView;

import java.util.Vector;

import ru.calbeto.taxi.driver.app.PlaceInfo;

class RouteDragListener implements DragSortListView.DragSortListener {

    final ActivityChangeRoute activity;

    RouteDragListener(ActivityChangeRoute activity) {
        this.activity = activity;
    }

    @Override
    public void drop(int from, int to) {
        if(from == to) {
            return;
        }

        // rows of view type 3 are neither moved nor used as a drop target
        if(activity.routeAdapter.getItemViewType(from) == 3) {
            return;
        }

        if(activity.routeAdapter.getItemViewType(to) == 3) {
            return;
        }

        // List positions are used directly as vector indices, so rows and route items must be in
        // the same order.
        Vector addresses = activity.getRouteItems();
        PlaceInfo item = (PlaceInfo)addresses.elementAt(from);

        // Removing first shifts later elements down, and inserting at to then leaves the item at
        // index to; for example, moving 0 to 2 in [A,B,C] gives [B,C,A].
        addresses.removeElementAt(from);
        addresses.insertElementAt(item, to);

        activity.routeAdapter.setModified(true);
        activity.routeAdapter.notifyDataSetChanged();
    }

    @Override
    public void remove(int which) {
    }

    @Override
    public void drag(int from, int to) {
    }
}
