/*
 * Click listener set by bindViews on the first command button; it runs the command at position 0
 * of the current list.
 */
package ru.calbeto.taxi.driver.commands;

import android.view.View;

class FirstCommandClickListener implements View.OnClickListener {
    final CommandScreen screen;

    FirstCommandClickListener(CommandScreen firstCommandScreen) {
        screen = firstCommandScreen;
    }

    @Override
    public void onClick(View v) {
        screen.executeCommand(0);
    }
}
