/*
 * Receives a status index with its author, and separate key codes.
 */
package ru.calbeto.taxi.driver.util;

public interface StatusCallback {
	void onStatus(int index, String author);
	void onCode(int key);
}
