/*
 * Decodes a car description message. Each field that the parent parser passes to parseField is
 * matched on its id and stored in a public field: text and numbers as single values, option
 * entries in a byte-keyed table, and byte lists in vectors. Unknown ids go to TaggedMessage. Where
 * this class reads the raw bytes itself, the payload starts at offset 4 and the short at offset 2
 * gives its length.
 */
package ru.calbeto.taxi.driver.packet;

import java.util.Hashtable;
import java.util.Vector;

import ru.calbeto.packet2.PacketUtils;
import ru.calbeto.packet2.ProtocolException;
import ru.calbeto.taxi.driver.util.ByteUtils2;

public class CarInfoMessage extends TaggedMessage {

	public CarInfoMessage(byte[] par_Buffer) throws ProtocolException {
		super(par_Buffer);
	}

	/**
	 * Copies par_Length bytes from par_Offset, rejecting a negative length, an offset past the end
	 * or a length longer than what remains; e.g. a 10-byte value with offset 5 and length 6
	 * throws, since 6 > 10 - 5.
	 */
	private static byte[] copyField(byte[] par_Value, int par_Offset, int par_Length) throws ProtocolException {
		if (par_Length < 0 || par_Offset < 0 || par_Offset > par_Value.length || par_Length > par_Value.length - par_Offset) {
			throw new ProtocolException("Некорректная длина поля: " + par_Length);
		}
		byte[] result = new byte[par_Length];
		System.arraycopy(par_Value, par_Offset, result, 0, par_Length);
		return result;
	}

	@Override
	protected void parseField(int par_fieldID, byte[] par_Value) throws ProtocolException {
		switch (par_fieldID) {
		case 8: {
			name2 = PacketUtils.readString(par_Value);
			break;
		}
		case 10: {
			brand = PacketUtils.readString(par_Value);
			break;
		}
		case 11: {
			model = PacketUtils.readString(par_Value);
			break;
		}
		case 3: {
			category = PacketUtils.readByte(par_Value);
			break;
		}
		case 12: {
			seats = (short) PacketUtils.readShort(par_Value);
			break;
		}
		case 14: {
			doors = (short) PacketUtils.readShort(par_Value);
			break;
		}
		case 7: {
			color = PacketUtils.readInt(par_Value);
			break;
		}
		case 9: {
			year = PacketUtils.readInt(par_Value);
			break;
		}
		case 15: {
			fuelType = PacketUtils.readInt(par_Value);
			break;
		}
		case 16: {
			plate = PacketUtils.readString(par_Value);
			break;

		}
		case 13: {
			capacity = PacketUtils.readInt(par_Value);
			break;

		}
		case 5: {

			if (options == null)
				options = new Hashtable();
			// The short at offset 2 counts the option byte too, so the name is that length minus
			// one, starting at offset 5; a declared length of 0 gives -1 and copyField throws. The
			// key is a signed Byte, so option values from 128 to 255 appear negative.
			byte option = ByteUtils2.byteAt(par_Value, 4);
			byte[] tmp = copyField(par_Value, 5, ByteUtils2.readShort(par_Value, 2) - 1);
			String name = ByteUtils2.readString(tmp, true);
			options.put(new Byte(option), name);
			break;
		}
		case 4: {
			if (codes == null) {
				codes = new Vector();
			}
			// Inserting each byte at index 0 reverses the order: payload bytes 1,2,3 end up as
			// 3,2,1, placed before any bytes from earlier fields with the same id.
			for (int i = 4; i < par_Value.length; i++) {
				codes.insertElementAt(new Byte(par_Value[i]), 0);
			}
			break;
		}
		case 17: {
			if (features == null) {
				features = new Vector();
			}
			for (int i = 4; i < par_Value.length; i++) {
				features.insertElementAt(new Byte(par_Value[i]), 0);
			}
			break;
		}

		default: {
			super.parseField(par_fieldID, par_Value);
			break;
		}
		}
	}

	public String name2;
	public String plate;
	public String brand;
	public String model;
	public int color;
	public short doors;
	public short seats;
	public byte category;
	//Hashtable <Byte,String>
	public Hashtable options;
	public int year;
	public int capacity;
	public int fuelType;
	// Vector <Byte>
	public Vector codes;
	// Vector<Byte>
	public Vector features;
}
