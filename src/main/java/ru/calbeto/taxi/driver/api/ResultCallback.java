/*
 * Receives parsed addresses for a tagged request, with a flag telling whether the results are
 * complete.
 */
package ru.calbeto.taxi.driver.api;

import java.util.Vector;

public interface ResultCallback {
	void onResults(long requestTag, Vector addresses, boolean complete);	
}
