/*
 * Decodes one tariff sub-packet into a TariffInfo holding a zone key, a time and the tariff's
 * price figures. parse walks the nested tagged items and keeps the last value seen for each field.
 * The zone reference is not part of the packet; it stays null until OrderRecord.attachZone sets
 * it.
 */
package ru.calbeto.taxi.driver.app.taxometer;

import ru.calbeto.packet2.PacketUtils;
import ru.calbeto.taxi.driver.util.ByteUtils2;

public class TariffInfo {
/**
 * Items start at offset 4 and each is read with PacketUtils.readPacketAt. p advances by the item's
 * length, and the loop ends at the buffer's end or when no further item can be read. The tags
 * belong to this sub-packet, so 4097 here is the start price, not the distance it sets in
 * OrderRecord.
 */
public static TariffInfo parse(byte[]buf) {
    String zoneName = "";
    double startPrice = 0;
    int kmCost = 0;
    int waitCost = 0;
    double kmRate = 0;
    int waitRate = 0;
    int minuteCount = 0;
    int ratePerMin = 0;
    int extraKm = 0;
    int extraMin = 0;
    int discount = 0;
    double fraction = 0;
    int bonus = 0;
    long time = 0;
    
      byte[] item = PacketUtils.readPacketAt(buf, 4);
      for(int p=4; item!=null && p< buf.length; p+=item.length, item=PacketUtils.readPacketAt(buf, p)) 
    {//read items
       final int tag = ByteUtils2.readShort(item, 0);
       switch(tag) {
       case 0 : zoneName = PacketUtils.readString(item);
                       break;
       case 1 : time = PacketUtils.readLong(item);
                  break;


       // Integer and double tags fill the same field for startPrice (4097 and 6657), fraction
       // (4106 and 6666) and kmRate (4099 and 6659), and the later item wins. Absent or unknown
       // tags leave zeros and an empty name.
       case 4097 : startPrice = PacketUtils.readInt(item);
                           break;
       case 4098 : kmCost = PacketUtils.readInt(item);
                           break;
       case 4099 : kmRate = PacketUtils.readInt(item);
                           break;
       case 4100 : waitRate = PacketUtils.readInt(item);
                            break;
       case 4101 : ratePerMin = PacketUtils.readInt(item);
                             break;
       case 4102 : extraKm = PacketUtils.readInt(item);
                             break;
       case 4103 : extraMin = PacketUtils.readInt(item);
                             break;
       case 4104 : discount = PacketUtils.readInt(item);
                           break;
       case 4106 : fraction = PacketUtils.readInt(item);
                            break;
       case 4107 : bonus = PacketUtils.readInt(item);
                          break;

       case 6657 : startPrice = PacketUtils.readDouble(item);
                           break;
       case 6666 : fraction = PacketUtils.readDouble(item);
                            break;

       case 6659 : kmRate = PacketUtils.readDouble(item);
                            break;

       case 4118 : waitCost = PacketUtils.readInt(item);
                       break;
       case 4119 : minuteCount = PacketUtils.readInt(item);
                           break;
      }
    }
      
      final TariffInfo ti = new TariffInfo();
      
      ti.flags = 0;
      ti.zoneName = zoneName;
      ti.time = time;
      ti.startPrice = startPrice;
      ti.kmCost = kmCost;
      ti.waitCost = waitCost;
      ti.kmRate = kmRate;
      ti.waitRate = waitRate;
      ti.minuteCount = minuteCount;
      ti.ratePerMin = ratePerMin;
      ti.extraKm = extraKm;
      ti.extraMin = extraMin;
      ti.discount = discount;
      ti.fraction = fraction;
      ti.bonus = bonus;
      return ti;
    }

int flags;
/**
 * Null after parse; OrderRecord.attachZone fills it from a zone whose guid matches zoneName.
 */
public TariffZone zone;

public String zoneName;
public long time;

double startPrice;
int kmCost;
int waitCost = 0;
double kmRate;
int waitRate;
int minuteCount;
int ratePerMin;
int extraKm;
int extraMin;
int discount;
double fraction;
int bonus;
}
