/*
 * A RateBase that also carries a rate, stored at construction and read through getRate.
 */
package ru.calbeto.taxi.driver.app.taxometer;

public class TimedRate extends RateBase {
	
	double rate;

	public TimedRate(int id, String label, double cost, double rate) {
		super(id, label, cost);
		this.rate = rate;
	}

	public final double getRate() {
		return rate;
	}

}
