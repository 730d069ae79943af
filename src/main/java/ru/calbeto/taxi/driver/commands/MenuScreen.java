/*
 * Holds the two callbacks a menu page is wired with, both null until assigned; subclasses supply
 * refresh.
 */
package ru.calbeto.taxi.driver.commands;

/**
 * A menu page as MenuBackClickListener sees it: a selection that select(-1) clears, a refresh of
 * the shown items and a listener told when the user goes back.
 */
abstract class MenuScreen {

    interface Selector {
        void select(int position);
    }

    interface Listener {
        void onBack();
    }

    Selector selector;
    Listener listener;

    abstract void refresh();
}
