/*
 * Stages of the registration flow; the controller itself sets only None, Init and Complited.
 */
package ru.calbeto.taxi.driver.messages2;

public enum RegistrationState {
    None,
    Init,
    PhoneInput,
    PhoneConfirmCodeInput,
    License,
    DataInput,
    CompliteConfirmationWaiting,
    Complited
}
