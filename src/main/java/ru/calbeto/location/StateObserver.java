package ru.calbeto.location;

/**
 * Receives GpsListener state 0, 1 or 2 on every setState call.
 */
public interface StateObserver {
	public void onStateChanged(int newState);

}
