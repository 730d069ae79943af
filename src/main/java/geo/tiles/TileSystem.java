/*
 * Converts between latitude/longitude and pixel or tile coordinates of a square Mercator map whose
 * side at a zoom is tileSize shifted left by zoom. All methods share the static tileSize and
 * maximumZoom, which setTileSize updates together. Methods that take a reuse object fill it and
 * return it, allocating one only when it is null.
 */
package geo.tiles;

import android.graphics.Point;

import org.osmdroid.util.GeoPoint;

public final class TileSystem {
	protected static int tileSize = 256;
	private static int maximumZoom = 22;

	private static double clip(double value, double minValue, double maxValue) {
		return Math.min(Math.max(value, minValue), maxValue);
	}

	public static int getTileSize() {
		return tileSize;
	}

	public static Point latLonToPixels(double latitude, double longitude, int zoom, Point reuse) {
		if (reuse == null)
			reuse = new Point();
		// Latitude is clipped to the usual Mercator limit, where the square map ends and the
		// logarithm below stays finite.
		double clippedLatitude = clip(latitude, -85.05112878D, 85.05112878D);
		double clippedLongitude = clip(longitude, -180.0D, 180.0D);
		double x = (180.0D + clippedLongitude) / 360.0D;
		// Example at zoom 0 with 256-pixel tiles: latitude 0 and longitude 0 give x = y = 0.5,
		// which maps to pixel (128, 128).
		double y = 0.5D - Math.log((1.0D + Math.sin(clippedLatitude * 3.141592653589793D / 180.0D))
				/ (1.0D - Math.sin(clippedLatitude * 3.141592653589793D / 180.0D))) / 12.566370614359172D;
		int mapSize = getMapSize(zoom);
		double mapSizeValue = mapSize;
		x *= mapSizeValue;
		// Adding 0.5 before truncation rounds to the nearest pixel, and the clip keeps the result
		// inside 0..mapSize-1.
		reuse.x = ((int) clip(0.5D + x, 0.0D, mapSize - 1));
		y *= mapSizeValue;
		reuse.y = ((int) clip(0.5D + y, 0.0D, mapSize - 1));
		return reuse;
	}

	public static Point pixelToTile(int pixelX, int pixelY, Point reuse) {
		if (reuse == null)
			reuse = new Point();
		reuse.x = (pixelX / tileSize);
		reuse.y = (pixelY / tileSize);
		return reuse;
	}

	// Coordinates are stored in millionths of a degree.
	public static GeoPoint pixelToLatLon(int pixelX, int pixelY, int zoom, GeoPoint reuse) {
		if (reuse == null)
			reuse = new GeoPoint(0, 0);
		double mapSize = getMapSize(zoom);
		double x = clip(pixelX, 0.0D, mapSize - 1.0D);
		double y = clip(pixelY, 0.0D, mapSize - 1.0D);
		double relativeX = x / mapSize;
		double relativeY = 0.5D - y / mapSize;
		double angle = 2.0D * (relativeY * 3.141592653589793D);
		// The value is truncated, not rounded, to six decimal places of a degree.
		reuse.setLatitude((int) (1000000
				* (90.0D - 360.0D * Math.atan(Math.exp(-angle)) / 3.141592653589793D)) / 1E6);
		double offsetX = relativeX - 0.5D;
		reuse.setLongitude((int) (1000000.0D * (360.0D * offsetX)) / 1E6);
		return reuse;
	}

	public static void setTileSize(int size) {
		// For a power-of-two size 2^k the limit is 30 - k, for example 22 for 256 and 21 for 512,
		// so getMapSize tops out at 2^30 and stays within an int.
		maximumZoom = 31 - (int) (Math.log(size) / Math.log(2.0D)) - 1;
		tileSize = size;
	}

	public static int getMaximumZoom() {
		return maximumZoom;
	}

	public static int getMapSize(int zoom) {
		// Zooms above the limit are clamped, so they give the same map size as the maximum zoom.
		if (zoom >= getMaximumZoom())
			zoom = getMaximumZoom();
		return tileSize << zoom;
	}
}
