/*
 * Order of the two coordinates a provider returns: latitude first, or longitude first.
 */
package ru.calbeto.taxi.driver.api;

enum LatLonMode {
	lat_lon, 
	lon_lat
}
