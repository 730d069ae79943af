package ru.calbeto.taxi.driver.activity;

import static ru.calbeto.taxi.driver.util.FormatUtils.isBlankString;

import java.util.Vector;

import ru.calbeto.location.GpsListener;
import ru.calbeto.messaging.TaskScheduler;
import ru.calbeto.taxi.driver.DriverSettings;
import ru.calbeto.taxi.driver.api.AddressSearchListener;
import ru.calbeto.taxi.driver.api.AddressSearchProvider;
import ru.calbeto.taxi.driver.api.AddressSearcher;
import ru.calbeto.utils.network.http.ApiRequest;

class AddressSearchHandler implements AddressSearcher {

    final ActivityAddressSelector selector;

    AddressSearchHandler(ActivityAddressSelector selector) {
        this.selector = selector;
    }

    @Override
    public void searchAddresses(long time, String query, AddressSearchListener handler) {
        int suggestionType = -1;
        switch (selector.route.searchType) {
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
        AddressSearchProvider api = AddressSearchProvider.create(suggestionType, DriverSettings.serverHost
                + ":" + DriverSettings.productId);
        int count = api.getRequestCount();
        // pendingRequest counts outstanding sub-requests; whichever brings it to 0 reports
        // lastRequest true.
        selector.pendingRequest = count;
        // Tags this search; tasks carrying an older time skip themselves.
        selector.lastSearchTime = time;
        for (int i = 0; i < count; i++) {
            String packed = api.buildRequest(i, query, "", GpsListener.getLastPosition(), "");
            // An index with no request is counted down and reported empty at once.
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
        // Tasks are queued first, then the scheduler is woken once.
        TaskScheduler.getInstance().wakeUp();
    }

}
