package ru.calbeto.packet2;

/**
 * Inbound type 3, carrying one long under tag 0. Other tags go to the base reader.
 */
public class TimePacket extends InboundMessage {
	/** Settings table sent with the password check (tag 1: 2-byte key, then a length-prefixed text); TaxiService applies it. */
	public java.util.Hashtable settings;
	public long timestamp2;
	
	final byte timeTag = 0;

	public TimePacket(byte data[]) throws ProtocolException {
		super(data);
		typeCode = 3;
	}

	@Override
	protected void parseField(int tag, byte data[]) throws ProtocolException {
		switch (tag) {
		case timeTag:
			timestamp2 = PacketUtils.readLong(data);
			break;
			case 1:
				if (settings == null) {
					settings = new java.util.Hashtable();
				}
				settings.put(Integer.valueOf(ru.calbeto.taxi.driver.util.ByteUtils2.readShort(data, 4)), ru.calbeto.packet2.PacketUtils.readStringAt(data, 6));
				break;
			default:
			super.parseField(tag, data);

		}
	}
}
