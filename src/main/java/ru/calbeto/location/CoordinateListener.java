/*
 * Callback for position updates; isDefault marks a fallback point rather than a live reading.
 */
package ru.calbeto.location;

public interface CoordinateListener {
	public void onCoordinatesUpdated(boolean isDefault, double latitude, double longitude, double avgSpeed,long time, int accuracy);
}
