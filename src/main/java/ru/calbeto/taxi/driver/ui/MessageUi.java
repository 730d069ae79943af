/*
 * Extends OfferUi with an optional button table, ok and cancel click listeners, and an extra
 * object. The short constructor fills every order field with empty strings or zeros, so OfferUi
 * builds at most one row, taken from text.
 */
package ru.calbeto.taxi.driver.ui;

import android.content.Context;
import android.view.View;

import java.util.Hashtable;
import java.util.Vector;

/**
 * A message dialog: either a server message about an order (packet 64, the same fields as
 * OfferUi) or a local note with a text and button actions.
 */
public class MessageUi extends OfferUi {

	/** Button id -> caption. */
	public Hashtable buttons;
	public View.OnClickListener okAction;
	public View.OnClickListener cancelAction;
	public Object extra;

	public MessageUi(String title, String text, View.OnClickListener okAction, View.OnClickListener cancelAction) {
		this(title, 0, text, "", null, "", "", "", 0, 0, 0, "", "", 0, 0, "", "", "");
		this.okAction = okAction;
		this.cancelAction = cancelAction;
	}

	public MessageUi(String title, int dialogId, String message, String subtitle, Object extra, String orderId,
			String address, String destination, double price, int timeout, long orderTime, String clientName,
			String clientPhone, long startTime, long endTime, String comment, String tariff, String options) {
		super(title, dialogId, message, subtitle, orderId, address, destination, price, timeout, orderTime,
				clientName, clientPhone, startTime, endTime, comment, tariff, options);
		this.extra = extra;
	}

	/**
	 * A local note's buttons are its commands (the update's cancel, 99), as ButtonPairRow's are.
	 */
	@Override
	public Vector loadItems(Context context) {
		// With no button table, the rows are OfferUi's text rows; once buttons is set, its entries
		// replace those rows entirely.
		if (buttons == null) {
			return super.loadItems(context);
		}
		Vector entries = new Vector();
		// Hashtable keys come out in no fixed order, so button rows need not follow insertion
		// order. Keys must be Integer and values String, or the casts throw.
		for (Object id : buttons.keySet()) {
			entries.add(new ListEntry((Integer) id, (String) buttons.get(id), 0));
		}
		return entries;
	}
}
