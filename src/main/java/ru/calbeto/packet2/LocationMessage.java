/*
 * Builds an outbound packet of type 46 with latitude, longitude and altitude. Each is sent as the
 * raw IEEE 754 bits of a double in a long field under tags 1 to 3.
 */
package ru.calbeto.packet2;

import java.util.TimeZone;
import java.util.Vector;

import ru.calbeto.location.SpeedTracker;

public class LocationMessage extends Packet {
  static byte TAG_LATITUDE = 1;
  static byte TAG_LONGITUDE = 2;
  static byte TAG_ALTITUDE = 3;
  double latitude2;
  double longitude2;
  double altitude;

  public LocationMessage(double lat, double lon, double alt) {
    typeCode = 46;
    latitude2 = SpeedTracker.toDegreesMinutes(lat);
    longitude2 = SpeedTracker.toDegreesMinutes(lon);
    altitude = alt;
    // Stamps the packet with local standard time in milliseconds. The raw offset leaves out
    // daylight saving, so during daylight saving it runs behind local clock time by that shift.
    timestamp = System.currentTimeMillis() + TimeZone.getDefault().getRawOffset();
  }

  @Override
  protected Vector buildParts() {
    Vector vector = super.buildParts();
    vector.addElement(PacketUtils.longField(TAG_LATITUDE, Double.doubleToLongBits(latitude2)));
    vector.addElement(PacketUtils.longField(TAG_LONGITUDE, Double.doubleToLongBits(longitude2)));
    vector.addElement(PacketUtils.longField(TAG_ALTITUDE, Double.doubleToLongBits(altitude)));
    return vector;
  }
}
