/*
 * Wraps MathUtils.round as a DoubleConverter, fixing the step and mode at construction so that
 * convert takes only the value.
 */
package ru.calbeto.taxi.driver.util;

/**
 * Rounds a time interval in milliseconds to a step (also in milliseconds) by the rounding mode of
 * MathUtils.round.
 */
public class RoundingInterval implements DoubleConverter {

	double step;
	byte mode;

	public RoundingInterval(double step, byte mode) {
		this.step = step;
		this.mode = mode;
	}

	public double convert(double value) {
		return MathUtils.round(value, step, mode);
	}
}
