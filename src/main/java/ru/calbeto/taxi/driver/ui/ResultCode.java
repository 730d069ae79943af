/*
 * The two outcomes a MessageView result can hold; Skip is the default.
 */
package ru.calbeto.taxi.driver.ui;

public enum ResultCode { Skip, OK };
