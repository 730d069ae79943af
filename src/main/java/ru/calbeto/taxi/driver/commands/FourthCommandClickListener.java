/*
 * Click listener set by bindViews on the fourth command button; it runs the command at position 3
 * of the current list.
 */
package ru.calbeto.taxi.driver.commands;

import android.view.View;

class FourthCommandClickListener implements View.OnClickListener {
    final CommandScreen screen;

    FourthCommandClickListener(CommandScreen firstCommandScreen) {
        screen = firstCommandScreen;
    }

    @Override
    public void onClick(View v) {
        screen.executeCommand(3);
    }
}
