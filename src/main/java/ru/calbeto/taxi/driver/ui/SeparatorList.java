/*
 * Vector that keeps its label and starts with one ListItem2 titled "-" showing it.
 */
package ru.calbeto.taxi.driver.ui;

import java.util.Vector;

class SeparatorList extends Vector {

	final String label;
	
	SeparatorList(String label) {
		super();
		this.label = label;
		add(new ListItem2("-", label));
	}

}
