/*
 * One queued lookup against a single search provider source. When run, it skips itself if a newer
 * search has replaced its own. Otherwise it decrements the selector's shared pending counter,
 * fetches and parses the response, and hands the results to the callback with a flag saying
 * whether it was the last outstanding source. prepare clears running, after which the task reports
 * itself neither due nor forced, and cancelled.
 */
package ru.calbeto.taxi.driver.activity;

import java.util.Vector;

import ru.calbeto.messaging.TriggeredTask;
import ru.calbeto.taxi.driver.api.ResultCallback;
import ru.calbeto.taxi.driver.api.SearchProvider;
import ru.calbeto.utils.net.api.ApiRequest;
import ru.calbeto.utils.net.api.RequestQueue;

class AddressSearchTask implements TriggeredTask {

    final AddressSearchHandler search;
    final long requestId;
    final ApiRequest query;
    final SearchProvider searcher;
    final int index;
    final ResultCallback callback;

    /**
     * True from construction until prepare is called; the three scheduler queries all derive from
     * it.
     */
    boolean running;

    AddressSearchTask(AddressSearchHandler search, long requestId, ApiRequest query, SearchProvider searcher,
            int index, ResultCallback callback) {
        super();
        this.search = search;
        this.requestId = requestId;
        this.query = query;
        this.searcher = searcher;
        this.index = index;
        this.callback = callback;
        this.running = true;
    }

    @Override
    public boolean isForced() {
        return running;
    }

    @Override
    public void execute() {
        // A stale task returns without decrementing the counter or calling back, since
        // lastSearchTime already belongs to a newer search.
        if (search.selector.lastSearchTime != requestId) {
            return;
        }
        boolean lastRequest = false;
        // The counter is taken down before the network call, so the last-request flag is fixed
        // when the task starts.
        lastRequest = --search.selector.pendingRequest == 0;
        try {
            String result = RequestQueue.execute(query);
            Vector results = new Vector();
            searcher.search(index, result, results);
            callback.onResults(requestId, results, lastRequest);
        } catch (Exception ignored) {
            callback.onResults(requestId, new Vector(), lastRequest);
        }
    }

    @Override
    public boolean isCancelled() {
        return !running;
    }

    @Override
    public boolean isDue() {
        return running;
    }

    @Override
    public int getInterval() {
        return 0;
    }

    @Override
    public void prepare() {
        running = false;
    }

}
