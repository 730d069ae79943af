/*
 * Checks MathUtils.round, which moves a value to a multiple of the step by mode (nearest, up or
 * down), and MathUtils.roundStep. Results are compared within 1e-9.
 */
package ru.calbeto.taxi.driver.util;

import static org.junit.Assert.assertEquals;

import org.junit.Test;

/** The rounding the fares rest on: MathUtils.round by step and mode (0 nearest, 1 up, 2 down). */
public class MathUtilsTest {

	private static final double D = 1e-9;

	@Test
	public void roundsToTheStepByMode() {
		assertEquals(10.0, MathUtils.round(12.4, 5, MathUtils.ROUND_NEAREST), D);
		// 12.5 / 5 is exactly 2.5 steps, and the nearest mode takes a half upward to 3 steps,
		// giving 15. 12.4 gives 2.48 steps, which rounds to 2 steps, giving 10.
		assertEquals(15.0, MathUtils.round(12.5, 5, MathUtils.ROUND_NEAREST), D);
		assertEquals(15.0, MathUtils.round(10.1, 5, MathUtils.ROUND_UP), D);
		assertEquals(10.0, MathUtils.round(14.9, 5, MathUtils.ROUND_DOWN), D);
		assertEquals(2.5, MathUtils.round(2.3, 0.5, MathUtils.ROUND_UP), D);
	}

	@Test
	public void computedValuesAreJudgedWithinEpsilon() {
		// (0.1 + 0.2) / 0.1 is 3.0000000000000004 steps, 0.7 / 0.1 is 6.999999999999999,
		// and 4.1 km at 15 a km is 61.49999999999999.
		assertEquals(0.3, MathUtils.round(0.1 + 0.2, 0.1, MathUtils.ROUND_UP), D);
		assertEquals(0.7, MathUtils.round(0.7, 0.1, MathUtils.ROUND_DOWN), D);
		assertEquals(62.0, MathUtils.round(4.1 * 15, 1, MathUtils.ROUND_NEAREST), D);
	}

	@Test
	public void noStepLeavesTheValue() {
		// A step of 0 returns the value unchanged, in any mode.
		assertEquals(12.37, MathUtils.round(12.37, 0, MathUtils.ROUND_UP), D);
	}

	@Test
	public void chargedUnitsRoundUpToWholeStepsOnlyWhileTheRateApplies() {
		// A nonzero second argument turns 2.2 into the next whole number, 3.0. With 0, the value
		// stays 2.2.
		assertEquals(3.0, MathUtils.roundStep(2.2, 10, 1.5), D);
		assertEquals(2.2, MathUtils.roundStep(2.2, 0, 1.5), D);
	}
}
