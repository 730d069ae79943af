package ru.calbeto.taxi.driver.app.taxometer;

public class SurchargeItem extends TariffItem {
	
	public double amount;
	public byte type;
	boolean negative;
	public static byte typeNone = 0;
	public static byte typePercent = 1;
	
	public SurchargeItem(int id, String label, byte kind, byte type, double amount, boolean negative) {
		super(id, kind, label, true);
		this.type = type;
		this.amount = amount;
		this.negative = negative;
	}

	/**
	 * Computes the surcharge for the given cost, either as a percentage of it or as a fixed amount.
	 */
	public final double calcAmount(double cost_cur) {
		final double amount_cur;
		// Any type other than typePercent is treated as a fixed amount. Example: amount 10 on a
		// cost of 250 gives 25, or -25 when negative is set.
		if (this.type == SurchargeItem.typePercent)
			amount_cur = (negative ? -1 : 1) * this.amount * cost_cur / 100;
		else
			amount_cur = (negative ? -1 : 1) * this.amount;
		setValue(amount_cur);
		// Truncates toward zero, so a cost of 250.7 stores 250.
		mode = Double.valueOf(cost_cur).intValue();
		return amount_cur;
	}
}
