/*
 * Response handler that tells the messages activity that a request has been marked read once the
 * server's JSON reply reports success.
 */
package ru.calbeto.taxi.driver.activity;

import static ru.calbeto.taxi.driver.util.FormatUtils.isBlankString;

import org.json.JSONObject;

import ru.calbeto.taxi.driver.api.ApiResponse;
import ru.calbeto.taxi.driver.api.ResponseListener;
import ru.calbeto.taxi.driver.util.AppLog;
import ru.calbeto.utils.net.api.JsonUtils;

class MessageMarkReadHandler implements ResponseListener {

    final SeviceDeskMessagesActivity activity;

    final int requestId;

    MessageMarkReadHandler(SeviceDeskMessagesActivity activity, int requestId) {
        this.activity = activity;
        this.requestId = requestId;
    }

    @Override
    public void onResponse(ApiResponse response) {
        // The JSON body is parsed only when the success flag is false. A true flag, blank data, an
        // unsuccessful JSON reply or a parse error all leave the request unmarked.
        if (!response.success) {
            String jsonResponse = response.data;
            if (!isBlankString(jsonResponse)) {
                try {
                    JSONObject jo = new JSONObject(jsonResponse);
                    if (JsonUtils.isSuccessful(jo)) {
                        activity.notifyRead(requestId);
                    }
                } catch (Exception ex) {
                    // A parse failure is only logged; no retry or error display follows.
                    AppLog.logException(ex);
                }
            }
        }
    }

}
