/*
 * Flat geometry on tariff-zone rings, with longitude as x and latitude as y. parseZone measures a
 * polygon's area and containsPoint tests whether a point lies inside. Both read vertices through
 * elementAt and cast them to LatLng.
 */
package ru.calbeto.taxi.driver.util;

import java.util.Vector;

import ru.calbeto.utils.geo.LatLng;

/**
 * Tariff-zone polygons: a boundary is a Vector of LatLng vertices.
 */
public final class ZoneUtils {

	/**
	 * Area of the polygon (shoelace formula in degrees), used as the sort key so that smaller,
	 * nested zones are tried before the larger ones around them. Fewer than 3 points give 0.
	 */
	public static double parseZone(Vector boundary) {
		if (boundary == null || boundary.size() < 3)
			return 0;
		double sum = 0;
		int n = boundary.size();
		for (int i = 0; i < n; i++) {
			LatLng a = (LatLng) boundary.elementAt(i);
			// The modulo pairs the last vertex with the first, so the ring need not repeat its
			// starting point.
			LatLng b = (LatLng) boundary.elementAt((i + 1) % n);
			sum += a.longitude * b.latitude - b.longitude * a.latitude;
		}
		return Math.abs(sum) / 2;
	}

	/**
	 * Point-in-polygon by ray casting; fewer than 3 points contain nothing.
	 */
	public static boolean containsPoint(Vector boundary, LatLng p) {
		if (boundary == null || p == null || boundary.size() < 3)
			return false;
		boolean inside = false;
		int n = boundary.size();
		for (int i = 0, j = n - 1; i < n; j = i++) {
			LatLng a = (LatLng) boundary.elementAt(i);
			LatLng b = (LatLng) boundary.elementAt(j);
			// An edge counts only when it straddles p's latitude, which also guarantees the two
			// latitudes differ, so the division never divides by zero. The second test asks
			// whether the crossing lies at a larger longitude than p. An odd number of crossings
			// leaves inside true.
			if ((a.latitude > p.latitude) != (b.latitude > p.latitude)
					&& p.longitude < (b.longitude - a.longitude) * (p.latitude - a.latitude) / (b.latitude - a.latitude) + a.longitude) {
				inside = !inside;
			}
		}
		return inside;
	}
}
