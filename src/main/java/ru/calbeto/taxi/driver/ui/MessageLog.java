/*
 * Process-wide, lazily created log of messages, newest first, with every method synchronized on
 * the single instance. addMessage stamps each entry with the corrected time as HH:mm, puts it at
 * the front and then sends message 66 wrapping an EmptyModel. getMessages hands out a copy, so
 * later additions or clears do not show up in a list already returned.
 */
package ru.calbeto.taxi.driver.ui;

import java.util.Vector;

import ru.calbeto.event.Message2;
import ru.calbeto.event.MessageSender;
import ru.calbeto.taxi.driver.DriverSettings;
import ru.calbeto.taxi.driver.messages.MultiMessage;
import ru.calbeto.taxi.driver.messages.model.EmptyModel;
import ru.calbeto.taxi.driver.util.FormatUtils;

public final class MessageLog {

	static MessageLog instance;
	
	Vector messages = new Vector();

	public static synchronized MessageLog getInstance() {
		if (MessageLog.instance==null) {
			MessageLog.instance = new MessageLog();
		}
		return MessageLog.instance;
	}
	
	public synchronized void addMessage(String title, String description) {
		MessageItem m2 = new MessageItem(this);
		m2.title = title;
		m2.description = description;
		m2.tag = "";
		m2.time = FormatUtils.formatDate(DriverSettings.getInstance().getCorrectedTime(), "HH:mm");
		// Inserting at index 0 keeps the newest message first, so getMessages returns them in
		// reverse order of arrival.
		messages.insertElementAt(m2, 0);
		MessageSender.send(new Message2(66, new MultiMessage(new EmptyModel())));
	}

	public synchronized void clearMessages() {
		messages.clear();
	}
	
	public synchronized Vector getMessages() {
		// The copy is taken under the lock, so callers can iterate it without holding the log.
		Vector answer = new Vector();
		answer.addAll(messages);
		return answer;
	}
	
}
