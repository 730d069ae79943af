/*
 * Forwards URL building and response parsing to the provider at the caller's index in a wrapped
 * list, and getCount reports the list size, so valid indices run from zero to getCount minus one.
 */
package ru.calbeto.taxi.driver.api;

import java.util.Vector;

import org.json.JSONException;

import ru.calbeto.utils.geo.LatLng;

class ChainedProvider extends SearchProvider {

	Vector providers;

	public ChainedProvider(Vector providers) throws JSONException {
		// A blank config makes the base constructor skip parsing.
		super("");
		this.providers = providers;
	}

	@Override
	public String buildUrl(int providerIndex, String request, String userLang, LatLng position, String earpCustomFields) {
		return ((SearchProvider)providers.elementAt(providerIndex)).buildUrl(providerIndex, request, userLang, position, earpCustomFields);
	}
	
	@Override
	public boolean search(int providerIndex, String response, Vector results) {
		return ((SearchProvider)providers.elementAt(providerIndex)).search(providerIndex, response, results);
	}
	
	@Override
	public int getCount() {
		return providers.size();
	}
}
