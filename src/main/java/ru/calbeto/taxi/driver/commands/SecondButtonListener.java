/*
 * Runs the alert's secondaryAction with a null view when the second alert button is clicked,
 * catching any exception and reporting it through ErrorReporter with a fixed label.
 */
package ru.calbeto.taxi.driver.commands;

import android.view.View;

import ru.calbeto.taxi.driver.util.ErrorReporter;

class SecondButtonListener implements View.OnClickListener {
    final GridAlertFragment fragment;
    SecondButtonListener(GridAlertFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onClick(View view) {
        try {
            fragment.alert.secondaryAction.onClick(null);
        } catch (Exception e) {
            ErrorReporter.reportError("Ошибка в меню (>)", e);
        }
    }
}
