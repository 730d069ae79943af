/*
 * Callback told which OptionsGroup row was selected.
 */
package ru.calbeto.taxi.driver.ui;

public interface ItemListener {
	
	public void onItemSelected(final OptionsGroup row);

}
