/*
 * Decodes an order offer. parseField gathers scored order entries, locations, flags, stops,
 * labels, indicators, extra actions and scalar order attributes, and getListItem assembles them
 * once into an OrderRow. orderItems holds OrderInfo entries in list order: addItem places scored
 * entries and appends the others. Tag-237 items attach only to entries already parsed, so their
 * order on the wire matters. Extras whose name matches a row title become that row's action; the
 * rest stay as the row's extras.
 */
package ru.calbeto.taxi.driver.packet;

import java.util.Hashtable;
import java.util.Iterator;
import java.util.Vector;

import ru.calbeto.packet2.PacketUtils;
import ru.calbeto.packet2.ProtocolException;
import ru.calbeto.taxi.driver.ui.FlagInfo;
import ru.calbeto.taxi.driver.ui.ListItem;
import ru.calbeto.taxi.driver.ui.ListItem2;
import ru.calbeto.taxi.driver.ui.ListItemBase;
import ru.calbeto.taxi.driver.ui.LocationInfo;
import ru.calbeto.taxi.driver.ui.NamedLocationInfo;
import ru.calbeto.taxi.driver.ui.OrderInfo;
import ru.calbeto.taxi.driver.ui.OrderRow;
import ru.calbeto.taxi.driver.ui.PacketItem;
import ru.calbeto.taxi.driver.ui.TimedIndicator;
import ru.calbeto.taxi.driver.util.ByteUtils;
import ru.calbeto.taxi.driver.util.ByteUtils2;
import ru.calbeto.taxi.driver.util.FormatUtils;

public class OrderMessage extends TaggedMessage {
	Vector indicators;
	String title;

	public short priority;
	public int distance;
	public boolean shared;
	public byte paymentType;
	public boolean urgent;
	public short zone;
	public int capacity;
	boolean approved;
	public int duration;
	public boolean cashless;
	public OrderMessage(byte[] par_Buffer) throws ProtocolException {
		super(par_Buffer);
	}

	/**
	 * Checks that the range lies inside the value before copying, turning a bad declared length
	 * into a ProtocolException.
	 */
	private static byte[] copyField(byte[] par_Value, int par_Offset, int par_Length) throws ProtocolException {
		if (par_Length < 0 || par_Offset < 0 || par_Offset > par_Value.length || par_Length > par_Value.length - par_Offset) {
			throw new ProtocolException("Некорректная длина поля: " + par_Length);
		}
		byte[] result = new byte[par_Length];
		System.arraycopy(par_Value, par_Offset, result, 0, par_Length);
		return result;
	}

	/**
	 * With byScore, the item goes before the first element whose score is greater or equal, which
	 * keeps scored entries ascending: scores 2,5 plus a new 5 give 2, new 5, old 5. Otherwise, or
	 * when every score is lower, it is appended. Appended unscored entries take part in later
	 * comparisons too.
	 */
	void addItem(OrderInfo par_item, boolean byScore) {
		if (byScore) {
			for (int i = 0; i < orderItems.size(); i++) {
				OrderInfo toCompare = (OrderInfo) orderItems.elementAt(i);
				if (toCompare.score >= par_item.score) {
					orderItems.insertElementAt(par_item, i);
					return;
				}
			}
		}
		orderItems.addElement(par_item);
	}

	String pickupAddress;

