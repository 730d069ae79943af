/*
 * Callbacks from Connection, made on its connect and reader thread, on the writer thread and on
 * the threads that call send. Implementations may therefore be entered from several threads at
 * once.
 */
package ru.calbeto.net;

import ru.calbeto.packet2.Packet;

/**
 * Receives the state changes and errors of {@link ru.calbeto.packet.Connection}.
 */
public interface ConnectionListener
{
	/** The socket failed while reading. */
	void onSocketIOException(Exception e);

	/** A packet could not be written; retry tells whether it stays queued for another try. */
	void onErrorOnSendPacket(Exception e, Packet packet, boolean retry);

	/** The socket to server is open. */
	void onConnectionSuccess(String server);

	/** An open connection broke. */
	void onConnectionLost();

	/** The server closed the connection. */
	void onConnectionClosed();

	/**
	 * Called before the address is checked, so even a null or malformed address is first reported
	 * as begun and then as failed.
	 */
	void onBeginConnecting(String connectionURL);

	/**
	 * The text is the exception message or, when that is null, the exception's toString.
	 */
	void onConnectingFailed(String text);

	/**
	 * Called just before onConnectingFailed when the connect itself timed out.
	 */
	void onConnectionTimeout();

	/** The connection to connectionURL failed; the caller may try the next server. */
	void connectToNextAddress(String connectionURL);

	/** A frame with a wrong start byte or length came from the server. */
	void onIncorrectDataPacket();

	/**
	 * Called both when send finds no open socket and when the writer finds the output gone; the
	 * packet stays queued in both cases.
	 */
	void onNoConnectionForPacketSend(Packet packet);

	/** The packet was written to the socket. */
	void onPacketConfirmed(Packet packet);

	/** Moves the first server of the list to its end. */
	void rotateServers();

	/**
	 * Connection calls this after failed reconnects, after links ended by the server or by a read
	 * error, and after sends made while not connected.
	 */
	void reconnectIfNeeded();

	boolean isConnected();
}
