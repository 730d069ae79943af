/*
 * Supplies the menu's entries and receives the entry the user picks.
 */
package ru.calbeto.taxi.driver.commands;

import java.util.Vector;

import ru.calbeto.taxi.driver.ui.ListEntry;

public interface MenuCallback {
	void selectItem(ListEntry item);
	Vector getItems();
}
