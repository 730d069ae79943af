/*
 * Parses an inbound order packet, typed 94, one tagged field per parseField call, and turns it
 * into a DispatchModel. Tags it does not know are passed to the InboundMessage handling. Stops and
 * extras accumulate in arrival order, while scalar fields keep the last value read. Integer fields
 * stay null when their tag never arrives.
 */
package ru.calbeto.taxi.driver.packet;

import java.util.Vector;

import ru.calbeto.packet2.InboundMessage;
import ru.calbeto.packet2.PacketUtils;
import ru.calbeto.packet2.ProtocolException;
import ru.calbeto.packet2.WidePacket;
import ru.calbeto.taxi.driver.messages.model.DispatchModel;
import ru.calbeto.utils.geo.LatLng;

public final class OrderData extends InboundMessage implements WidePacket {

    public String title;
    public String subtitle;
    public LatLng location;
    public Vector stops;
    public Vector extras;
    public Integer passengers;
    public Integer distance;
    public Integer bonus;
    /**
     * Stays false unless a TAG_URGENT field arrives.
     */
    private boolean urgent;

    /**
     * Tag numbers for the fields inside the packet, dispatched in parseField.
     */
    final short 
	TAG_TITLE = 0,
	TAG_SUBTITLE = 1,
	TAG_LATITUDE = 2,
	TAG_LONGITUDE = 3,
	TAG_STOPS = 4,
	TAG_PASSENGERS = 5,
	TAG_EXTRAS = 6,
	TAG_DISTANCE = 7,
	TAG_URGENT = 8,
	TAG_BONUS = 9;

    public OrderData(byte[] packet) throws ru.calbeto.packet2.ProtocolException {
	super(packet);
	this.typeCode = 94;
    }

    @Override
    protected void parseField(int tag, byte[] packet) throws ProtocolException {
	switch (tag) {
	case TAG_PASSENGERS:
	    this.passengers = PacketUtils.readInt(packet);
	    break;
	case TAG_DISTANCE:
	    this.distance = PacketUtils.readInt(packet);
	    break;
	case TAG_LATITUDE:
	    // Latitude and longitude may arrive in either order. The first one creates the point with
	    // 0 for the other coordinate, and the second fills it in; if only one arrives, the other
	    // stays 0.
	    if (location == null) {
		location = new LatLng(PacketUtils.readDouble(packet), 0);
	    } else {
		location.latitude = PacketUtils.readDouble(packet);
	    }
	    break;
	case TAG_LONGITUDE:
	    if (location == null) {
		location = new LatLng(0, PacketUtils.readDouble(packet));
	    } else {
		location.longitude = PacketUtils.readDouble(packet);
	    }
	    break;
	case TAG_TITLE:
	    this.title = PacketUtils.readString(packet);
	    break;
	case TAG_SUBTITLE:
	    this.subtitle = PacketUtils.readString(packet);
	    break;
	case TAG_STOPS:
	    // The Vector is created on the first stop, so stops stays null in a packet without any;
	    // each stop field appends one decoded entry.
	    if (stops == null) {
		stops = new Vector();
	    }
	    stops.add(PacketUtils.decodeResult(packet));
	    break;
	case TAG_EXTRAS:
	    // Built the same way as stops, so extras stays null when no extra arrives.
	    if (extras == null) {
		extras = new Vector();
	    }
	    extras.add(PacketUtils.decodeResult(packet));
	    break;
	case TAG_URGENT:
	    this.urgent = PacketUtils.readBoolean(packet);
	    break;
	case TAG_BONUS:
	    this.bonus = PacketUtils.readInt(packet);
	    break;
	default:
	    super.parseField(tag, packet);
	    break;
	}
    }


    /**
     * Stops become the choice items and extras become the alternatives of the DispatchModel.
     */
    public DispatchModel toModel(){
	return new DispatchModel(title, subtitle, location, stops, extras, passengers, distance, bonus);
    }


    public boolean isUrgent(){
	return this.urgent;
    }


}
