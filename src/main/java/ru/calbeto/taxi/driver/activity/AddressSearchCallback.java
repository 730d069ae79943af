/*
 * Forwards a search provider's results to the address selector, posting them through the
 * selector's handler only while they belong to the current search.
 */
package ru.calbeto.taxi.driver.activity;

import java.util.Vector;

import ru.calbeto.taxi.driver.api.ResultCallback;

class AddressSearchCallback implements ResultCallback {

    final AddressSearchStarter search;

    AddressSearchCallback(AddressSearchStarter search) {
        this.search = search;
    }

    @Override
    public void onResults(long time, Vector results, boolean lastRequest) {
        // Results stamped with an older search start time are dropped here, before anything is
        // posted.
        if (time == search.selector.searchStartTime) {
            search.selector.handler.post(new AddressSearchResultPoster(this, time, results, lastRequest));
        }
    }

}
