/*
 * Provider list for one host: its encrypted address search first, then the suggest provider.
 */
package ru.calbeto.taxi.driver.api;

import java.util.Vector;

@SuppressWarnings("serial")
final class HostProviders extends Vector {
	final String host;

	HostProviders(String host) {
		super();
		this.host = host;
		add(SearchProvider.createAddressProvider(host, true));
		add(SearchProvider.getSuggestProvider());
	}
}
