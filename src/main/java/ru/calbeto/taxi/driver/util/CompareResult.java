/*
 * Outcome of a comparison: the three orderings, plus Unknown as a fourth value.
 */
package ru.calbeto.taxi.driver.util;

public enum CompareResult {
	Unknown,
	Less,
	Equal,
	More;
}
