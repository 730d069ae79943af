/*
 * Decodes server fields one at a time into public state. Each call to parse gets one field buffer:
 * the first two bytes give its type, the next two its size, and the switch stores the payload in
 * the matching field. Fields with no case go to a lazily created OrderRecord sub-block. Position,
 * target and tariff fields are unpacked at fixed offsets. The points list from a points field is
 * later updated by point-flags entries, so points must arrive before its flags. Callers read
 * results through the getters and through flags such as parsed, hasOptions and dataReceived.
 */
package ru.calbeto.taxi.driver.app.taxometer;

import java.util.Vector;

import ru.calbeto.packet2.PacketUtils;
import ru.calbeto.taxi.driver.util.ByteUtils2;
import ru.calbeto.taxi.driver.util.MathUtils;

public class ServerPacket {
	public byte mode;
	   public boolean fastMode;
	   public int count;
	   public String name;
	   
	public String routeName;
	public byte level;
	public String caption;
	public String comment;
	public String extraInfo;
	public String address;
	public String driverName;
	public String vehicleNo;
	public String phone;
	public boolean hasRoute;
	public int routeId;
	public int sequence;
	public long timestamp;
	public int orderId;
	public byte priority;
	public boolean hasOptions;
	public boolean online;
	public boolean busy;
	public double longitude;
	public double latitude;
	public Vector points;
	public FareCalculator currentPosition;
	public FareCalculator targetPosition;
	public int queueSize;
	public boolean parsed;
	public boolean dataReceived;
	public byte statusCode;
	public double balance;
	public String statusText;
	public double fare;
	public double distance;
	public boolean paid;
	public double maxSpeed;
	public boolean flagged;
	public int retryCount;
	public Vector extraList;
	public int companyId;
	public boolean reserved;
	public boolean tariffOn;
	public boolean gpsOn;
	public boolean orderAllowed;
	public boolean confirmed;
	
	/**
	 * Type codes matched against the first two bytes of each buffer; being final with constant
	 * initializers makes them usable as switch labels.
	 */
	protected final byte typeName= 3;
	protected final byte typeTimestamp= 4;
	protected final byte typePosition= 5;
	protected final byte typeLatitude= 6;
	protected final byte typeCount= 24;
	protected final byte typePoints= 7;
	protected final byte typeTariff= 8;
	protected final byte typeAddress= 9;
	
	protected final byte typePriority= 0x0A;
	
	protected final byte typeTargetPosition= 11;
	protected final byte typeOrderId= 12;
	protected final byte typeQueueSize= 13;
	   protected final byte typeLongitude= 14;
	   protected final byte typeOnline= 15;
	   protected final byte typeBusy= 16;
	   protected final byte typePaid= 17;
	   protected final byte typeFare= 18;
	   protected final byte typeFastMode= 19;
	   protected final byte typeComment= 20;
	   protected final byte typeLevel= 21;
	   protected final byte typeDistance= 22;
	   protected final byte typeFlagged= 23;	
	   protected final byte typeHasRoute= 26;
	   protected final byte typeRouteId= 27;
	   protected final byte typeRouteName= 28;
	   protected final byte typeSequence= 29;
	   protected final byte typeMode= 31;
	   protected final byte typeMaxSpeed= 32;
	   protected final byte typeCaption= 33;

	   protected final byte typePointFlags= 34;
	   
	   /**
	    * Codes from 224 up are declared int because they exceed the byte range of -128 to 127.
	    */
	   protected final int typeDriverName= 224;
	   protected final int typeVehicleNo= 225;
	   protected final int typePhone= 226;	
	   protected final int typeCompanyId= 227;
	   protected final int typeReserved= 228;
	   protected final int typeOrderAllowed= 229;
	   protected final int typeGpsOn= 230;
	   
	   protected final int typeTariffOn= 231;
	   protected final int typeRetryCount= 232;
	   protected final int typeExtraList= 233;
	   protected final int typeExtraInfo= 234;
	   protected final int typeConfirmed= 235;
	   
