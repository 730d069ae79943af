/*
 * Gives a status entry's fragment, label, visibility and selectability.
 */
package ru.calbeto.taxi.driver.ui;

import ru.calbeto.taxi.driver.commands.BaseFragment;

public interface StatusItem {
    BaseFragment getItem();

    String getLabel();

    boolean isSelectable();

    boolean isVisible();
}
