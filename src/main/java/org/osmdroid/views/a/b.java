/*
 * Static helpers for map math: clamping, degrees to ellipsoidal Mercator meters and back, meters
 * to a pixel grid and back, and pixels to tiles and back. The conversions share their constants:
 * the meter offset 2.0037508342789E07 equals π times EARTH_RADIUS, the factor 53.5865938 appears
 * in both pixel conversions, and the tile shifts add 8 bits, so each tile is 256 pixels wide.
 */
package org.osmdroid.views.a;

public class b {

    /**
     * Limits a value to the range [min, max].
     */
    public static double a(double x, double min, double max) {
        // If min is greater than max, min is returned because Math.max is applied last.
        return Math.max(Math.min(x, max), min);
    }

   /**
    * In meters. It scales both the forward and the inverse conversion, so degrees and meters
    * round-trip on the same radius.
    */
   static private final int EARTH_RADIUS = 6378137;

   /**
    * Read only by the forward conversion; the inverse series carries its own constants.
    */
   private static final double EARTH_ECCENTRICITY = 0.0818191908426 ;

    /**
     * Return the number of bits to shift between pixel and tile coordinates at given zoom
     * level.
     *
     * @param zoom the zoom level. Doesn't support fractional zoom levels.
     * @return the number of bits to shift.
     */
    public static int a(int zoom) {
        // Zoom 23 gives a shift of 0 and zoom 15 gives a shift of 8. Only whole zoom levels fit
        // the int parameter.
        return 23 - zoom;
    }
    /**
     * Converts geo coordinates (longitude, latitude in degrees) to ellipsoidal Mercator meters.
     *
     * @param latLon longitude and latitude in degrees.
     * @return x and y in meters.
     */
    public static double[] a(double[] latLon) {

        // Degrees are turned to radians before any trigonometry.
        double lon = latLon[0] * Math.PI / 180.0;
        double lat = latLon[1] * Math.PI / 180.0;

        double k = EARTH_RADIUS;
        double e = b.EARTH_ECCENTRICITY;

        double eSinLat = Math.sin(lat) * e;
        // Longitude 180 gives π × 6378137 ≈ 20037508.34 m, the same offset the pixel conversions
        // use, so longitude -180 lands on pixel x 0 in c.
        double x = lon * k;
        // Latitude 0 gives y = 0. At ±90 degrees the tangent diverges, so the poles have no finite
        // y.
        double y = Math.log(Math.tan(lat / 2.0 + Math.PI / 4)
                / Math.pow(Math.tan(Math.asin(eSinLat) / 2.0 + Math.PI / 4), e)) * k;

        return new double[]{x, y};
    }
    /**
     * Converts pixel coordinates to mercator coordinates.
     *
     * @param pixel pixel coordinates x and y
     * @return mercator coordinates in meters
     */
    public static double[] a(long[] pixel) {

        // The offset 2.0037508342789E07 equals π times EARTH_RADIUS. Pixel 0 maps to that many
        // meters west, y is flipped, and results are rounded to whole meters.
        double x = Math.round(pixel[0] / 53.5865938 - 2.0037508342789E07);
        // c and this method are inverses up to rounding: c adds the offset and multiplies by the
        // factor, and this divides and subtracts. Pixel y grows southward while meters y grows
        // northward, so pixel y 0 is the northern edge.
        double y = Math.round(2.0037508342789E07 - pixel[1] / 53.5865938);

        return new double[] {x, y};
    }

    /**
     * Converts tile coordinates to pixel coordinates.
     *
     * @param zoom the zoom level
     * @param tile tile coordinates x and y
     * @return pixel coordinates x and y
     */
    public static double[] a(long[] tile, int zoom) {
        // Zoom 15 gives a shift of 8, so tile (1, 0) becomes pixel (1 << 8 << 8, 0) = (65536, 0).
        long ceil = a(zoom);
        // The total shift is 31 - zoom bits. At zoom 23, tile (1, 2) becomes pixel (256, 512).
        long x = tile[0] << ceil << 8;
        long y = tile[1] << ceil << 8;
        return new double[] {x, y};
    }

    /**
     * Converts pixel coordinates to tile coordinates.
     *
     * @param zoom  the zoom level
     * @param pixel pixel coordinates x and y
     * @return tile x and y coordinates
     */
    public static long[] a(double[] pixel, int zoom) {
        // Shifting right keeps the sign, so pixel -1 lands in tile -1 and not in tile 0.
        long ceil = a(zoom);
        // The cast truncates toward zero, and the shifts then divide by 2^(31 - zoom). At zoom 23,
        // pixel 255 falls in tile 0 and pixel 256 in tile 1.
        long tx = ((long) pixel[0]) >> ceil >> 8;
        long ty = ((long) pixel[1]) >> ceil >> 8;
        return new long[] {tx, ty};
    }

    /**
     * Converts ellipsoidal Mercator meters to longitude / latitude in degrees.
     *
     * @param meters The coordinate in meters to be converted.
     * @return The resulting longitude/latitude coordinate.
     */
    public static double[] b(double[] meters) {
        // Only the radius is shared with the forward conversion. Meters x = 20037508.34 gives
        // 20037508.34 / 6378137 = π radians, that is 180 degrees.
        double k = EARTH_RADIUS;

        // Conformal latitude, then a series expansion to the geodetic latitude
        double chi = Math.PI / 2 - Math.atan(1.0 / Math.exp(meters[1] / k)) * 2.0;
        // y = 0 meters gives chi = 0 and therefore latitude 0.
        double phi = Math.sin(2.0 * chi) * 0.003356551468879694 + chi + Math.sin(4.0 * chi) * 6.57187271079536e-06
                + Math.sin(6.0 * chi) * 1.764564338702e-08 + Math.sin(chi * 8.0) * 5.328478445e-11;

        // Longitude is x divided by the radius, converted from radians to degrees.
        return new double[] {meters[0] / k * 180.0 / Math.PI, phi * 180.0 / Math.PI};

    }

    /**
     * Converts mercator meters to pixel coordinates, limited to [0, Integer.MAX_VALUE].
     *
     * @param meters The meters coordinate to be converted.
     * @return The pixel coordinate.
     */
    public static double[] c(double[] meters) {
        // Meters x = -2.0037508342789E07 gives pixel x 0, and points further west go negative
        // until the clamp below.
        double x = Math.round((meters[0] + 2.0037508342789E07) * 53.5865938);
        double y = Math.round((2.0037508342789E07 - meters[1]) * 53.5865938);
        // Points outside the world are clamped to 0 or Integer.MAX_VALUE instead of going negative
        // or overflowing.
        return new double[] {a(x, 0.0 , Integer.MAX_VALUE), a(y, 0.0, Integer.MAX_VALUE) };
    }



}
