/*
 * A mutable value holder. The constructor copies id, title and content unchecked, so title or
 * content may be null.
 */
package ru.calbeto.taxi.driver.app;

/**
 * One entry of the service desk conversation: a query or an answer with its ticket id (0 when the
 * server sent none).
 */
public class ServiceDeskMessage {
	public int id;
	public String title;
	public String content;

	public ServiceDeskMessage(int id, String title, String content) {
		this.id = id;
		this.title = title;
		this.content = content;
	}
}
