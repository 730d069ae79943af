/*
 * Holds JSON parsing settings, where rootIsArray chooses array or object parsing at the root.
 */
package ru.calbeto.taxi.driver.api;

class JsonConfig {
	boolean rootIsArray;
	final SearchProvider owner;

	@SuppressWarnings("unused")
	JsonConfig(SearchProvider owner) {
		this.owner = owner;
	}
}
