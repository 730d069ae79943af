/*
 * Response format that a provider's config declares through its type key.
 */
package ru.calbeto.taxi.driver.api;

public enum ResponseType {
	Xml, Json
}
