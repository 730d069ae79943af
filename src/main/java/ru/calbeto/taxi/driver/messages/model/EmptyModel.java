/*
 * Has no fields; MultiMessage passes an instance to PopupMessageListFragment.
 */
package ru.calbeto.taxi.driver.messages.model;

public final class EmptyModel {
}
