/*
 * Sheet state that wraps one given OrderRow and inherits close from AppState unchanged.
 */
package ru.calbeto.taxi.driver.states;

import ru.calbeto.messaging.LogListener;
import ru.calbeto.taxi.driver.ui.ListItemBase;
import ru.calbeto.taxi.driver.ui.OrderRow;

public class SheetState extends AppState {
	OrderRow screen;

	public SheetState(LogListener owner, ListItemBase screen, int type) {
		super(owner);
		this.screen = (OrderRow)screen;
		// Narrows the int type to a byte kind.
		kind = ((Integer)type).byteValue();
		this.screen.boundToState = true;
	}

	@Override
	public ListItemBase createScreen() {
		return screen;
	}
}
