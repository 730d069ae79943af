/*
 * On each click, moves the order's time selection forward by one and shows the new entry's text in
 * the fragment's time view.
 */
package ru.calbeto.taxi.driver.commands;

import android.view.View;
import ru.calbeto.taxi.driver.util.AppLog;

class AssignMoreTimeListener implements View.OnClickListener {

    final AssignOrderFragment fragment;

    AssignMoreTimeListener(AssignOrderFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onClick(View view) {
        // Failures are logged instead of thrown, so the click handler never throws.
        try {
            this.fragment.assignment.moveSelection(1);
            this.fragment.timeView.setText(this.fragment.assignment.getSelectedItem().text);
        } catch (Exception e) {
            AppLog.logException(e);
        }
    }
}
