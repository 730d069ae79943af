/*
 * Has a single abstract method, so a lambda can implement it.
 */
package ru.calbeto.taxi.driver.util;

/**
 * Turns one double into another; TimedIndicator passes its shown value through it.
 */
public interface DoubleConverter {

	public double convert(double value);
}
