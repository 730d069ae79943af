/*
 * Applies one batch of address results on the selector's handler: it appends them to the adapter
 * and, for the final batch, restores the search icon, hides the progress icon and refreshes the
 * empty view. The start time is checked again at run time because a newer search may begin between
 * posting and running.
 */
package ru.calbeto.taxi.driver.activity;

import java.util.Vector;

import android.view.View;

import ru.calbeto.location.GpsListener;
import ru.calbeto.utils.geo.LatLng;

class AddressSearchResultPoster implements Runnable {

    final AddressSearchCallback search;
    final long requestId;
    final Vector results;
    final boolean finished;

    AddressSearchResultPoster(AddressSearchCallback search, long requestId, Vector results,
            boolean finished) {
        super();
        this.search = search;
        this.requestId = requestId;
        this.results = results;
        this.finished = finished;
    }

    @Override
    public void run() {
        if (requestId == search.search.selector.searchStartTime) {
            search.search.selector.addressAdapter.appendItems(
                    search.search.selector.wrapResults(results));
            // Only the last batch ends the busy state; when toggleBackgroundColor returns true,
            // the adapter is also updated from the current GPS latitude and longitude.
            if (finished) {
                search.search.selector.searchIcon.setVisibility(View.VISIBLE);
                search.search.selector.progressIcon.setVisibility(View.INVISIBLE);
                search.search.selector.refreshEmptyView();
                if (search.search.selector.toggleBackgroundColor()) {
                    search.search.selector.addressAdapter.updateFromLocation(new LatLng(
                            GpsListener.getLatitude(),
                            GpsListener.getLongitude()));
                }
            }
        }
    }

}
