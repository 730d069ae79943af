/*
 * Holds a labelled item with its timestamp, selection flag and send state; a new item starts
 * unsent with a send count of zero.
 */
package ru.calbeto.taxi.driver.app;

class PendingItem {
	public long sendCount;
	public boolean sent;

	final PhotoInspectionProcessor owner;

	public long timestamp;

	public boolean selected;

	public String label;

	public PendingItem(PhotoInspectionProcessor owner, long timestamp, String message) {
		this.owner = owner;
		this.timestamp = timestamp;
		label = message;
		sent= false;
		sendCount= 0;
	}
	
}
