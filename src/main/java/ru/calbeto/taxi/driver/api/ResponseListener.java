/*
 * Callback that receives the ApiResponse for an ApiRequest.
 */
package ru.calbeto.taxi.driver.api;

public interface ResponseListener {
    void onResponse(ApiResponse response);
}
