/*
 * Click listener set by bindViews on the third command button; it runs the command at position 2
 * of the current list.
 */
package ru.calbeto.taxi.driver.commands;

import android.view.View;

class ThirdCommandClickListener implements View.OnClickListener {
    final CommandScreen screen;

    ThirdCommandClickListener(CommandScreen firstCommandScreen) {
        screen = firstCommandScreen;
    }

    @Override
    public void onClick(View v) {
        screen.executeCommand(2);
    }
}
