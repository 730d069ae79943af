/*
 * On click, the area grid goes back one page: the adapter moves by -1, the buttons are updated for
 * the new page, and the grid's cells are cleared.
 */
package ru.calbeto.taxi.driver.commands;

import android.view.View;

import ru.calbeto.taxi.driver.util.ErrorReporter;

class MenuClickListener implements View.OnClickListener {
    final AreaGridController controller;

    MenuClickListener(AreaGridController controller) {
        this.controller = controller;
    }

    @Override
    public void onClick(View v) {
        // If any step fails, the error is reported and the steps after it are skipped.
        try {
            controller.adapter.movePage(-1);
            controller.updateButtons();
            controller.gridView.clearCells();
        } catch (Exception e1) {
            ErrorReporter.reportError("Ошибка в меню (<)", e1);
        }
    }
}
