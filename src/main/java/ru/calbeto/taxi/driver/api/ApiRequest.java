/*
 * Bundles an action name, its string payload and the listener that receives the response.
 */
package ru.calbeto.taxi.driver.api;

public class ApiRequest {
    public String action;
    public String payload;
    public ResponseListener listener;

    public ApiRequest(String action, String payload, ResponseListener listener) {
        this.action = action;
        this.payload = payload;
        this.listener = listener;
    }
}
