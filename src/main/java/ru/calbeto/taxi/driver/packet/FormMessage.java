/*
 * Decodes a server form. parseField collects the caption, an enabled flag and one typed value per
 * tag-3 field into the fields vector, in arrival order. getListItem then wraps them once into a
 * FormRow, so all parsing must be done before its first call, since the row is cached and never
 * rebuilt.
 */
package ru.calbeto.taxi.driver.packet;

import java.util.Vector;

import ru.calbeto.packet2.ProtocolException;
import ru.calbeto.taxi.driver.app.AppAplication;
import ru.calbeto.taxi.driver.ui.FormRow;
import ru.calbeto.taxi.driver.ui.ListItemBase;
import ru.calbeto.taxi.driver.ui.DoubleValue;
import ru.calbeto.taxi.driver.ui.ObjectValue;
import ru.calbeto.taxi.driver.ui.SingleValueItem;
import ru.calbeto.taxi.driver.ui.TypedValue2;
import ru.calbeto.taxi.driver.util.ByteUtils2;

public class FormMessage extends TaggedMessage {
	Vector fields;
	boolean enabled;
	String caption;
	public FormMessage(byte[] par_Buffer) throws ProtocolException {
		super(par_Buffer);
	}

	/**
	 * Bounds-checked copy of part of a field value; throws ProtocolException instead of an array
	 * index error when the declared length does not fit.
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
		// Created on the first field of any kind, so once any field has been parsed the vector is
		// non-null, though possibly empty.
		if (fields == null) {
			fields = new Vector();
		}
		TypedValue2 value = null;
		boolean useValue = false;
		switch (par_fieldID) {
		case 4: {
			byte[] tmp = copyField(par_Value, 4, ByteUtils2.readShort(par_Value, 2));
			caption = ByteUtils2.readString(tmp, true);
			break;
		}
		case 5: {
			// Only the byte value 1 enables; any other value, including 2, leaves the form
			// disabled.
			enabled = ByteUtils2.byteAt(par_Value, 4) == 1;
			break;
		}
		case 3: {
			// Layout: type byte at 4, id int at 5, name length short at 9, name bytes from 11,
			// then the type-specific payload; with a 4-byte name the payload starts at 15, so for
			// type 2 the int is at 15 and the double at 19.
			byte type = ByteUtils2.byteAt(par_Value, 4);
			int id = ByteUtils2.readInt(par_Value, 5);
			int nameLength = ByteUtils2.readShort(par_Value, 9);

			byte[] tmp = copyField(par_Value, 11, nameLength);
			String name = ByteUtils2.readString(tmp, true);
			int offset = 11 + nameLength;
			// Load packet data
			switch (type) {
			case 0: {
				int primaryID = ByteUtils2.readInt(par_Value, offset);
				value = new ObjectValue(id, type, name, primaryID);
				break;
			}
			case 1: {
				double primaryID = Double.longBitsToDouble(ByteUtils2.readLong(par_Value, offset, true));
				value = new ObjectValue(id, type, name, primaryID);
				break;
			}
			case 2: {
				int primaryID = ByteUtils2.readInt(par_Value, offset);
				double secondaryID = Double.longBitsToDouble(ByteUtils2.readLong(par_Value, offset + 4, true));
				value = new DoubleValue(id, type, name, primaryID, secondaryID);
				break;
			}
			case 3: {
				int primaryID = ByteUtils2.readInt(par_Value, offset);
				offset += 4;
				// The second value takes all bytes left after the int, so nothing may follow it in
				// the field.
				String secondaryID = ByteUtils2.readString(par_Value, offset, par_Value.length - offset, true);
				value = new SingleValueItem(id, type, name, primaryID, secondaryID);
				break;
			}
			default: {
				throw new ProtocolException("Не поддерживаемый тип данных: " + (int) type);
			}
			}
			// Reached only after a supported type has built its value; an unknown type throws
			// above, so nothing is added for it.
			useValue = true;
			break;
		}
		default: {
			super.parseField(par_fieldID, par_Value);
			break;
		}
		}
		if (useValue) {
			fields.addElement(value);
		}
	}

	/**
	 * The form the server asks for: its caption and fields; the answer goes back under the state's
	 * count (tag 1) and is sent only when tag 5 allows it.
	 */
	@Override
	public ListItemBase getListItem() {
		if (screen == null) {
			screen = new FormRow(AppAplication.getAppContext(), getCount(), caption, false,
				fields == null ? new Vector() : fields, enabled);
		}
		return screen;
	}

	FormRow screen;
}
