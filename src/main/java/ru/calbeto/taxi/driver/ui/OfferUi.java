/*
 * Stores the order's fields and turns nine of its texts into list rows in the constructor. The
 * fields are public, and editing them later does not change rows already built. timeout is only
 * passed to setTimeout and is not kept in a field.
 */
package ru.calbeto.taxi.driver.ui;

import java.util.Vector;

import ru.calbeto.taxi.driver.util.FormatUtils;

/**
 * A server dialog about an order (packet 20): the order's texts become the rows of the list, the
 * dialog id is the group's type id, and the dialog closes itself after timeout.
 */
public class OfferUi extends OrderRow {

	public String message;
	public String subtitle;
	public String orderId;
	public String address;
	public String destination;
	public double price;
	public long orderTime;
	public String clientName;
	public String clientPhone;
	public long startTime;
	public long endTime;
	public String comment;
	public String tariff;
	public String options;
	public int flags;
	/**
	 * Starts empty and belongs to the instance; getAttachments returns this same Vector, so
	 * changes made through it show up here.
	 */
	Vector attachments = new Vector();

	public OfferUi(String title, int dialogId, String message, String subtitle, String orderId, String address,
			String destination, double price, int timeout, long orderTime, String clientName, String clientPhone,
			long startTime, long endTime, String comment, String tariff, String options) {
		super(dialogId, (byte) 0, 0, title, new Vector(), null, "", null, null, 0, null, false);
		this.message = message;
		this.subtitle = subtitle;
		this.orderId = orderId;
		this.address = address;
		this.destination = destination;
		this.price = price;
		this.orderTime = orderTime;
		this.clientName = clientName;
		this.clientPhone = clientPhone;
		this.startTime = startTime;
		this.endTime = endTime;
		this.comment = comment;
		this.tariff = tariff;
		this.options = options;
		setTimeout(timeout, 0);
		// One row per non-empty text, keyed by its position like the controller's lists.
		String[] texts = new String[] { message, subtitle, address, destination, comment, tariff, options,
				clientName, clientPhone };
		// Keys count only the rows actually added, so they stay consecutive: with an empty
		// subtitle, message gets "0" and address gets "1".
		for (int i = 0; i < texts.length; i++) {
			if (!FormatUtils.isEmptyString(texts[i])) {
				items.add(new ListItem2("" + items.size(), texts[i]));
			}
		}
	}

	public Vector getAttachments() {
		return attachments;
	}
}
