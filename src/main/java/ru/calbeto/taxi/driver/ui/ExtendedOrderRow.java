/*
 * An OrderRow forced to type 5 and exclusive. Its items become the parent list and no indicator
 * sources are given, so getItems builds no IndicatorRows.
 */
package ru.calbeto.taxi.driver.ui;

import java.util.Vector;

public class ExtendedOrderRow extends OrderRow {

	public ExtendedOrderRow(String title, Vector items, short space, int text, short top,
			int tagText) {
		super(false, 0, title, items, null, null, 0, null, null, "", 0, space, text, top, tagText, false, false, (byte) 0);
		type = 5;
		exclusive = true;
	}
}
