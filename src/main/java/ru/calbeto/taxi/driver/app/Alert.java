/*
 * Holds one alert's code, title and text together with the PhotoInspectionProcessor passed in as
 * its owner.
 */
package ru.calbeto.taxi.driver.app;

class Alert {
	public String text;
	 
	public String title;
	public int code;
	final PhotoInspectionProcessor owner;

	public Alert(PhotoInspectionProcessor owner2, int c, String t, String msg) {
		owner = owner2;
		
		code= c;
		title= t;
		text= msg;
	}

	
}
