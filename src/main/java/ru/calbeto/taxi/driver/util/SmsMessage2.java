/*
 * Immutable value holder: the constructor sets all three fields once and nothing changes them
 * afterwards.
 */
package ru.calbeto.taxi.driver.util;

/**
 * Входящее SMS: номер записи, текст и время получения (мс).
 */
public final class SmsMessage2 {

	public final long id;
	public final String body;
	public final long date;

	public SmsMessage2(long id, String body, long date) {
		this.id = id;
		this.body = body;
		this.date = date;
	}
}
