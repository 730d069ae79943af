/*
 * Popup callback: onSelect receives a chosen CommandData, and onConfirm takes no argument.
 */
package ru.calbeto.taxi.driver.messages.model;

import ru.calbeto.taxi.driver.util.CommandData;

public interface PopupListener {
    void onSelect(CommandData command);
    void onConfirm();
}
