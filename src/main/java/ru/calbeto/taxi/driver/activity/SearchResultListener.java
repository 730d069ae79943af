package ru.calbeto.taxi.driver.activity;

import ru.calbeto.event.MessageSender;
import ru.calbeto.event.ResponseMessage;
import ru.calbeto.utils.web.api.ApiListener;
import ru.calbeto.utils.web.api.ApiRequest;

class SearchResultListener implements ApiListener {
    final ActivityAddressSelectorFromMap activity;

    SearchResultListener(ActivityAddressSelectorFromMap activity) {
        this.activity = activity;
    }

    @Override
    public void onRequestCompleted(ApiRequest request) {
        // Both outcomes go out as a ResponseMessage keyed by the request id; the failure form adds
        // an error flag and the error text.
        MessageSender.send(new ResponseMessage(request.getRequestId(), request));
    }

    @Override
    public void onRequestFailed(ApiRequest request, String error) {
        MessageSender.send(new ResponseMessage(request.getRequestId(), request, true, error));
    }

    /**
     * Always reports not cancelled.
     */
    @Override
    public boolean isCancelled() {
        return false;
    }
}
