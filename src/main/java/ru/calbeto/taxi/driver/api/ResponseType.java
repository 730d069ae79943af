package ru.calbeto.taxi.driver.api;

/**
 * The constructor selects Xml only for type "xml". Every other type is Json.
 */
enum ResponseType {
	Xml, Json
}
