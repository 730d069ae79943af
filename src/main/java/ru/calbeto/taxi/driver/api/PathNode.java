/*
 * One step toward the result objects, either an object key or an array index; mainArray marks an
 * array whose elements are all visited.
 */
package ru.calbeto.taxi.driver.api;

class PathNode {

	final SearchProvider owner;
	
	PathType type;
	int index;
	String name;
	boolean mainArray;

	PathNode(SearchProvider owner, PathType type, int index, String name, boolean isMain) {
		this.owner = owner;
		this.type = type;
		this.index = index;
		this.name = name;
		this.mainArray = isMain;
	}

}
