/*
 * Route address list for ActivityChangeRoute, built on AddressListAdapter. The add action opens
 * the address source dialog, and a click on an address removes it from the route and refreshes the
 * list. Dialog errors are shown to the user, while errors during removal are only logged.
 */
package ru.calbeto.taxi.driver.activity;

import android.content.Context;
import android.view.LayoutInflater;

import java.util.Vector;

import ru.calbeto.taxi.driver.app.PlaceInfo;
import ru.calbeto.taxi.driver.ui.adapter.AddressListAdapter;
import ru.calbeto.taxi.driver.util.AppLog;
import ru.calbeto.taxi.driver.util.ErrorReporter;

class RouteChangeAdapter extends AddressListAdapter {

    final ActivityChangeRoute activity;

    RouteChangeAdapter(ActivityChangeRoute activity, Context context, LayoutInflater inflater, Vector addresses) {
        super(context, inflater, addresses);
        this.activity = activity;
    }

    @Override
    protected void onAddClicked() {
        try {
            activity.showAddressSourceDialog();
        } catch (Exception e) {
            // The user sees the error through ErrorReporter.showError, with the activity as
            // context.
            ErrorReporter.showError(activity, e);
        }
    }

    @Override
    protected void onItemClicked(int position, PlaceInfo place) {
        try {
            Vector addresses = activity.getRouteItems();
            // Position indexes the vector returned by getRouteItems, so adapter rows and
            // vector elements must stay in the same order.
            addresses.remove(position);

            notifyDataSetChanged();
        } catch (Exception e) {
            AppLog.logException(e);
        }
    }
}
