/*
 * An immutable set of flags, set once by the constructor, that tells how a button runs beyond its
 * local handling.
 */
package ru.calbeto.taxi.driver.app.taxometer;

/**
 * What a button does besides its local handling: works only online, goes to the server, or calls
 * the phone with this index when offline (0 = none).
 */
public class ButtonAction {
	boolean onlineOnly;
	boolean serverCommand;
	/**
	 * A byte, so at most 127 phone indexes can be stored.
	 */
	byte phoneIndex;

	public ButtonAction(boolean onlineOnly, boolean serverCommand, byte phoneIndex) {
		this.onlineOnly = onlineOnly;
		this.serverCommand = serverCommand;
		this.phoneIndex = phoneIndex;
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
