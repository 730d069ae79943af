/*
 * Holds one order as received in tagged binary fields. parseField is fed one field buffer at a
 * time and stores the value under its tag, including any number of tariff sub-packets collected in
 * tariffs. Tariffs are looked up by a key held in their zoneName. attachZone links a parsed
 * TariffZone to the tariff whose key equals the zone's guid, after which getZoneName and findZone
 * can return that zone. buildSummary turns either the order's own values or a matched tariff's
 * values into a CostSummary.
 */
package ru.calbeto.taxi.driver.app.taxometer;

import java.util.Vector;

import ru.calbeto.packet2.PacketUtils;
import ru.calbeto.taxi.driver.app.fare.CostSummary;
import ru.calbeto.taxi.driver.util.ByteUtils2;
import ru.calbeto.taxi.driver.util.FormatUtils;

public class OrderRecord {

	/**
	 * Left unassigned, so it holds 0.
	 */
	public static byte ORDER_TYPE_NONE;
	public static byte ORDER_TYPE_FIXED = 1;
	public static byte ORDER_TYPE_METER = 2;

	public double totalCost;
	public int time;
	public int orderState;
	public int state;
	public double distance;
	double trackDistance;
	public int waitMinutes;
	int extraKm;
	int extraMinutes;
	public int tariffType;
	int timeCost;
	int distanceCost;
	public int taxiClass;
	public int pickupTime;
	/**
	 * Created by the first tariff field in parseField. The lookup methods read it without a null
	 * check, so they need at least one tariff field to have been parsed.
	 */
	public Vector tariffs;
	/**
	 * Returns the name of the zone attached to the first tariff whose key matches s, ignoring
	 * case. It returns an empty string for an empty s, for no match, or for a match that has no
	 * zone attached yet.
	 */
	public String getZoneName(String s) {
		if(FormatUtils.isEmptyString(s)) return"";
		for(int i=0;i< tariffs.size();i++) {
			TariffInfo item = (TariffInfo)tariffs.elementAt(i);
			if(item.zoneName.equalsIgnoreCase(s)) {
				return item.zone!=null?item.zone.name:"";
			}
		}
		return"";
	}
	public byte status;
	public int lastSeq;
	
	/**
	 * These stay null until their tag arrives, while the primitive fields default to 0.
	 */
	public Double waitCost;
	public byte waitPaid;
	
    public Double extraCost;
    public byte extraPaid;
    
    public Double discountCost;
    public byte discountPaid;
    
    public String comment;
   	public int priceAdjust;
   	public byte paymentType;
   	
