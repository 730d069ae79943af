package ru.calbeto.taxi.driver.app.taxometer;

public class TariffItem {
	
	public boolean enabled;
	public int id;
	String label;
	double value;
	byte kind;
	/**
	 * Set for an item that the order discount must not reduce; the discount base leaves it out.
	 */
	public boolean noDiscount;
	/**
	 * Written by SurchargeItem.calcAmount as the whole-number part of the cost it last used, and 0
	 * until then.
	 */
	protected int mode = 0;
	
	protected TariffItem(int id, byte kind, String label, boolean isEnabled) {
		this.kind = kind;
		this.label = label;
		this.id = id;
		this.enabled = isEnabled;
	}
	
	public final byte getKind() {
		return kind;
	}
	
	public final void setValue(double value) {
		this.value = value;
	}
	
	public final String getLabel() {
		return label;
	}
	
	public final int getId() {
		return id;
	}
	
	public final double getValue() {
		return value;
	}
	/**
	 * Returns this same instance, not a copy.
	 */
	public TariffItem self(){ return this;}
}
