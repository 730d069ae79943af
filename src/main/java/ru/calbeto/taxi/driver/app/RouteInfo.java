/*
 * A mutable value holder whose constructor stores the name and coordinates as given, without range
 * checks.
 */
package ru.calbeto.taxi.driver.app;

/**
 * A named point of the route, passed to the map screen.
 */
public class RouteInfo {
	public String name;
	public double latitude;
	public double longitude;

	public RouteInfo(String name, double latitude, double longitude) {
		this.name = name;
		this.latitude = latitude;
		this.longitude = longitude;
	}
}
