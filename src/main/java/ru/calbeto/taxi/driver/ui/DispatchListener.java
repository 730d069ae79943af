/*
 * Callbacks that build a Row prompt from an id, text, value and flag, and report show, hide,
 * refresh, selection and option choice.
 */
package ru.calbeto.taxi.driver.ui;

import ru.calbeto.taxi.driver.model.Row;

public interface DispatchListener {
    Row createPrompt(short id, String text, int value, boolean flag);

    void onHide();

    void onOptionSelected(short id, int value, boolean flag);

    void onRefresh();

    void onSelect(int index);

    void onShow();
}
