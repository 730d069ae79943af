/*
 * A priced entry set once by the constructor. getId and getTime both return the id and getValue
 * returns the cost, while the label has no getter.
 */
package ru.calbeto.taxi.driver.app.taxometer;

/**
 * A priced entry of the journal: id, label and cost.
 */
public class RateBase {
	int id;
	String label;
	double cost;

	public RateBase(int id, String label, double cost) {
		this.id = id;
		this.label = label;
		this.cost = cost;
	}

	public final int getId() {
		return id;
	}

	public final double getValue() {
		return cost;
	}

	/**
	 * The id, written into the journal packets as the entry's first field.
	 */
	public final int getTime() {
		return id;
	}
}