   	/**
   	 * Reads the tag from the first two bytes and stores the value, which starts at offset 4, in
   	 * the field that the tag selects. It returns true for a known tag and false for null input or
   	 * an unknown tag. Several fields have both an integer tag and a double tag, such as 4097 and
   	 * 6657 for distance, and whichever arrives later wins. For example, a buffer tagged 4099
   	 * holding the int 500 sets totalCost to 500.0.
   	 */
   	public boolean parseField(byte[] buf) {
   	 if(buf!=null) {
   		 switch(ByteUtils2.readShort(buf, 0)) { /* tag*/
   		 case 4117 : status = PacketUtils.readByte(buf);
   		 													return true;
   		 
   		 case 4121 : tariffType = PacketUtils.readInt(buf); 
   		 												return true;
   		 
   		 case 4097 : distance = ByteUtils2.readInt(buf, 4); 
   		 												return true;
   		 
   		 case 6657 : distance = ByteUtils2.readDouble(buf, 4); 
   		 												return true;
   		 
   		 case 4106 : trackDistance = ByteUtils2.readInt(buf, 4); 
								return true;
   		 
   		 case 6666 : trackDistance = ByteUtils2.readDouble(buf, 4); 
								return true;
   		 
   		 case 4101 : extraKm = ByteUtils2.readInt(buf, 4); 
 												return true;
   		 
   		 case 4100 : taxiClass = ByteUtils2.readInt(buf, 4); 
												return true;
   		 
   		 case 4102 : extraMinutes = ByteUtils2.readInt(buf, 4); 
 												return true;
   		 
   		 case 4103 : timeCost = ByteUtils2.readInt(buf, 4); 
												return true;
   		 
   		 case 4120 : paymentType = PacketUtils.readByte(buf); 
													return true;
   		 
   		 case 4104 : distanceCost = ByteUtils2.readInt(buf, 4); 
														return true;
   		 
   		 case 4110 :{
   			                                   // The eight bytes at offset 4 are read as a long and
   			                                   // reinterpreted bit for bit as a double.
   			                                   double v = Double.longBitsToDouble(ByteUtils2.readLong(buf, 4, true));
   		                                       waitCost = new Double(v); 
   													return true;
   			 
   										}
   		 
   		 case 4111 : waitPaid = ByteUtils2.byteAt(buf, 4); return true;
   		 
   		 case 4112 : {
                               double v = Double.longBitsToDouble(ByteUtils2.readLong(buf, 4, true));
                               extraCost = new Double(v); 
                               return true;
  											}
   		 
   		 case 4113 : extraPaid = ByteUtils2.byteAt(buf, 4); return true;
   		 
   		 case 4114 : {
                               double v = Double.longBitsToDouble(ByteUtils2.readLong(buf, 4, true));
                               discountCost = new Double(v); 
                               return true;
 											}
   		 
   		 case 4115 : discountPaid = ByteUtils2.byteAt(buf, 4); 
																	return true;
   		 
   		 case 4099 : totalCost = ByteUtils2.readInt(buf, 4); 
		 													return true;
   		 
   		 case 6659 : totalCost = ByteUtils2.readDouble(buf, 4); 
		 													return true;
   		 
    case 4105 : time = ByteUtils2.readInt(buf, 4); 
		 													return true;
    case 4098 : waitMinutes = ByteUtils2.readInt(buf, 4); 
													return true;
    
    case 4116 : {
    	                                        // The length stored in bytes 2 and 3 sizes the copy,
    	                                        // so only that many bytes from offset 4 are decoded
    	                                        // into the comment.
    	                                        byte[] buf2 = new byte[ByteUtils2.readShort(buf, 2)];
    	                                        System.arraycopy(buf, 4, buf2, 0, buf2.length);
                                                comment = ByteUtils2.readString(buf2, true); 
                                                return true;
            										}
    
    case 4118 : priceAdjust = ByteUtils2.readInt(buf, 4); 
													return true;

   		 case 4119 : pickupTime = ByteUtils2.readInt(buf, 4); 
													return true;
   		 
   		 case 4108 : orderState = ByteUtils2.readInt(buf, 4); 
														return true;
														
		 case 12289 : {
			                                    // Each tariff sub-packet is appended, so repeated
			                                    // keys accumulate rather than replace one another.
			                                    if(tariffs==null) tariffs = new Vector();
			                                    final TariffInfo tariff = TariffInfo.parse(buf);
			                                    tariffs.add(tariff);
			                                    return true;
		                                     }
   		 
   		 case 4107 : state = ByteUtils2.readInt(buf, 4); 
													return true;
														
   		 case 4109 : lastSeq = ByteUtils2.readInt(buf, 4); 
															return true;
		 }
   	 }
   	 return false;
   	}
   	/**
   	 * With an empty s, the summary is built from the order's own totals. Otherwise it is built
   	 * from the first tariff whose key matches s, ignoring case, and null is returned when none
   	 * matches. The two CostSummary constructors take different argument lists.
   	 */
   	public  CostSummary buildSummary(String s){
	if(FormatUtils.isEmptyString(s))return new CostSummary(distance, waitMinutes, priceAdjust, totalCost, taxiClass, pickupTime, extraKm, extraMinutes, timeCost, distanceCost, trackDistance, state);
	for(int i=0;i< tariffs.size();i++) {
		final TariffInfo item = (TariffInfo)tariffs.elementAt(i);
		if(item.zoneName.equalsIgnoreCase(s)) {
			return new CostSummary(item.startPrice, item.kmCost,item.waitCost, item.kmRate,item.waitRate, item.minuteCount, item.ratePerMin, item.extraKm, item.extraMin, item.discount, item.fraction,item.bonus);
		}
	}
	return null;
}
/**
 * Returns the zone attached to the first matching tariff. It returns null both for no match and
 * for a match that has no zone attached.
 */
public  TariffZone findZone(String s) {
	for(int i=0;i< tariffs.size();i++) {
		final TariffInfo item = (TariffInfo)tariffs.elementAt(i);
		if(item.zoneName.equalsIgnoreCase(s)) return item.zone;
	}
	return null;
	}
/**
 * Links zone to the first tariff whose key equals its guid, ignoring case. Later tariffs with the
 * same key are left as they are, and with no match nothing changes.
 */
public  void attachZone(TariffZone zone){
	for(int i=0;i< tariffs.size();i++) {
		final TariffInfo item = (TariffInfo)tariffs.elementAt(i);
		if(item.zoneName.equalsIgnoreCase(zone.guid)) {
			item.zone = zone;
			return;
			}
		}
	}

	
}
