/*
 * Decodes an options screen into byte lists, a mode, numbered text extras, a label and a title.
 * getListItem packs them into one cached OrderRow with a single ListItem2 row carrying the label.
 * items, mode, options and extras fill the argument slots where OrderMessage passes flags, status,
 * stops and labels.
 */
package ru.calbeto.taxi.driver.packet;

import java.util.Hashtable;
import java.util.Vector;

import ru.calbeto.packet2.PacketUtils;
import ru.calbeto.packet2.ProtocolException;
import ru.calbeto.taxi.driver.ui.ListItem2;
import ru.calbeto.taxi.driver.ui.ListItemBase;
import ru.calbeto.taxi.driver.ui.OrderRow;
import ru.calbeto.taxi.driver.util.ByteUtils;
import ru.calbeto.taxi.driver.util.ByteUtils2;

public class OptionsMessage extends TaggedMessage {
	String title;
	public OptionsMessage(byte[] par_Buffer) throws ProtocolException {
		super(par_Buffer);
	}

	/**
	 * Throws ProtocolException when the requested range does not lie inside the value.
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
		case 4: {
			if (options == null)
				options = new Vector();
			// Bytes from offset 4 are read unsigned and appended, so 0xFF is stored as 255.
			for (int i = 4; i < par_Value.length; i++) {
				options.addElement(ByteUtils.toUnsignedByte(par_Value[i]));
			}
			break;
		}
		case 3: {
			if (items == null)
				items = new Vector();
			for (int i = 4; i < par_Value.length; i++) {
				items.addElement(ByteUtils.toUnsignedByte(par_Value[i]));
			}
			break;
		}
		case 8: {
			mode = PacketUtils.readByte(par_Value);
			break;
		}
		case 7: {
			if (extras == null)
				extras = new Hashtable();
			// The key is the unsigned byte at offset 4, and the name runs from offset 5 for the
			// short at offset 2 less one; with a declared length of 4 the name is the 3 bytes at
			// offsets 5 to 7.
			int option = ByteUtils.toUnsignedByte(ByteUtils2.byteAt(par_Value, 4));
			byte[] tmp = copyField(par_Value, 5, ByteUtils2.readShort(par_Value, 2) - 1);
			String name = ByteUtils2.readString(tmp, true);
			extras.put(option, name);
			break;
		}
		case 5: {
			label5 = PacketUtils.readString(par_Value);
			break;
		}
		case 6: {
			title = PacketUtils.readString(par_Value);
			break;
		}
		default: {
			super.parseField(par_fieldID, par_Value);
			break;
		}
		}
	}

	@Override
	public ListItemBase getListItem() {
		if (screen == null) {
			Vector v = new Vector();
			// The row is created even when no tag-5 field arrived, in which case label5 is null.
			ListItem2 hyperOrder = new ListItem2("", label5);
			v.add(hyperOrder);
			screen = new OrderRow(true, -1, title, v, null, items, mode, options, extras, "", 0, (short) 0, 0, (short) 0, 0, false, false, (byte) 0);
		}
		return screen;
	}

	OrderRow screen;
	String label5;
	Vector items;
	int mode;
	// Vector <Integer>
	Vector options;
	Hashtable extras; // <Integer,String>

}
