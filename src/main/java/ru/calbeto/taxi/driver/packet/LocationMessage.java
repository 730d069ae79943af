/*
 * Decodes a location report. Each field is first offered to the ServerPacket kept in geoState.
 * Only fields it does not accept are matched, by the tag stored in the field itself, against text,
 * latitude, longitude, accuracy and bearing. The has- flags record which optional values arrived.
 */
package ru.calbeto.taxi.driver.packet;

import ru.calbeto.packet2.PacketUtils;
import ru.calbeto.packet2.ProtocolException;
import ru.calbeto.packet2.WidePacket;
import ru.calbeto.taxi.driver.app.taxometer.ServerPacket;
import ru.calbeto.taxi.driver.util.ByteUtils2;

public class LocationMessage extends TaggedMessage implements WidePacket {
	public String address;
	public double latitude4;
	public double longitude4;
	public double accuracy;
	public boolean hasPosition;
	public boolean hasBearing;
	public double bearing;
	protected final byte tagText = 25;
	public ServerPacket geoState;
	protected final byte tagLatitude = 35;
	protected final byte tagLongitude = 36;
	protected final byte tagAccuracy = 37;
	protected final byte tagBearing = 38;

	public LocationMessage(byte[] par_Buffer) throws ProtocolException {
		super(par_Buffer);
	}

	@Override
	protected void parseField(int par_fieldID, byte[] par_Value) throws ProtocolException {
		if (geoState == null) {
			geoState = new ServerPacket();
		}
		// A field accepted by geoState is consumed here and never reaches the switch or the
		// parent.
		if (geoState.parse(par_Value))
			return;
		// The tag is read from the packet itself
		switch (ByteUtils2.readShort(par_Value, 0)) {
		case tagText: {
			address = PacketUtils.readString(par_Value);
			break;
		}
		case tagLatitude: {
			latitude4 = PacketUtils.readDouble(par_Value);
			// Set by either coordinate alone, so it does not prove that both were received.
			hasPosition = true;
			break;
		}
		case tagLongitude: {
			longitude4 = PacketUtils.readDouble(par_Value);
			hasPosition = true;
			break;
		}
		case tagAccuracy: {
			accuracy = PacketUtils.readDouble(par_Value);
			break;
		}
		case tagBearing: {
			bearing = PacketUtils.readDouble(par_Value);
			hasBearing = true;
			break;
		}
		default: {
			super.parseField(par_fieldID, par_Value);
			break;
		}
		}
	}

}
