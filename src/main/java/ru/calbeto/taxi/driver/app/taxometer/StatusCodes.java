/*
 * Two byte mode codes: offMode defaults to 0 and onMode is 1.
 */
package ru.calbeto.taxi.driver.app.taxometer;

public class StatusCodes {
	
	public static byte offMode;
	public static byte onMode = (byte)1;
}
