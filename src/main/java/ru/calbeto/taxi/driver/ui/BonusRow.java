/*
 * An OptionsGroup row that passes every constructor argument to the parent unchanged and then sets
 * its own type.
 */
package ru.calbeto.taxi.driver.ui;

import java.util.Hashtable;
import java.util.Vector;

public class BonusRow extends OptionsGroup {

	public BonusRow(boolean locked, int value, String key, Vector items2,
			Vector separatorItemList, int nativeMessage,
			Vector separatorExcludesList, Hashtable separatorIdIndex,
			String description, int numberId, short drawableId, int unread,
			short unselectedCurrency, int amount, boolean needLinkify,
			boolean enabledColor, byte type) {
		
			super (locked, value, key, items2, separatorItemList, nativeMessage,
					separatorExcludesList, separatorIdIndex, description, numberId, drawableId,
					unread, unselectedCurrency, amount, needLinkify, enabledColor, type);
			// Assigned after super returns, so 14 replaces whatever type the parent set, including
			// the type byte passed in.
			this.type = 14;
	}

}
