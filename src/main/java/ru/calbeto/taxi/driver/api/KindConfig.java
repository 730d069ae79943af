/*
 * Kind settings: the slash-split field path to a result's kind, and a map from raw kinds to app
 * kinds.
 */
package ru.calbeto.taxi.driver.api;

import java.util.HashMap;

@SuppressWarnings({ "rawtypes", "unchecked" })
class KindConfig {
	final SearchProvider owner;
	
	String[] kindField;
	
	HashMap translates;

	KindConfig(SearchProvider owner, String[] kindField) {
		this.owner = owner;
		this.kindField = kindField;
		this.translates = new HashMap();
	}
}
