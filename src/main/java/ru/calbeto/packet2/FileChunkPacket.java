/*
 * Inbound packet of type 79 holding one numbered slice of a file: tag 1 is number, tag 2 is total
 * and tag 3 is the bytes; other tags go to InboundMessage.
 */
package ru.calbeto.packet2;

public class FileChunkPacket extends InboundMessage {
	public int number;
	public int total;
	public byte data[];

	public FileChunkPacket(byte data[]) throws ProtocolException {
		super(data);
		typeCode = 79;
	}

	@Override
	protected void parseField(int tag, byte data[]) throws ProtocolException {
		switch (tag) {
		case 1:
			number = PacketUtils.readInt(data);
			break;
		case 2:
			total = PacketUtils.readInt(data);
			break;
		case 3:
			this.data = PacketUtils.extractPayload(data);
			break;
		default:
			super.parseField(tag, data);
		}
	}

	@Override
	public String describe() {
		// number is shown plus one, so number 0 with total 4 prints No: 1 from 4.
		return String.format("%s No: %d from %d", super.describe(), number + 1, total);
	}
}
