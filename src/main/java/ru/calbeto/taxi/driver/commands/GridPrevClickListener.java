/*
 * Moves the controller's adapter one page back, then updates the button states and clears the grid
 * cells; any exception is caught and reported through ErrorReporter with a fixed label.
 */
package ru.calbeto.taxi.driver.commands;

import android.view.View;

import ru.calbeto.taxi.driver.util.ErrorReporter;

class GridPrevClickListener implements View.OnClickListener {
    final GridMenuController controller;
    GridPrevClickListener(GridMenuController controller) {
        this.controller = controller;
    }

    @Override
    public void onClick(View view) {
        try {
            controller.adapter.movePage(-1);
            controller.updateButtons();
            controller.gridView.clearCells();
        } catch (Exception e) {
            ErrorReporter.reportError("Ошибка в меню (<)", e);
        }
    }
}
