/*
 * Callbacks for a connection's life cycle, packet traffic, exceptions and info, warning and
 * failure notices; isConnected alone reports state instead of an event.
 */
package ru.calbeto.packet;

import ru.calbeto.packet2.Packet;

public interface ConnectionListener 
{
	public void onException(Exception ex);
	public void onSendFailure(Exception ex, Packet packet, boolean packetError);
	public void onPacketReceived(Packet packet);
	boolean isConnected();
	void onPacketSent(Packet response);
	void onConnected();
	void onDisconnected();
	void onReconnecting();
	void onClosed();
	void onInfo(String info);
	void onWarning(String error);
	void onFailure(String error);
}
