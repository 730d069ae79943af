/*
 * An immutable description of one button, with the same flags as ButtonAction plus the command
 * byte.
 */
package ru.calbeto.taxi.driver.app.taxometer;

/**
 * One configured order button (DriverParams table key -4): the command, whether it works only
 * online, whether it is sent to the server, and the index of the phone it calls offline.
 */
public class ShiftEntry {
	byte command;
	boolean onlineOnly;
	boolean serverCommand;
	byte phoneIndex;

	public ShiftEntry(byte command, boolean onlineOnly, boolean serverCommand, byte phoneIndex) {
		this.command = command;
		this.onlineOnly = onlineOnly;
		this.serverCommand = serverCommand;
		this.phoneIndex = phoneIndex;
	}

	/**
	 * The command byte is read unsigned, so commands above 127 keep their number.
	 */
	public final int getCommand() {
		// For example, a stored byte of -56 gives 200.
		return command & 0xFF;
	}

	public final boolean isOnlineOnly() {
		return onlineOnly;
	}

	public final boolean isServerCommand() {
		return serverCommand;
	}

	public final byte getPhoneIndex() {
		return phoneIndex;
	}
}
