/*
 * Mutable holder pairing two LatLng points in public fields, with no checks.
 */
package ru.calbeto.location;

import ru.calbeto.utils.geo.LatLng;

public class CoordinatePair
{
	public LatLng first;
	public LatLng second;
	
	public CoordinatePair(LatLng first, LatLng second) {
		this.first = first;
		this.second = second;
	}

}
