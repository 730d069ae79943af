/*
 * Decodes a tariff zone packet into a TariffZone with a type id, name, guid, timestamp and an
 * ordered list of LatLng points. parse walks nested tagged items from offset 4, as
 * TariffInfo.parse does, and keeps the last value for each single field. OrderRecord.attachZone
 * later matches the guid against tariff keys.
 */
package ru.calbeto.taxi.driver.app.taxometer;

import java.util.Vector;

import ru.calbeto.packet2.PacketUtils;
import ru.calbeto.taxi.driver.util.ByteUtils2;
import ru.calbeto.utils.geo.LatLng;

public class TariffZone {

int typeId;
public String guid;
public String name;
public long timestamp;

public Vector points;



public static TariffZone parse(byte[]buf) {

	int type = 0;;
	String name ="";
	double lat=0;
	double lng=0;
	boolean lng_ok = false;
	boolean lat_ok = false;
	String guid ="";
	long timestamp =0;
	Vector points = new Vector();

	byte[] item = PacketUtils.readPacketAt(buf, 4);
	for(int p=4; item!=null && p< buf.length; p+=item.length, item=PacketUtils.readPacketAt(buf, p)) 
		{//read items
		switch(ByteUtils2.readShort(item, 0)) {
		case 0 : type = PacketUtils.readInt(item);
							 	 	    break;
		case 1 : name = PacketUtils.readString(item);
		                                        			    break;
		// Tag 2 is read and its value discarded.
		case 2 : PacketUtils.readInt(item);
                  break;
                  
		// a point is added once both of its coordinates have arrived
		case 3 : lat = PacketUtils.readDouble(item);
							 	 	    // Coordinates pair up in either order. The sequence lat,
							 	 	    // lng, lat, lng gives two points, while lat, lat, lng
							 	 	    // gives one point using the second latitude. A coordinate
							 	 	    // left unpaired at the end is dropped.
							 	 	    if(lng_ok) {
							 	 	    	points.add(new LatLng(lat, lng));
							 	 	    	lng_ok = lat_ok = false;
							 	 	    }
							 	 	    else lat_ok = true;
										break;
		case 4 :lng = PacketUtils.readDouble(item);
                              	 	if(lat_ok) {
                              	 		points.add(new LatLng(lat, lng));
                              	 		lng_ok = lat_ok = false;
                              	 	}
                              	 	else lng_ok = true;
			break;
		case 5 : guid = PacketUtils.readString(item);
                          break;
		case 6 : timestamp = PacketUtils.readLong(item);
		                            break;
		                            
			}
		}
	final TariffZone tariffZone = new TariffZone();
	tariffZone.typeId = type;
	tariffZone.name = name;
	tariffZone.points = points;
    tariffZone.guid = guid;
    tariffZone.timestamp = timestamp;
    return tariffZone;
}

}
