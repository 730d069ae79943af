/*
 * An OptionsGroup row that passes every constructor argument to the parent unchanged and then sets
 * its own type.
 */
package ru.calbeto.taxi.driver.ui;

import java.util.Hashtable;
import java.util.Vector;

public class PromoRow extends OptionsGroup {

	public PromoRow(boolean locked, int value, String caption, Vector items2,
			Vector brandNameMappings, int nativeMessage,
			Vector separatorExcludesList, Hashtable separatorIdIndex,
			String description, int numberId, short drawableId, int unread,
			short unselectedCurrency, int amount, boolean needLinkify,
			boolean enabledColor, byte type) {
		
		super (locked, value, caption, items2, brandNameMappings, nativeMessage,
				separatorExcludesList, separatorIdIndex, description, numberId, drawableId,
				unread, unselectedCurrency, amount, needLinkify, enabledColor, type);
		// Assigned after super returns, so 2 replaces whatever type the parent set, including the
		// type byte passed in.
		this.type = 2;
	}
}
