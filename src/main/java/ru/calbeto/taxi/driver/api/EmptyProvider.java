/*
 * No-op provider that builds an empty URL, reports every response as parsed without adding
 * results, and counts as one provider.
 */
package ru.calbeto.taxi.driver.api;

import java.util.Vector;

import org.json.JSONException;

import ru.calbeto.utils.geo.LatLng;

class EmptyProvider extends SearchProvider {
	public EmptyProvider() throws JSONException {
		super("");		
	}
	
	@Override
	public String buildUrl(int providerIndex, String request, String userLang, LatLng position, String earpCustomFields) {
		return "";
	}
	
	@Override
	public boolean search(int providerIndex, String response, Vector results) {
		return true;
	}
	
	@Override
	public int getCount() {
		return 1;
	}
}
