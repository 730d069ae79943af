/*
 * Tolerance comparisons and step rounding for fares. Every equality and zero test goes through
 * isZero, and round is the one rounding routine behind limit, chargeForUnits, roundedCharge and
 * RoundingInterval. getScale picks how many decimals formatAmount hands to
 * FormatUtils.formatNumber. The aliases return their core method's result unchanged, so editing a
 * core method changes every alias with it. The class keeps no state.
 */
package ru.calbeto.taxi.driver.util;

/**
 * Числовые помощники для расчёта стоимости. Сравнения идут с точностью EPSILON.
 * Режим округления: 0 - до ближайшего шага, 1 - вверх, 2 - вниз.
 */
public final class MathUtils {

	public static final double EPSILON = 0.00001;

	public static final int ROUND_NEAREST = 0;
	public static final int ROUND_UP = 1;
	public static final int ROUND_DOWN = 2;

	public static boolean isZero(double value) {
		return Math.abs(value) < EPSILON;
	}

	public static boolean isEqual(double a, double b) {
		return isZero(a - b);
	}

	public static boolean isSame(double a, double b) {
		return isEqual(a, b);
	}

	public static boolean equal(double a, double b) {
		return isEqual(a, b);
	}

	public static boolean isPositive(double value) {
		// Values within EPSILON above zero do not count as positive, so 0.000005 gives false.
		return value > EPSILON;
	}

	public static boolean isInvalid(double value) {
		return Double.isNaN(value) || Double.isInfinite(value);
	}

	/**
	 * A null box counts as empty, the same as a value within EPSILON of zero.
	 */
	public static boolean isEmpty(Double value) {
		return value == null || isZero(value.doubleValue());
	}

	/**
	 * Округляет value до шага step согласно режиму mode. Шаг 0 или меньше оставляет значение как есть.
	 */
	public static double round(double value, double step, int mode) {
		// NaN and infinities also pass through unchanged, and a mode other than 1 or 2 takes the
		// default branch and rounds to nearest.
		if (step <= 0 || isInvalid(value))
			return value;
		double steps = value / step;
		// The epsilon keeps floating-point noise (3.0000001 or 2.4999999 steps) from tipping the step.
		switch (mode) {
		case ROUND_UP:
			// For example 301 with step 100 is 3.01 steps, which becomes 4, so the result is 400.
			steps = Math.ceil(steps - EPSILON);
			break;
		case ROUND_DOWN:
			steps = Math.floor(steps + EPSILON);
			break;
		default:
			// Halves go upward: 250 with step 100 is 2.5 steps, floor(3.00001) gives 3 and so 300,
			// while -250 gives floor(-1.99999) = -2 and so -200.
			steps = Math.floor(steps + 0.5 + EPSILON);
			break;
		}
		return steps * step;
	}

	/**
	 * Ограничивает value: единицы округляются до шага charge по режиму mode.
	 */
	public static double limit(double value, double charge, int mode) {
		return round(value, charge, mode);
	}

	public static double limit(double value, Double charge, int mode) {
		// A null charge becomes step 0, which round treats as no rounding, so value comes back
		// unchanged.
		return limit(value, charge == null ? 0 : charge.doubleValue(), mode);
	}

	/**
	 * Число оплачиваемых шагов после округления по шагу charge и режиму mode.
	 */
	public static double chargeForUnits(double units, double charge, int mode) {
		return round(units, charge, mode);
	}

	/**
	 * Количество единиц, округлённое вверх до целого числа шагов step. rate 0 - тариф не действует,
	 * единицы возвращаются без округления.
	 */
	public static double roundedCharge(double units, double rate, double step) {
		// Example with a non-zero rate: 7.2 units at step 0.5 are 14.4 steps, which round up to
		// 15, giving 7.5.
		if (isZero(rate) || step <= 0)
			return units;
		return round(units, step, ROUND_UP);
	}

	public static double roundStep(double units, double rate, double step) {
		return roundedCharge(units, rate, step);
	}

	/**
	 * Число знаков после запятой, нужное для показа value (не больше 2): 12 - 0, 12.5 - 1, 12.25 - 2.
	 */
	public static int getScale(double value) {
		if (isInvalid(value))
			return 0;
		double v = Math.abs(value);
		for (int digits = 0; digits < 2; digits++) {
			double scaled = v * Math.pow(10, digits);
			// Trace for 12.5: with 0 digits, 12.5 is 0.5 away from a whole number, and with 1
			// digit, 125 is whole, so the result is 1. Values that need three or more decimals
			// still report 2.
			if (isZero(scaled - Math.floor(scaled + EPSILON)))
				return digits;
		}
		return 2;
	}

	public static int roundAmount(double value) {
		return getScale(value);
	}

	public static int toDigits(double value) {
		return getScale(value);
	}

	public static int toPrecision(double value) {
		return getScale(value);
	}

	public static String formatAmount(double value) {
		return FormatUtils.formatNumber(value, getScale(value));
	}

	public static String formatAmount(Double value) {
		// Null is shown as zero.
		return formatAmount(value == null ? 0 : value.doubleValue());
	}
}
