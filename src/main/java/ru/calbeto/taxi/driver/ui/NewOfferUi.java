/*
 * Builds an OrderRow whose type id is offerId, keeps the hint and price, starts the row's timeout,
 * and adds one row keyed "0" holding the hint.
 */
package ru.calbeto.taxi.driver.ui;

import android.content.Context;

import java.util.Vector;

import ru.calbeto.taxi.driver.util.FormatUtils;

/**
 * A new offer from the server (packet 19): its hint is the list's row, the offer id is the group's
 * type id, and it closes itself after timeout.
 */
public class NewOfferUi extends OrderRow {

	final Context context;
	public int offerId;
	public String hint;
	public double price;

	public NewOfferUi(Context context, String title, int offerId, String hint, double price, int timeout) {
		super(offerId, (byte) 0, 0, title, new Vector(), null, "", null, null, 0, null, false);
		this.context = context;
		this.offerId = offerId;
		this.hint = hint;
		this.price = price;
		setTimeout(timeout, 0);
		// An empty hint leaves the row list empty.
		if (!FormatUtils.isEmptyString(hint)) {
			items.add(new ListItem2("0", hint));
		}
	}
}
