/*
 * Receives error text; ErrorReporter.reportError passes it "message: cause" and logs anything it
 * throws.
 */
package ru.calbeto.taxi.driver.util;

public interface ErrorListener {
	void onError(String message);
}