	@Override
	protected void parseField(int par_fieldID, byte[] par_Value) throws ProtocolException {
		// Created before the switch so that addItem can rely on it.
		if (orderItems == null)
			orderItems = new Vector();

		switch (par_fieldID) {
		case 3: {
			pickupAddress = PacketUtils.readString(par_Value);
			break;
		}
		case 4: {
			OrderInfo data = OrderInfo.parse(par_Value);
			addItem(data, true);
			break;
		}
		case 5: {
			title = PacketUtils.readString(par_Value);
			break;
		}
		case 6: { /* Integer[] */
			if (flags == null) {
				flags = new Vector();
			}
			for (int i = 4; i < par_Value.length; i++) {
				flags.addElement(ByteUtils.toUnsignedByte(par_Value[i]));
			}
			break;
		}
		case 7: {
			if (stops == null) {
				stops = new Vector();
			}
			for (int i = 4; i < par_Value.length; i++) {
				stops.addElement(ByteUtils.toUnsignedByte(par_Value[i]));
			}
			break;
		}
		case 8: {
			if (labels == null) {
				labels = new Hashtable();
			}
			int option = ByteUtils.toUnsignedByte(ByteUtils2.byteAt(par_Value, 4));
			// The short at offset 2 includes the key byte at offset 4, hence the minus one; a
			// repeated key replaces the earlier label.
			byte[] tmp = copyField(par_Value, 5, ByteUtils2.readShort(par_Value, 2) - 1);
			String name = ByteUtils2.readString(tmp, true);
			labels.put(option, name);
			break;
		}
		case 9: {
			byte[] tmp = copyField(par_Value, 4, ByteUtils2.readShort(par_Value, 2));
			comment = ByteUtils2.readString(tmp, true);
			break;
		}
		case 10: {
			if (indicators == null) {
				indicators = new Vector();
			}
			try {
				TimedIndicator indicator = TimedIndicator.fromBytes(par_Value);
				indicators.addElement(indicator);
			} catch (Exception ex) {
				throw new ProtocolException("Не удалось сформировать информацию об индикаторе: " + ex.getLocalizedMessage());
			}
			break;
		}
		case 11: {
			status = PacketUtils.readByte(par_Value); break;
		}
		case 12: {
			tariff = PacketUtils.readShort(par_Value); break;
		}
		case 13: {
			duration = PacketUtils.readShort(par_Value); break;
		}
		case 14: {
			OrderInfo obj = new LocationInfo(ByteUtils2.readShort(par_Value, 4), ByteUtils2.readInt(par_Value, 6));
			addItem(obj, false);
			break;
		}
		case 15: {
			// After the short at 4 comes a string whose length short is at 6 and whose bytes start
			// at 8; the following byte, int and string come after it. With a 3-byte name the byte
			// is at 11, the int at 12 and the second string at 16.
			OrderInfo obj = new NamedLocationInfo(ByteUtils2.readShort(par_Value, 4), PacketUtils.readStringAt(par_Value, 6), ByteUtils2.byteAt(par_Value, 8 + ByteUtils2.readShort(par_Value, 6)), ByteUtils2.readInt(par_Value, 8 + ByteUtils2.readShort(par_Value, 6) + 1), PacketUtils.readStringAt(par_Value, 8 + ByteUtils2.readShort(par_Value, 6) + 1 + 4));
			addItem(obj, false);
			break;
		}
		case 17: {
			zone = (short) PacketUtils.readShort(par_Value);
			break;
		}
		case 18: {
			capacity = PacketUtils.readInt(par_Value);
			break;
		}
		case 19: {
			urgent = PacketUtils.readBoolean(par_Value);
			break;
		}
		case 20: {
			shared = PacketUtils.readBoolean(par_Value);
			break;
		}
		case 21: {
			paymentType = PacketUtils.readByte(par_Value);
			break;
		}
		case 22: {
			priority = (short) PacketUtils.readShort(par_Value);
			break;
		}
		case 26: {
			approved = PacketUtils.readBoolean(par_Value);
			break;
		}
		case 23: {
			distance = PacketUtils.readInt(par_Value);
			break;
		}
		case 24: {
			cashless = PacketUtils.readBoolean(par_Value);
			break;
		}
		case 25: {
			String name = PacketUtils.readStringAt(par_Value, 4);
			// The flag byte sits at the name length plus 10, and the comment starts one byte
			// later; a 5-byte name puts the flag at 15 and the comment at 16.
			boolean hilite = ByteUtils2.byteAt(par_Value, ByteUtils2.readShort(par_Value, 4) + 10) == 1;
			String comment = PacketUtils.readStringAt(par_Value, ByteUtils2.readShort(par_Value, 4) + 10 + 1);
			FlagInfo flagInfo = new FlagInfo(name, comment, hilite);
			addItem(flagInfo, false);
			break;
		}
		case 237: {
			// The parsed item goes to the first entry whose title equals its name, ignoring case;
			// with no match, or no name, it is dropped. Only entries parsed before this field can
			// receive it.
			ListItem obj = PacketItem.parse(par_Value);
			if (obj != null) {
				if (obj.getName2() != null) {
					if (orderItems != null) {
						for (Iterator i = orderItems.iterator(); i.hasNext();) {
							OrderInfo orderItem = (OrderInfo) i.next();
							if (orderItem.title != null && orderItem.title.equalsIgnoreCase(obj.getName2())) {
								orderItem.item = obj;
								break;
							}
						}
					}
				}
			}
			break;
		}
		case 238: {
			if (extras == null) {
				extras = new Vector();
			}
			// Kept in arrival order; matching to rows happens in getListItem.
			ListItem item = PacketItem.parse(par_Value);
			if (item != null) {
				extras.add(item);
			}
			break;
		}
		case 236: {
			note4 = PacketUtils.readString(par_Value);
			break;
		}
		default: {
			super.parseField(par_fieldID, par_Value);
			break;
		}
		}
	}

	public String note4;

	@Override
	public ListItemBase getListItem() {
		// Built once and cached; the extras vector is edited during the build.
		if (screen == null) {
			Vector v = new Vector();

			if (orderItems != null)
				for (Iterator i = orderItems.iterator(); i.hasNext();) {
					OrderInfo item = (OrderInfo) i.next();
					v.add(item.toOrder());
				}

			if (extras != null && extras.size() > 0) {
				// Walks backwards so that removing element i does not shift the indices still to
				// be visited.
				for (int i = extras.size() - 1; i >= 0; i--) {
					ListItem extra = (ListItem) extras.elementAt(i);
					if (FormatUtils.isBlankString(extra.getName2()) == false) {
						// Attach the extra to the row whose title matches its name
						ListItem2 parentOption = null;
						for (Iterator j = v.iterator(); j.hasNext();) {
							// Rows from toOrder are expected to be ListItem2; another type would
							// throw ClassCastException at this cast.
							ListItem2 option = (ListItem2) j.next();
							if (FormatUtils.isBlankString(option.getTitle()) == false && option.getTitle().equalsIgnoreCase(extra.getName2())) {
								parentOption = option;
								break;
							}
						}
						if (parentOption != null) {
							extras.removeElementAt(i);
							parentOption.setAction(extra);
						}
					}
				}
			}
			// The first argument is the inverse of cashless.
			screen = new OrderRow(cashless == false, tariff, title, v, indicators, flags, status, stops, labels, pickupAddress, duration, zone, capacity, priority, distance, urgent, shared, paymentType);
			if (extras != null && extras.size() > 0) {
				// Only extras left unmatched above reach the row's own extras.
				screen.getExtras().addAll(extras);
			}
			// A non-empty tag-9 comment replaces the caption the row was built with.
			if (!FormatUtils.isEmptyString(comment)) {
				screen.caption = comment;
			}
			screen.setLabel(note4);
		}
		return screen;
	}

	String comment;

	OrderRow screen;
	//Vector <OrderInfo>
	Vector orderItems;
	//Vector <Integer>
	Vector flags;
	public int tariff;
	byte status;
	//Vector <Integer>
	Vector stops;
	//Hashtable <Integer,String>
	Hashtable labels;
	//Vector <ListItem>
	public Vector extras;

}
