/*
 * Inbound packet of type 17, parsed tag by tag: every tag 1 appends one Row to items, and tag 2
 * sets id, count and an optional label2.
 */
package ru.calbeto.packet2;

import java.util.Vector;

import ru.calbeto.taxi.driver.model.Row;
import ru.calbeto.taxi.driver.util.ByteUtils2;

public class RouteListPacket extends ru.calbeto.packet2.InboundMessage {
    public Vector items;

	public RouteListPacket(byte[] data) throws ProtocolException {
		super(data);
		typeCode = 17;
	}

	@Override
	protected void parseField(int tag, byte data[]) throws ProtocolException {
		switch (tag) {
		case 1: {
			// Fields start at offset 4. Strings are a 2-byte length followed by text, so a 3-byte
			// label at 6 moves index to 11, which puts state at 11, lat at 12, lon at 16 and the
			// hash length at 20.
			int index = 4;
			short id = (short) ByteUtils2.readShort(data, index);
			index += 2;

			String label = PacketUtils.readStringAt(data, index);
			index += ByteUtils2.readShort(data, index) + 2;

            byte state = ByteUtils2.byteAt(data, index++);

            int lat = ByteUtils2.readInt(data, index);
			index += 4;
            int lon = ByteUtils2.readInt(data, index);
			index += 4;

			String hash = PacketUtils.readStringAt(data, index);
			index += ByteUtils2.readShort(data, index) + 2;

			String icons = PacketUtils.readStringAt(data, index);
			short count = (short) ByteUtils2.readShort(data, index);

			if (items == null) {
                items = new Vector();
			}
                items.add(new Row(id, label, state, hash, lat, lon, icons));
            break;
		}
			case 2: {
				int index = 4;
				id = (short) ByteUtils2.readShort(data, index);
				index += 2;

                count = ByteUtils2.readInt(data, index);
                index += 4;

                // label2 stays null unless data has more than 12 bytes (index 10 plus 2 must be
                // below the length).
                if (index + 2 < data.length) {
                    label2 = PacketUtils.readStringAt(data, index);
				}
			}
			break;
		default:
			super.parseField(tag, data);
			break;
		}
	}

	public int count;
	public short id;
	public String label2;

}
