package ru.calbeto.net;

/**
 * Tells the connection whether the server still answers.
 */
public interface PingListener
{
	/** false once the server has been silent longer than the ping timeout. */
	boolean isConnectionAlive();

	/** Called on every frame from the server: the silence count starts over. */
	void resetPing();

	/** The connection closed the socket because isConnectionAlive() gave false. */
	void onDisconnectedByPing();
}
