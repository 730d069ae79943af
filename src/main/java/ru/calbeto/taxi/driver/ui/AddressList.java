/*
 * Vector of list items seeded with one blank-titled entry showing its label.
 */
package ru.calbeto.taxi.driver.ui;

import java.util.Vector;

final class AddressList extends Vector {

	final String label;
	
	AddressList(String label) {
		super();
		this.label = label;
		add(new ListItem2("", label));
	}
}
