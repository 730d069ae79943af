/*
 * Callback that receives each GeoEvent a location source or geocoder produces.
 */
package ru.calbeto.utils.geo.events;

public interface GeoEventListener {

	void onGeoEvent(GeoEvent event);
}
