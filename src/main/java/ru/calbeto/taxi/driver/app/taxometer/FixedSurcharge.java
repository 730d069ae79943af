/*
 * A tariff item of kind 0 whose value is set at construction to the given fixed amount.
 */
package ru.calbeto.taxi.driver.app.taxometer;

public class FixedSurcharge extends TariffItem {

	double fixedAmount;

	public FixedSurcharge(int id, String label, double amount, boolean isEnabled) {
		super(id, (byte) 0, label, isEnabled);
		this.fixedAmount = amount;
		setValue(fixedAmount);
	}
}