	   public final String getName() {
		   return name;
	   }
	   
	   public final long getTimestamp() {
		   return timestamp;
	   }
	   
	   public final int getCount() {
		   return count;
	   }
	   
	   /**
	    * initialized starts true here, and a sequence field sets it true again.
	    */
	   public ServerPacket() {
		   initialized= true;
	   }	
	   
	   public final int getOrderId() {
		   return orderId;
	   }
	   
	   public final int getQueueSize() {
		   return queueSize;
	   }

	   /**
	    * Returns the current position's free distance only when MathUtils.isPositive accepts its
	    * base cost. With no current position or a non-positive cost it returns 0.
	    */
	   public final int getCurrentValue() {
		   if(currentPosition != null) {
			   if(MathUtils.isPositive(currentPosition.getBaseCost())) {
				   return currentPosition.getFreeDistance();
			   }
		   }
		   
		   return 0;
	   }   
	   
	   public final double getLatitude() {
		   return latitude; 
	   }   

	   public final double getLongitude() {
		   return longitude; 
	   }   
	   
	   public final boolean isOnline() {
		   return online;
	   }   
	   
	   public final boolean isBusy() {
		   return busy;
	   }   	   
	   
	   public final Vector getPoints() {
		   return points;
	   }   	   	   
	   
	   public final byte getStatusCode() {
		   return statusCode;
	   }   	   	   
	   
	   public final double getBalance() {
		   return balance;
	   }   	   
	   
	   public final String getStatusText() {
		   return statusText;
	   }
	   
	   public final boolean isPaid() {
		   return paid;
	   }		   
	   
	   public final double getFare() {
		   return fare;
	   }	   
	   
	   public final double getDistance() {
		   return distance;
	   }	   	   
	   
	   public final byte getLevel() {
		   return level;
	   }	   	      

	   public final String getComment() {
		   return comment;
	   }
	   
	   public final boolean isFastMode() {
		   return fastMode;
	   }	  
	   
	   public final String getAddress() {
		   return address;
	   }	   
	   public final byte getPriority() {
		   return priority;
	   }
	   
	   public final FareCalculator getCurrentPosition() {
		   return currentPosition;
	   }
	   
	   public final FareCalculator getTargetPosition() {
		   return targetPosition;
	   }	
	   
	   public final boolean isParsed() {
		   return parsed;
	   }	   
	   
	   /**
	    * Accepts a position or target-position buffer and returns null for any other type. Past
	    * the 4-byte header it reads, back to back: id (2 bytes), minimal price (8), distance step
	    * (8), free distance (2), threshold unit (1), price step (8), step unit (1) and max price
	    * (8). The buffer therefore needs at least 42 bytes. Example offsets: minimal price at 6,
	    * free distance at 22, step unit at 33, max price at 34.
	    */
	   FareCalculator parsePosition(byte[] data) {
		   int s= 0;
		   int id;
		   double minimalPrice;
		   double distanceStep;
		   int freeDistance;
		   byte thresholdUnit;
		   double priceStep;
		   byte stepUnit;
		   double maxPrice;		   
		   
		   if( (ByteUtils2.readShort(data, 0) == typePosition) || (ByteUtils2.readShort(data, 0) == typeTargetPosition)) {
			   s = 4; //type + size
			   int valueSize = 2; //short
			   int fieldSize = 8; //double
					
			   id= ByteUtils2.readShort(data, s);
			   s += valueSize;
			   
			   // Double.longBitsToDouble reinterprets each 8-byte value as the bit pattern of an
			   // IEEE 754 double.
			   minimalPrice= Double.longBitsToDouble(ByteUtils2.readLong(data, s, true));
				s += fieldSize;
				
				distanceStep= Double.longBitsToDouble(ByteUtils2.readLong(data, s, true));
				s += fieldSize;
				
				freeDistance= ByteUtils2.readShort(data, s);
				s += valueSize;
				
				thresholdUnit= ByteUtils2.byteAt(data, s);
				s += 1;
				
				priceStep= Double.longBitsToDouble(ByteUtils2.readLong(data, s, true));
				s += fieldSize;				

				stepUnit= ByteUtils2.byteAt(data, s);
				s += 1;
				
				maxPrice= Double.longBitsToDouble(ByteUtils2.readLong(data, s, true));
				
				return new FareCalculator(id, minimalPrice, distanceStep, freeDistance, thresholdUnit, priceStep, stepUnit, maxPrice);
		   }
		   
		   return null; 
	   }
	   
