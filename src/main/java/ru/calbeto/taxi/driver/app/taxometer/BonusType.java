/*
 * The byte codes an order's bonus type takes, compared against getBonusType.
 */
package ru.calbeto.taxi.driver.app.taxometer;

/**
 * How the bonus value of an order is given: as money or as a percent of the cost.
 */
public final class BonusType {

	/**
	 * DEFAULT equals this value, so an order without a bonus reads as an absolute bonus.
	 */
	public static final byte ABSOLUTE = 0;
	public static final byte PERCENT = 1;
	/**
	 * Type of an order without a bonus.
	 */
	public static final byte DEFAULT = ABSOLUTE;
}
