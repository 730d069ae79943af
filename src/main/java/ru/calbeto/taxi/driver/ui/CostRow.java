/*
 * An OptionsGroup row of type 11 that is built empty and filled in afterwards through setters. It
 * holds a range with lower and upper bounds, a tip with discount and surcharge, a note with a fee,
 * a service byte and a code, plus a ratio, a default value and a location. Each of setRange,
 * setTip and setNote raises its own has-flag, so callers can tell which groups were set. The
 * Double fields of any group left unset stay null.
 */
package ru.calbeto.taxi.driver.ui;

import java.util.Hashtable;

import ru.calbeto.taxi.driver.DefaultValues;
import ru.calbeto.taxi.driver.DriverSettings;
import ru.calbeto.taxi.driver.util.MathUtils;

public class CostRow extends OptionsGroup {

	public CostRow(String title, Hashtable hashtable) {
		// Passes the current DriverSettings pollTimeout into the parent, with null for the key and
		// the list arguments.
		super(false, -1, title, null, null, 0, null, hashtable, "", 0, (short) 88, DriverSettings.getInstance().pollTimeout, (short) 0, 0, false, false, (byte) 0);
		type = 11;
	}

	Double fee;
	
	Double defaultValue;
	
	Double lowerBound;
	Double upperBound;

	boolean hasRange = false;
	boolean hasTip = false;
	boolean hasNote = false;
	
	double ratio;

	Double surcharge;
	Double discount;
	Double tipAmount;
	
	byte kind2;
	
	int code;
	
	String note;
	
	private double latitude;

	private double longitude;

	private boolean hasLocation;
	
	/**
	 * Sums the two range bounds, so bounds of 100 and 150 give 250. Unboxing throws
	 * NullPointerException unless setRange was called first with two non-null values.
	 */
	public Double getTotal() {
		return new Double(this.lowerBound.doubleValue()+this.upperBound.doubleValue());
	}

	public Double getUpperBound() {
		return upperBound;
	}

	public boolean isHasRange() {
		return hasRange;
	}

	public double getLongitude() {
		return longitude;
	}

	public double getLatitude() {
		return latitude;
	}

	public boolean isHasLocation() {
		return hasLocation;
	}

	public Double getTipAmount() {
		return tipAmount;
	}

	public Double getDiscount() {
		return discount;
	}

	public Double getSurcharge() {
		return surcharge;
	}

	public boolean isHasTip() {
		return hasTip;
	}

	public boolean isHasNote() {
		return hasNote;
	}

	public String getNote() {
		return note;
	}

	public int getCode() {
		return code;
	}

	public byte getKind2() {
		return kind2;
	}

	public Double getDefaultValue() {
		// Falls back to DefaultValues.DEFAULT_DOUBLE when no default was set or null was set.
		return (defaultValue!=null) ? defaultValue : DefaultValues.DEFAULT_DOUBLE;
	}

	public double getRatio() {
		return ratio;
	}

	public void setRatio(double ratio) {
		this.ratio = ratio;
	}

	public void setLocation(double latitude, double longitude) {
		// Only the latitude decides hasLocation, as judged by MathUtils.isEmpty. The longitude is
		// stored but never checked.
		this.hasLocation  = !MathUtils.isEmpty(latitude);
		this.latitude = latitude;
		this.longitude = longitude;
	}

	public void setDefaultValue(Double defaultValue) {
		this.defaultValue = defaultValue;
	}

	public void setRange(Double lowerValue, Double upperValue) {
		// Sets the flag even when either bound is null. getTotal then fails while hasRange still
		// reads true.
		this.hasRange = true;
		this.lowerBound = lowerValue;
		this.upperBound = upperValue;
	}

	public void setTip(Double tipAmount, Double tipDiscount,
			Double tipSurcharge) {
		this.hasTip = true;
		this.tipAmount = tipAmount;
		this.discount = tipDiscount;
		this.surcharge = tipSurcharge;
	}

	public void setNote(String note, Double fee, byte service, int index) {
		this.hasNote = true;
		this.note = note;
		this.fee = fee;
		this.kind2 = service;
		this.code = index;
	}

}