	public boolean isDataReceived() {
		return dataReceived;
	}	
	   
	public OrderRecord subBlock;
	
	public boolean hasSubBlock;
	
	public boolean initialized;
	 
	public final OrderRecord getSubBlock() {
		return subBlock;
	}
	
	   /**
	    * Reads only a tariff buffer, setting dataReceived. It then takes the status byte at offset
	    * 4, the balance double at 5 to 12 and the status text starting at 13. Any other type
	    * leaves all fields untouched.
	    */
	   void parseTariff(byte[] data) {
		   int s= 0;
		   int fieldSize;
		   int valueSize;
			   
			   if (ByteUtils2.readShort(data, 0) == typeTariff) {
				   valueSize= 2;
				   // skip type and size
				   s = valueSize + valueSize;
				   
				   dataReceived= true;
				   
				   statusCode= ByteUtils2.byteAt(data, s);
				   s += 1;

				   fieldSize = 8;
					
				   balance= Double.longBitsToDouble(ByteUtils2.readLong(data, s, true));
					s += fieldSize;

					statusText= PacketUtils.readStringAt(data, s);
			   }	   
	   }
	   
	   /**
	    * Returns true for every listed type, because the cases that break reach the final return
	    * true; only the default branch can return false. The breaking cases also raise parsed
	    * (count, comment, distance, flagged, level) or hasOptions (caption, mode, max speed).
	    * Repeated fields overwrite earlier values.
	    */
	   public boolean parse(byte[] fieldData) {
		   int p= 0;
		   
			   p= ByteUtils2.readShort(fieldData, 0);
			   
			   int t= p;
			   
			   switch (t) {
			   case typeName: {
				   name= PacketUtils.readString(fieldData);
			   	   return true;		   
			   }
			   
			   case  typeHasRoute: {
				   hasRoute= PacketUtils.readBoolean(fieldData);
				   
			   	   return true;
			   }			   
			   
			   case  typeRouteId: {
				   routeId= PacketUtils.readByte(fieldData);
				   
			   	   return true;
			   }
			   
			   case  typeRouteName: {
				   routeName= PacketUtils.readString(fieldData);
				   
				   return true;
			   }
			   
			   case  typeSequence: {
				   sequence= PacketUtils.readInt(fieldData);  
				   
				   initialized= true;
				   
				   return true;
			   }

			   case  typeCaption: {
				   caption= PacketUtils.readString(fieldData);  
				   hasOptions= true;
				   
				   break;
			   }				   
			   				   
				   case  typeTimestamp: {
					   timestamp= PacketUtils.readLong(fieldData);
					   
					   return true;
				   }
				   
				   case  typePointFlags: {
					   parsePointFlags(fieldData);
					   
					   return true;
				   }				   
				   
				   case  typeCount: {
					   count= PacketUtils.readInt(fieldData);
					   parsed= true;
					   
					   break;
				   }	
				   
				   case  typeLatitude: {
					   latitude= PacketUtils.readDouble(fieldData);
					   
					   return true;
				   }
				   
					   case  typeLongitude: {
						   longitude= PacketUtils.readDouble(fieldData);
						   
						   return true;
					   }						   
				   
			   case  typePriority: {
				   priority= PacketUtils.readByte(fieldData);
				   
				   return true;
			   }			   
			   
			   case  typeAddress: {
				   address= PacketUtils.readString(fieldData);
				   
				   return true;
			   }
			   
			   case  typeFastMode: {
				   fastMode= PacketUtils.readBoolean(fieldData);
				   
				   return true;
			   }	
			   
			   case  typeComment: {
				   comment= PacketUtils.readString(fieldData);
				   parsed= true;
				   
				   break;
			   }				   
			   
			   case  typeOrderId: {
				   orderId= PacketUtils.readInt(fieldData);
				   
				   return true;
			   }	   

			   case  typeQueueSize: {
				   queueSize= PacketUtils.readInt(fieldData);
				   
				   return true;
			   }			   
			   
			   case  typeDistance: {
				   distance= PacketUtils.readDouble(fieldData);
				   parsed= true;
				   
				   break;
			   }			   
			   
			   case  typePaid: {
				   // Only a byte of exactly 1 gives true; 0, 2 or any other value gives false, and
				   // the same holds for online and busy.
				   paid= PacketUtils.readByte(fieldData) == 1;
				   
				   return true;
			   }			   
			   			   
			   case  typeOnline: {
				   online= PacketUtils.readByte(fieldData) == 1;
				   
				   return true;
			   }			   			   
			   
			   case  typeBusy: {
				   busy= PacketUtils.readByte(fieldData) == 1;
				   
				   return true;
			   }
			   
				   case  typeFlagged: {
					   flagged= PacketUtils.readBoolean(fieldData);
					   parsed= true;
					   
					   break;
				   }				   				   
				   
			   case  typeFare: {
				   fare= PacketUtils.readDouble(fieldData);
				   
				   return true;
			   }
			   
			   case  typePoints: {
				   parsePoints(fieldData);
				   
				   return true;
			   }
			   
			   case  typeTariff: {
				   parseTariff(fieldData);
				   
				   return true;
			   }
			   
			   case  typePosition: {
				   currentPosition= parsePosition(fieldData);
				   
				   return true;
			   }

			   case  typeTargetPosition: {
				   targetPosition= parsePosition(fieldData);
				   
				   return true;
			   }			   			   

			   case  typeLevel: {
				   level= PacketUtils.readByte(fieldData);
				   parsed= true;
				   
				   break;
			   }			   		   
			   
			   case  typeMode: {
				   mode= PacketUtils.readByte(fieldData);
				   hasOptions= true;
				   
				   break;
			   }
			   
			   case  typeMaxSpeed: {
				   maxSpeed= PacketUtils.readDouble(fieldData);
				   hasOptions= true;
				   
				   break;
			   }			   
				  
				  case typePhone: {
			   			phone= PacketUtils.readString(fieldData);
			   			return true;
				   }
				  
				   case typeDriverName: {			   			
			   			driverName= PacketUtils.readString(fieldData);
			   			return true;
				   }
				   
				   case typeVehicleNo: {			   			
			   			vehicleNo= PacketUtils.readString(fieldData);
			   			return true;
				   }
				   
				   case typeCompanyId: {			   			
			   			companyId= PacketUtils.readInt(fieldData);
			   			return true;
				   }						   
				   
				   case typeOrderAllowed: {			   			
				   			orderAllowed= PacketUtils.readBoolean(fieldData);
				   			return true;
				   }
				   
				   case typeTariffOn: {			   			
			   			tariffOn= PacketUtils.readBoolean(fieldData);
			   			return true;
				   }

					   case typeGpsOn: {			   			
				   			gpsOn= PacketUtils.readBoolean(fieldData);
				   			return true;
					   }				   				   
				   
				   case typeRetryCount: {			   			
			   			retryCount= PacketUtils.readInt(fieldData);
			   			return true;
				   }

				   case typeExtraList: {			   			
				   		if(extraList == null) {
				   			extraList= new Vector();
				   		}
				   		
				   		// Each extra-list field appends one decoded result. The list is created on
				   		// first use and never cleared here.
				   		extraList.add(PacketUtils.decodeResult(fieldData));
				   		
			   			return true;
				   }				   				   

				   case typeExtraInfo: {			   			
			   			extraInfo= PacketUtils.readString(fieldData);
			   			return true;
				   }				   

				   case typeConfirmed: {			   			
			   			confirmed= PacketUtils.readBoolean(fieldData);
			   			return true;
				   }				   
				   
			   	default:{
			   		// unknown field types are handed to the nested order record
			   		OrderRecord or= new OrderRecord();
			   		
			   		// A new OrderRecord is tried only while no sub-block exists, because && skips
			   		// parseField once subBlock is set. The first field it accepts makes it the
			   		// sub-block. Later unknown fields go straight to that sub-block, and its
			   		// answer is returned. Before any sub-block exists, a field the new record
			   		// rejects returns false.
			   		if((subBlock == null) && (or.parseField(fieldData))) {			   			
			   			subBlock= or;
			   			hasSubBlock= true;
			   			
			   			return true;
			   		}			   		
			   		else if(subBlock != null) {
			   			return subBlock.parseField(fieldData);			   			
			   		}
			   		
			   		
					return false;
			   }
			   }
			   
			   return true;
	   }
	   
