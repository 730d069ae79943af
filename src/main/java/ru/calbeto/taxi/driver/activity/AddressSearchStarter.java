/*
 * Runnable that starts an address search for a query by handing it to the selector's suggestion
 * loader with a new result callback.
 */
package ru.calbeto.taxi.driver.activity;

import ru.calbeto.taxi.driver.util.AppLog;

class AddressSearchStarter implements Runnable {
    final ActivityAddressSelector selector;
    final String query;
    AddressSearchStarter(ActivityAddressSelector selector, String query) {
        this.selector = selector;
        this.query = query;
    }
    @Override
    public void run() {
        try {
            // searchStartTime is read when the runnable runs, not when it was built. An exception
            // is logged, and the search then does not start.
            selector.suggestionLoader.onResponse(selector.searchStartTime, query, new AddressSearchCallback(this));
        } catch (Exception ex) {
            AppLog.logException(ex);
        }
    }

}
