/*
 * Inbound packet of type 78 that reads a file name from tag 1 and a parts count from tag 2; other
 * tags fall through to InboundMessage.
 */
package ru.calbeto.packet2;

public class FilePartPacket extends InboundMessage {
	public String fileName;
	public int parts;

	public FilePartPacket(byte data[]) throws ProtocolException {
		super(data);
		typeCode = 78;
	}

	@Override
	protected void parseField(int tag, byte data[]) throws ProtocolException {
		switch (tag) {
		case 1:
			fileName = PacketUtils.readString(data);
			break;
		case 2:
			parts = PacketUtils.readInt(data);
			break;
		default:
			super.parseField(tag, data);
		}
	}

	@Override
	public String describe() {
		return String.format("%s file: %s, parts: %d", super.describe(), fileName, parts);
	}
}
