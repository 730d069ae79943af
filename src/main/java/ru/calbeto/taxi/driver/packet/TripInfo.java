/*
 * Parses a trip packet, typed 95, into a name, description, start and end stops and a seat count,
 * then converts it to a RouteModel. Tags it does not know are passed to the Packet handling.
 */
package ru.calbeto.taxi.driver.packet;

import ru.calbeto.packet2.Packet;
import ru.calbeto.packet2.PacketUtils;
import ru.calbeto.packet2.ProtocolException;
import ru.calbeto.taxi.driver.messages.model.RouteModel;
import ru.calbeto.taxi.driver.util.CommandData;

public final class TripInfo extends Packet {

    public String name;
    public String description;
    public CommandData fromStop;
    public CommandData toStop;
    /**
     * Stays 0 when no TAG_SEATS field arrives.
     */
    public int seats;

    final short TAG_NAME = 0, TAG_DESCRIPTION = 1, TAG_FROM = 2, TAG_TO = 3,
	    TAG_SEATS = 4;

    public TripInfo(byte[] packet) throws ru.calbeto.packet2.ProtocolException {
	super(packet);
	this.typeCode = 95;
    }

    @Override
    protected void parseField(int tag, byte[] packet) throws ProtocolException {
	switch (tag) {
	    case TAG_NAME:
		this.name = PacketUtils.readString(packet);
		break;
	    case TAG_DESCRIPTION:
		this.description = PacketUtils.readString(packet);
		break;
	    case TAG_FROM:
		this.fromStop = PacketUtils.decodeResult(packet);
		break;
	    case TAG_TO:
		this.toStop = PacketUtils.decodeResult(packet);
		break;
	    case TAG_SEATS:
		this.seats = PacketUtils.readInt(packet);
		break;
	    default:
		super.parseField(tag, packet);
		break;
	}
    }


    public RouteModel toModel() {
	// The name and description become the model's from and to texts, and passengers, bonus and
	// tariff are passed as 0.
	return new RouteModel(name, description, fromStop, toStop, seats, 0, 0, 0);
    }


}
