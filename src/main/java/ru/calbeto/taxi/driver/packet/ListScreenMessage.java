/*
 * Decodes a list screen: parseField gathers byte lists for stops and routes, timed indicators, a
 * title and numbered labels. getListItem turns them into a single OrderRow, built once, with the
 * remaining row arguments fixed to empty or zero values. Unhandled ids fall through to
 * TaggedMessage.
 */
package ru.calbeto.taxi.driver.packet;

import java.util.Hashtable;
import java.util.Vector;

import ru.calbeto.packet2.ProtocolException;
import ru.calbeto.taxi.driver.ui.ListItemBase;
import ru.calbeto.taxi.driver.ui.OrderRow;
import ru.calbeto.taxi.driver.ui.TimedIndicator;
import ru.calbeto.taxi.driver.util.ByteUtils;
import ru.calbeto.taxi.driver.util.ByteUtils2;

public class ListScreenMessage extends TaggedMessage {
	public ListScreenMessage(byte[] par_Buffer) throws ProtocolException {
		super(par_Buffer);
	}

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
			if (stops == null)
				stops = new Vector();
			// Each payload byte from offset 4 becomes an unsigned value from 0 to 255, appended in
			// order; repeated tag-4 fields extend the same vector.
			for (int i = 4; i < par_Value.length; i++)
				stops.addElement(ByteUtils.toUnsignedByte(par_Value[i]));
			break;
		}
		case 5: {
			if (routes == null)
				routes = new Vector();
			for (int i = 4; i < par_Value.length; i++)
				routes.addElement(ByteUtils.toUnsignedByte(par_Value[i]));
			break;
		}
		case 7: {
			if (indicators == null) {
				indicators = new Vector();
			}
			// Any exception from decoding, not only a ProtocolException, is rewrapped as a
			// ProtocolException that keeps its message, so callers see one failure type.
			try {
				TimedIndicator indicator = TimedIndicator.fromBytes(par_Value);
				indicators.addElement(indicator);
			} catch (Exception ex) {
				throw new ProtocolException("Не удалось сформировать информацию об индикаторе: " + ex.getLocalizedMessage());
			}
			break;
		}
		case 3: {
			byte[] tmp = copyField(par_Value, 4, ByteUtils2.readShort(par_Value, 2));
			title = ByteUtils2.readString(tmp, true);
			break;
		}
		case 6: {
			if (labels == null)
				labels = new Hashtable();
			// The label key is the unsigned byte at offset 4; the name length is the short at
			// offset 2 minus the key byte. A repeated key replaces the earlier name.
			int option = ByteUtils.toUnsignedByte(ByteUtils2.byteAt(par_Value, 4));
			byte[] tmp = copyField(par_Value, 5, ByteUtils2.readShort(par_Value, 2) - 1);
			String name = ByteUtils2.readString(tmp, true);
			labels.put(option, name);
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
		// Built on the first call and cached; fields parsed afterwards do not reach the row.
		if (screen == null) {
			screen = new OrderRow(true, -1, title, null, indicators, stops, 0, routes, labels, "", 0, (short) 0, 0,
				(short) 0, 0, false, false, (byte) 0);
		}
		return screen;
	}

	String title;

	OrderRow screen;
	//Vector <Integer>
	Vector stops;
	//Vector <Integer>
	Vector routes;
	Vector indicators;
	//Hashtable <Integer,String>
	Hashtable labels;

}
