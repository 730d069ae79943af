/*
 * A record with final fields: a command number, its text and optional bytes. The two-argument
 * constructor leaves data null.
 */
package ru.calbeto.taxi.driver.util;

/**
 * Команда (или пункт выбора) с текстом и необязательными данными.
 */
public class CommandData {

	public static final CommandData EMPTY = new CommandData(0, "");

	public final int command;
	public final String text;
	public final byte[] data;

	public CommandData(int command, String text, byte[] data) {
		this.command = command;
		this.text = text;
		this.data = data;
	}

	public CommandData(int command, String text) {
		this(command, text, null);
	}
}
