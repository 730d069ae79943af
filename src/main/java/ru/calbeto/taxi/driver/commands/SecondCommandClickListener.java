/*
 * Click listener set by bindViews on the second command button; it runs the command at position 1
 * of the current list.
 */
package ru.calbeto.taxi.driver.commands;

import android.view.View;

class SecondCommandClickListener implements View.OnClickListener {
    final CommandScreen screen;

    SecondCommandClickListener(CommandScreen firstCommandScreen) {
        screen = firstCommandScreen;
    }

    @Override
    public void onClick(View v) {
        screen.executeCommand(1);
    }
}
