/*
 * Receives the raw response for a tagged request, together with the handler for parsed results.
 */
package ru.calbeto.taxi.driver.api;

public interface RequestCallback {
	void onResponse(long requestTag, String response, ResultCallback resultHandler);
}
