/*
 * Moves the fragment's adapter back one page on a left-button click, then updates both buttons'
 * state and clears the grid cells; any failure, including an unset adapter, is reported instead of
 * thrown.
 */
package ru.calbeto.taxi.driver.commands;

import android.view.View;

import ru.calbeto.taxi.driver.util.ErrorReporter;

class ScrollLeftClickListener implements View.OnClickListener {
    final CustomizingGridFragment gridFragment;

    ScrollLeftClickListener(CustomizingGridFragment gridFragment) {
        this.gridFragment = gridFragment;
    }

    @Override
    public void onClick(View v) {
        try {

                gridFragment.adapter.movePage(-1);
                gridFragment.refreshController();
                gridFragment.gridView.clearCells();

        } catch (Exception e) {
            ErrorReporter.reportError("Ошибка в меню (<)", e);
        }
    }
}
