/*
 * Shared zero defaults for Integer and Double, plus an isDisabled flag that is fixed at false.
 */
package ru.calbeto.taxi.driver;

public class DefaultValues {
	public static final Integer DEFAULT_INTEGER = 0;
	public static final Double DEFAULT_DOUBLE = 0.0;

	public static final boolean isDisabled() {
		return false;
	};
}
