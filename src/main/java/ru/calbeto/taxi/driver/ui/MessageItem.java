/*
 * A plain data holder whose public fields start as null; the getters return them as they are, with
 * description served as the content.
 */
package ru.calbeto.taxi.driver.ui;

/**
 * One entry of the message log: title, text, tag and the time it was added.
 */
public class MessageItem {

	final MessageLog log;
	public String title;
	public String description;
	public String tag;
	public String time;

	public MessageItem(MessageLog log) {
		this.log = log;
	}

	public String getTitle() {
		return title;
	}

	public String getContent() {
		return description;
	}

	public String getTime() {
		return time;
	}
}
