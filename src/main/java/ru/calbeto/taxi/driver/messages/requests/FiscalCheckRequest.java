/*
 * Keeps the five constructor values as given. The final getters return the stored references, so
 * the items Vector is the same object the request was built with.
 */
package ru.calbeto.taxi.driver.messages.requests;

import java.util.Vector;

import ru.calbeto.taxi.driver.messages.model.PopupListener;

/**
 * A fiscal check asked for by the order controller: the receipt type, the client's contact for an
 * electronic receipt, the receipt items (CommandData rows) and the callback that gets the driver's
 * answer.
 */
public class FiscalCheckRequest {
	int receiptType;
	String contact;
	/**
	 * A raw Vector; its elements are whatever the caller put in, and they become the popup's
	 * selectable items.
	 */
	Vector items;
	boolean electronic;
	PopupListener callback;

	public FiscalCheckRequest(int receiptType, String contact, Vector items, boolean electronic, PopupListener callback) {
		this.receiptType = receiptType;
		this.contact = contact;
		this.items = items;
		this.electronic = electronic;
		this.callback = callback;
	}

	public final int getReceiptType() {
		return receiptType;
	}

	public final String getContact() {
		return contact;
	}

	public final Vector getItems() {
		return items;
	}

	public final boolean isElectronic() {
		return electronic;
	}

	public final PopupListener getCallback() {
		return callback;
	}
}
