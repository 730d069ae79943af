/*
 * Turns API request outcomes into ResponseMessage objects keyed by the request's id and sends them
 * through MessageSender, so a receiver can match each result to its request.
 */
package ru.calbeto.taxi.driver.activity;

import ru.calbeto.event.MessageSender;
import ru.calbeto.event.ResponseMessage;
import ru.calbeto.utils.net.api.ApiListener;
import ru.calbeto.utils.net.api.ApiRequest;

class SearchResultListener implements ApiListener {
    final ActivityAddressSelectorFromMap activity;

    SearchResultListener(ActivityAddressSelectorFromMap activity) {
        this.activity = activity;
    }

    @Override
    public void onResponse(ApiRequest request) {
        MessageSender.send(new ResponseMessage(request.getRequestId(), request));
    }

    @Override
    public void onError(ApiRequest request, String error) {
        // Errors reuse the same id and add true plus the error text, which lets a receiver tell
        // them apart from successes.
        MessageSender.send(new ResponseMessage(request.getRequestId(), request, true, error));
    }

    /**
     * Always reports still running: every result is wanted.
     */
    @Override
    public boolean isRunning() {
        return true;
    }
}
