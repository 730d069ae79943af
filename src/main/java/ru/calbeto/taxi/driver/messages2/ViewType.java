/*
 * Kinds of registration screen, each built by its own subclass in RegistrationView.fromJson.
 */
package ru.calbeto.taxi.driver.messages2;

public enum ViewType {
    singleField,
    fieldsList,
    textMessage,
    web,
    photo
}
