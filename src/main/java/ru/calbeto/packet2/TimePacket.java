package ru.calbeto.packet2;

/**
 * Inbound type 3, carrying one long under tag 0. Other tags go to the base reader.
 */
public class TimePacket extends InboundMessage {
	public long timestamp2;
	
	final byte timeTag = 0;

	public TimePacket(byte data[]) throws ProtocolException {
		super(data);
		typeCode = 3;
	}

	@Override
	protected void readField(int tag, byte data[]) throws ProtocolException {
		switch (tag) {
		case timeTag:
			timestamp2 = PacketUtils.readLong(data);
			break;
			default:
			super.readField(tag, data);

		}
	}
}
