/*
 * Replays GpsListener.replayPoints as synthetic readings: for each point it waits replayDelayMs,
 * builds a Location holding only latitude and longitude, and feeds it to the singleton's
 * onLocationChanged.
 */
package ru.calbeto.location;

import android.location.Location;

import ru.calbeto.taxi.driver.util.AppLog;
import ru.calbeto.utils.geo.LatLng;

final class GpsReplayTask implements Runnable {
	
	public void run() {
		try {
			for (int i = 0; i < GpsListener.replayPoints.size(); i++) {
				try {
					Thread.sleep(GpsListener.replayDelayMs);
				} catch (InterruptedException e) {
					AppLog.logException(e);
				}
				
				LatLng latLng = GpsListener.replayPoints.get(i);
				Location location = new Location("GPS");
				location.setLatitude(latLng.getLatitude());
				location.setLongitude(latLng.getLongitude());
				// A non-null lastLocation means every replayed point, even the first, reaches
				// listeners.
				GpsListener.getInstance().lastLocation = new Location("GPS");
				
				GpsListener.getInstance().onLocationChanged(location);
			}
			
		} catch (Exception e) {
			AppLog.logException(e);
		}
	}
}
