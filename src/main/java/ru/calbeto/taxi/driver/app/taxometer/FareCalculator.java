/*
 * Computes a distance fare from a tariff fixed at construction. The fare is a base cost plus a
 * per-unit charge for the distance beyond a free allowance. The distance and the result are each
 * passed through MathUtils.round with their own limit and type byte.
 */
package ru.calbeto.taxi.driver.app.taxometer;

import ru.calbeto.taxi.driver.util.MathUtils;

public class FareCalculator {
	
	int freeDistance;
	double baseCost;
	double unitCost;
	int unitDistance;
	double threshold;
	double maxCost;
	byte thresholdType;
	byte unitType;
	
	public FareCalculator (int freeDistance, double baseCost, double unitCost, int unitDistance, byte thresholdType, double threshold, byte unitType, double maxCost) {
		this.freeDistance = freeDistance;
		this.baseCost = baseCost;
		this.unitCost = unitCost;
		this.unitDistance = unitDistance;
		this.threshold = threshold;
		this.maxCost = maxCost;
		this.thresholdType = thresholdType;
		this.unitType = unitType;
	}
	
	/**
	 * A distance within 0.00001 of zero costs nothing, not even baseCost. Otherwise only the part
	 * of the rounded distance above freeDistance is charged, in double arithmetic. For example,
	 * base 100, free 2, unit distance 1, unit cost 20 and a rounded distance of 5 give 100 + 3 / 1
	 * * 20 = 160 before the final rounding. At or under freeDistance, baseCost is returned without
	 * that second rounding.
	 */
	public double calcCost (double distance) {
		if(Math.abs(distance) < 0.00001)
			return 0;
		double newDist = MathUtils.round(distance, threshold, thresholdType);
		double res = baseCost;
		if (Math.max(0, newDist - freeDistance) > 0) {
			res += Math.max(0, newDist - freeDistance) / unitDistance * unitCost;
			res = MathUtils.round(res, maxCost, unitType);
		}
		return res;
	}

	public final double getBaseCost() {
		return baseCost;
	}

	public final double getUnitCost() {
		return unitCost;
	}

	final byte getThresholdType() {
		return thresholdType;
	}

	final double getThreshold() {
		return threshold;
	}

	public final int getFreeDistance() {
		return freeDistance;
	}
}
