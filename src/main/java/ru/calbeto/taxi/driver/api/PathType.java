/*
 * Whether a path step is an object field or an array.
 */
package ru.calbeto.taxi.driver.api;

enum PathType {
	Node, Array
}
