/*
 * Handles the back button of a MenuScreen. In order, it selects index -1, refreshes the menu, and
 * only then calls the listener's onBack. Any exception is shown with a fixed message.
 */
package ru.calbeto.taxi.driver.commands;

import android.view.View;

import ru.calbeto.taxi.driver.util.ErrorReporter;

class MenuBackClickListener implements View.OnClickListener {
    final MenuScreen menu;

    MenuBackClickListener(MenuScreen menu) {
        this.menu = menu;
    }

    @Override
    public void onClick(View view) {
        try {
            menu.selector.select(-1);
            menu.refresh();
            menu.listener.onBack();
        } catch (Exception e) {
            ErrorReporter.showError("\u041e\u0448\u0438\u0431\u043a\u0430 \u0432 \u043c\u0435\u043d\u044e (<)",
                    e);
        }
    }
}
