/*
 * Moves the menu adapter back one page, updates the arrow buttons' enabled state and clears the
 * grid's cells; failures are reported, not thrown.
 */
package ru.calbeto.taxi.driver.commands;

import android.view.View;

import ru.calbeto.taxi.driver.util.ErrorReporter;

class ScrollLeftListener implements View.OnClickListener {
	final MenuFragment fragment;
	ScrollLeftListener(MenuFragment fragment) {
		this.fragment = fragment;
	}


	@Override
	public void onClick(View arg0) {
		try {
			fragment.adapter.movePage(-1);
			fragment.updateButtons();
			fragment.menuItems.clearCells();
		} catch (Exception e) {
			ErrorReporter.reportError(
					"Ошибка в меню (<)", e);
		}
	}
}
