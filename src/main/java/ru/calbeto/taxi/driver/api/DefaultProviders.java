/*
 * Fixed provider list for the chained 2GIS search: name search first, then address search.
 */
package ru.calbeto.taxi.driver.api;

import java.util.Vector;

@SuppressWarnings("serial")
final class DefaultProviders extends Vector {
	DefaultProviders() {
		add(SearchProvider.twoGisNameProvider);
		add(SearchProvider.twoGisAddressProvider);
	}
}
