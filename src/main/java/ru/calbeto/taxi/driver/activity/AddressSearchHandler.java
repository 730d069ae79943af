/*
 * Starts one address lookup per source of a search provider chosen from the route type, and counts
 * the outstanding lookups in the selector. Sources with no URL report an empty result at once. The
 * rest are queued as AddressSearchTask jobs that share the selector's pendingRequest counter and
 * lastSearchTime stamp, and then the scheduler is woken.
 */
package ru.calbeto.taxi.driver.activity;

import static ru.calbeto.taxi.driver.util.FormatUtils.isBlankString;

import java.util.Vector;

import ru.calbeto.location.GpsListener;
import ru.calbeto.messaging.TaskScheduler;
import ru.calbeto.taxi.driver.DriverSettings;
import ru.calbeto.taxi.driver.api.RequestCallback;
import ru.calbeto.taxi.driver.api.ResultCallback;
import ru.calbeto.taxi.driver.api.SearchProvider;
import ru.calbeto.utils.net.api.ApiRequest;

class AddressSearchHandler implements RequestCallback {

    final ActivityAddressSelector selector;

    AddressSearchHandler(ActivityAddressSelector selector) {
        this.selector = selector;
    }

    @Override
    public void onResponse(long time, String query, ResultCallback handler) {
        // Route types 0, 1 and 2 map to suggestion types 1, 3 and 4, type -1 keeps -1, and any
        // other value maps to 0.
        int suggestionType = -1;
        switch (selector.route.type) {
            case 0:
                suggestionType = 1;
                break;
            case 1:
                suggestionType = 3;
                break;
            case 2:
                suggestionType = 4;
                break;
            case -1:
                break;
            default:
                suggestionType = 0;
                break;
        }
        SearchProvider api = SearchProvider.getProviderForType(suggestionType, DriverSettings.serverHost
                + ":" + DriverSettings.productId);
        int count = api.getCount();
        // The counter is set before any task exists so that each finishing source can decrement
        // it; with three sources, the one that takes it from 1 to 0 reports itself as the last.
        selector.pendingRequest = count;
        selector.lastSearchTime = time;
        for (int i = 0; i < count; i++) {
            String packed = api.buildUrl(i, query, "", GpsListener.getLastPosition(), "");
            // A blank URL counts as a finished source with no hits, and if it is the final one to
            // finish it signals completion.
            if (isBlankString(packed)) {
                selector.pendingRequest--;
                handler.onResults(time, new Vector(), selector.pendingRequest == 0);
                continue;
            }
            ApiRequest request = new ApiRequest(0L, packed,
                    null);
            request.format = api.format;
            TaskScheduler.getInstance().schedule(
                    new AddressSearchTask(this, time, request, api, i, handler), false, false);
        }
        // The tasks were queued with both schedule flags false; the scheduler is woken once, after
        // all of them are queued.
        TaskScheduler.getInstance().wakeUp();
    }

}
