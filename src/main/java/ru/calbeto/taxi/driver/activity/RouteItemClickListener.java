package ru.calbeto.taxi.driver.activity;

import android.view.View;
import android.widget.AdapterView;

import ru.calbeto.taxi.driver.util.ErrorReporter;

/**
 * Item click handler for the route list. A click on a row of type 3 opens the address source
 * dialog, and clicks on other rows do nothing here. Any exception is shown to the user through
 * ErrorReporter.showError.
 */
class RouteItemClickListener implements AdapterView.OnItemClickListener {

    final ActivityChangeRoute activity;

    RouteItemClickListener(ActivityChangeRoute activity) {
        this.activity = activity;
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        try {
            // only rows of view type 3 react to a click
            if(activity.routeAdapter.getItemViewType(position) == 3) {
                activity.showAddressSourceDialog();
            }
        }
        catch (Exception e) {
            ErrorReporter.showError(activity, e);
        }
    }
}
