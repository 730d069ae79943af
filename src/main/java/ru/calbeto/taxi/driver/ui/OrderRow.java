/*
 * An OptionsGroup row of type 1 that can hold a Vector of TimedIndicator sources alongside the
 * parent's items. On the first getItems call it wraps each source in an IndicatorRow, keeps those
 * wrappers in loadedRows, appends the parent's items and caches the combined list in items. Later
 * calls return that cache. The row also records display state: the map flag and radius, a filter,
 * the closed flag, and the key and command of the last selection.
 */
package ru.calbeto.taxi.driver.ui;

import java.util.Hashtable;
import java.util.Vector;

public class OrderRow extends OptionsGroup {

	Vector sourceItems;
	String filter = "";
	boolean closed;

	public String caption = "";

	/** Set when an app state (states/ModalState, OverlayState, SheetState) shows this row as its screen. */
	public boolean boundToState;
	
	boolean loaded2 = false;
	Vector loadedRows = new Vector();

	public OrderRow(int kind, byte id, int state, String title,
			Vector items2, Vector items, String street, Hashtable hashtable,
			Vector vector, int index, Vector vector0, boolean brandOptional) {
		
		super(kind, id, state, title, items2, street, hashtable, vector, index,
				vector0, brandOptional);
		type = 1;
		this.sourceItems = items;
	}
	
	public OrderRow(String title, String label, Vector items3, Vector items2) {
		// The label becomes a SeparatorList, a one-entry list titled "-", and is passed as the
		// parent items. items3 and items2 move into the vector and vector0 slots, and there are no
		// indicator sources.
		this(title, new SeparatorList(label), null, null, items3, items2);
	}

	public static OrderRow create(String title, String label) {
		// Passes null sources, so rows made here hold no indicators. The parent list starts with
		// an AddressList entry, and the codes default to a DefaultCodeList.
		return new OrderRow(0, (byte) 0, 0, title, new AddressList(label), null, "", null, new DefaultCodeList(), 0, null, false);
	}

	public OrderRow(String title, Vector items2, Vector items, Hashtable hashtable, Vector vector, Vector vector0) {
		// Kind is -1 and the street is empty. Integer.valueOf(0).intValue() is simply 0.
		this(-1, (byte) 0, 0, title, items2, items, "", hashtable, vector, Integer.valueOf(0).intValue(), vector0, false);
	}

	public OrderRow(boolean locked, int value, String caption, Vector items2,
			Vector items, Vector brandNameMappings, int nativeMessage,
			Vector separatorExcludesList, Hashtable separatorIdIndex,
			String description, int numberId, short drawableId, int unread,
			short unselectedCurrency, int amount, boolean needLinkify,
			boolean enabledColor, byte type) {
		
		super (locked, value, caption, items2, brandNameMappings, nativeMessage,
				separatorExcludesList, separatorIdIndex, description, numberId, drawableId,
				unread, unselectedCurrency, amount, needLinkify, enabledColor, type);
		// Sets type 1 after the parent constructor has run, whatever the type byte argument was.
		this.type = 1;
		this.sourceItems = items;
	}

	boolean showMap;
	/** Distance around the order's point within which the map is of use. */
	public int mapRadius;
	String selectedKey;
	int lastCommand;

	public void setShowMap(boolean showMap) {
		this.showMap = showMap;
	}

	public boolean isShowMap() {
		return this.showMap;
	}

	/**
	 * Records the row the driver picked (its title, which is the key the rows were built with) and
	 * the command chosen for it.
	 */
	public void setSelection(String key, int command) {
		this.selectedKey = key;
		this.lastCommand = command;
	}

	public String getSelectedKey() {
		return this.selectedKey;
	}

	public int getLastCommand() {
		return this.lastCommand;
	}

	public String getFilter() {
		return this.filter;
	}

	public void setFilter(String filter) {
		this.filter = filter;
	}

	public void setClosed(boolean selected) {
		this.closed = selected;
	}

	@Override
	public Vector getItems() {
		
		// Locks on the row so that two threads cannot both build the list and add every wrapper to
		// loadedRows twice.
		synchronized(this) {
			// loaded2 makes the merge run once, so sources or parent items changed afterwards are
			// not picked up by later calls.
			if (!loaded2) {
				Vector items = new Vector();
				if (sourceItems!=null && sourceItems.size()>0) {
					// The generic cast is unchecked, so an element that is not a TimedIndicator
					// throws ClassCastException here.
					for (TimedIndicator indicator : (Vector<TimedIndicator>) sourceItems) {
						IndicatorRow m1 = new IndicatorRow(indicator);
						items.add(m1);
						loadedRows.add(m1);
					}
				}
				loaded2 = true;
				// Дополняем строками родительского списка
				items.addAll(super.getItems());
				this.items = items;
			}
			return this.items;
		}
	}

}
