/*
 * AsyncTask that sends one ApiRequest. setRequest must be called before execute. doInBackground
 * sends the request's action and payload through RequestQueue, and onPostExecute passes the
 * ApiResponse to the request's listener on the UI thread. Failures and cancellation come back as
 * error responses rather than exceptions.
 */
package ru.calbeto.taxi.driver.activity;

import android.os.AsyncTask;

import ru.calbeto.taxi.driver.api.ApiRequest;
import ru.calbeto.taxi.driver.api.ApiResponse;
import ru.calbeto.taxi.driver.util.AppLog;
import ru.calbeto.utils.net.api.RequestQueue;

class ServerRequestTask extends AsyncTask<Void, Void, ApiResponse> {
    final ActivityBase activity; ApiRequest request;

    ServerRequestTask(ActivityBase activityBase) {
        this.activity = activityBase;
    }

    protected ApiResponse executeRequest(Void... result) {
        try {
            // If setRequest was never called, this line throws. The catch below turns that into an
            // error response.
            String response = RequestQueue.sendRequest(this.request.action, this.request.payload);
            // Cancellation is checked after the blocking send returns. A cancelled task still
            // finishes the network call, but its response text is replaced by the cancellation
            // error.
            if (isCancelled()) {
                return new ApiResponse(true, "Задача отменена");
            }
            return new ApiResponse(response);
        } catch (Exception e) {
            AppLog.logErrorException("err tck", e);
            return new ApiResponse(true, e.getMessage());
        }
    }

    public void setRequest(ApiRequest apiRequest) {
        this.request = apiRequest;
    }

    protected void handleResult(ApiResponse response) {
        // A cancelled task delivers nothing, and when the listener is null the response is
        // dropped.
        if (!isCancelled()) {
            if (this.request.listener != null) {
                this.request.listener.onResponse(response);
            }
        }
    }

    @Override
    protected ApiResponse doInBackground(Void... result) {
        return executeRequest(result);
    }

    @Override
    protected void onPostExecute(ApiResponse response) {
        handleResult(response);
    }
}
