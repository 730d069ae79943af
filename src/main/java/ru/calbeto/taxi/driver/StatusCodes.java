/*
 * Two public status code values, kept as non-final static ints.
 */
package ru.calbeto.taxi.driver;

public class StatusCodes {
    public static int STATUS_CODE_A=75;
    public static int STATUS_CODE_B=76;
}
