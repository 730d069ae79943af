/*
 * Base list item holding a title, text and hint together with two int values. A count, amount,
 * rate, position, a LatLng style and a ListItem action can be set after construction. toString
 * shows the text, and pickValue chooses between the two ints.
 */
package ru.calbeto.taxi.driver.ui;

import android.view.View;

import ru.calbeto.taxi.driver.ui.ListItem;
import ru.calbeto.utils.geo.LatLng;

public class ListItem2 {

	public int order;
	int count;
	public View view;
	public String text;
	ListItem action;

	double amount;
	double rate;
	
	String hint;
	String title;
	
	LatLng style;
	
	int position;

	/**
	 * Only this constructor sets all three strings to empty. The two-string constructors leave
	 * hint null unless the four-argument one sets it.
	 */
	protected ListItem2() {
		hint = "";
		text = "";
		title = "";
	}

	public String getTitle() {
		return title;
	}

	public ListItem2(String title, String description) {
		this.title = title;
		this.text = description;
	}

	int primaryValue;
	int secondaryValue;
	
	public ListItem2(String title, String description, int value) {
		this(title, description);
		this.primaryValue = value;
	}

	public ListItem2(String title, String description, String hint, int value) {
		this(title, description, value);
		this.hint = hint;
	}

	public void setStyle(LatLng style) {
		this.style = style;
	}

	public void setAction(ListItem action) {
		this.action = action;
	}

	public void setAmount(double amount) {
		this.amount = amount;
	}

	public void setCount(int count) {
		this.count = count;
	}

	public String getText() {
		return text;
	}

	public void setRate(double rate) {
		this.rate = rate;
	}

	public final int pickValue(int mandatory) {
		// 0 selects primaryValue and any other number selects secondaryValue. Nothing in this
		// class assigns secondaryValue, so it reads 0 unless other code sets it.
		return (mandatory == 0) ? primaryValue : secondaryValue;
	}

	public String getHint() {
		return this.hint;
	}

	public final void addPrimary(int delta) {
		// Adds to primaryValue in place. A negative delta lowers it, and int overflow wraps
		// around.
		this.primaryValue += delta;
	}

	public int getOrder() {
		return order;
	}

	public void setPosition(int position) {
		this.position = position;
	}

	public int getCount() {
		return count;
	}

	public LatLng getStyle() {
		return style;
	}

	public ListItem getAction() {
		return action;
	}

	@Override
	public String toString() {
		// Formatting through %s prints a null text as "null" instead of throwing.
		return String.format("%s", text);
	}

}