	   /**
	    * After the 4-byte header, each entry is an 8-byte double, a 2-byte label size and the
	    * label bytes. readStringAt reads from the size field, and p then moves past both. Example:
	    * an entry at p = 4 with size 3 holds the double at 4..11, the size at 12..13 and the label
	    * at 14..16, so the next entry starts at 17. Entries are appended, so points grows across
	    * calls.
	    */
	   void parsePoints(byte[] data) {
		   int p= 0;
		   
			   if (ByteUtils2.readShort(data, 0) == typePoints) {
				 // skip type and size
				 p+= 4;
				   
				double k;   
				String label;
				   
				while(p + 8 + 2 < data.length) {
					k= Double.longBitsToDouble(ByteUtils2.readLong(data, p, true));
					p += 8;
					
					int labelSize= ByteUtils2.readShort(data, p);
					// A negative size, or one that runs past the buffer, ends parsing; entries
					// read before it are kept.
					if(labelSize < 0 || p + 2 + labelSize > data.length) {
						break;
					}
					
					label= PacketUtils.readStringAt(data, p);
					p += labelSize;
					p += 2;
					
					if(points == null) {
						points= new Vector();
					}
					
					// Each entry becomes a FixedSurcharge with id -1, the decoded label and the
					// decoded double.
					points.addElement(new FixedSurcharge(-1, label, k, false));
				}
			   }
	   }
	   
	   /**
	    * Entries are 3 bytes each, and trailing bytes that cannot form a whole entry are ignored.
	    * A flag byte of 1 sets enabled on the point at that index; any other flag leaves it
	    * unchanged, so flags can enable points but never disable them. Indices outside points, or
	    * a missing points list, are skipped. Example: index 1 with flag 1 enables points element
	    * 1.
	    */
	   void parsePointFlags(byte[] data) {
		   int p= 0;
		   
			   if (ByteUtils2.readShort(data, 0) == typePointFlags) {
				 // skip type and size; each entry is a point index (2 bytes) and a flag byte
				 p+= 4;
				 boolean k;   
				 
				while(p + 2 + 1 <=  data.length) {
					int index= ByteUtils2.readShort(data, p);
					k= ByteUtils2.byteAt(data, p + 2) == 1;
					
					if(k && points != null && index >= 0 && index < points.size()) {
						// Elements are cast to TariffItem, so every entry in points has to be one.
						TariffItem ti= (TariffItem)points.elementAt(index);
						ti.enabled= true;
					}
					
					p += 2 + 1;
				}
				
			   }
	   }	   
}
