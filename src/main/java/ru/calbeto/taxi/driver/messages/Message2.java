/*
 * Base for the message status items; it keeps each item hidden unless a subclass overrides
 * isVisible.
 */
package ru.calbeto.taxi.driver.messages;

import ru.calbeto.taxi.driver.ui.StatusItem;

public abstract class Message2 implements StatusItem {

    @Override
    public boolean isVisible() {
        return false;
    }
}
