/*
 * Where a result keeps its coordinates: one delimited field, or separate latitude and longitude
 * field paths.
 */
package ru.calbeto.taxi.driver.api;

class PositionConfig {
	boolean single;
	String[] singleField;
	String[] latField;
	String[] lonField;
	String delimiter;
		
	final SearchProvider owner;
	
	@SuppressWarnings("unused")
	PositionConfig(SearchProvider owner) {
		this.owner = owner;
	}
}
