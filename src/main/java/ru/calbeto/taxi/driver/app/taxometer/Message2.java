/*
 * Carries one message: address, urgency, body, subject, code, read flag and a list of places whose
 * first entry is split out as next.
 */
package ru.calbeto.taxi.driver.app.taxometer;

import java.util.Vector;

import ru.calbeto.taxi.driver.app.PlaceInfo;

public class Message2 {
	/**
	 * The first element is removed from the caller's own Vector and kept as next. That same
	 * Vector, now one shorter, becomes items. With null or empty places, next stays null.
	 */
	public Message2(Vector places, String addressText, boolean highPriority, String msgBody, int opCode, String messageNumber, String cId, boolean messageRead) {
		   if(places != null) {
			   if(places.size() > 0) {
				   PlaceInfo p= (PlaceInfo)places.elementAt(0);
				   
				   next= p;
				   
				   places.removeElementAt(0);
			   }
		   }
		   
		   items= places;
		   address= addressText;
		   urgent= highPriority;
		   body= msgBody;
		   subject= messageNumber;
		   code= cId;
		   read= messageRead;
	}
	
	Vector items;
	public String address;
	public boolean urgent;
	public String body;
	public String subject;
	public String code;
	public boolean read;
	public int type= 2;	

	public PlaceInfo next; 
	
	   
	   public Vector getItems(){
		   return items;
	   }
}
