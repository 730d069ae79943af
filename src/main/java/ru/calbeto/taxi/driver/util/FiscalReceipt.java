package ru.calbeto.taxi.driver.util;

/**
 * The fiscal receipt of an order once the fiscal check has produced one. The order controller
 * only keeps it: while it has none, closing the order first requests a fiscal check.
 */
public class FiscalReceipt {
}
