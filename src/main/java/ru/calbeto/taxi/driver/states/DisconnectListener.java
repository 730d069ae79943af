/*
 * Callback that DisconnectState.close invokes when leaving that state.
 */
package ru.calbeto.taxi.driver.states;

public interface DisconnectListener {
	void onDisconnect();
}
