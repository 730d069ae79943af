/*
 * The callbacks TerminalMonitor needs from its host: zone entry and exit, GPS sending, connection
 * checks and reconnection, on top of MonitorListener.
 */
package ru.calbeto.taxi.driver.app;

import ru.calbeto.messaging.MonitorListener;

/**
 * What TerminalMonitor asks of its host: zone time-window changes, sending GPS, and the
 * connection state and reconnection.
 */
public interface MonitorHost extends MonitorListener {
	public void enterZone();

	public void leaveZone();

	public void sendGps();

	public boolean isConnected();

	public boolean isBusy();

	public void connect();

	public void resetConnection();
}
