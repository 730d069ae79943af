/*
 * A mutable latitude/longitude pair, with a shared ZERO instance and a null-or-zero test.
 */
package ru.calbeto.utils.geo;

import ru.calbeto.taxi.driver.util.MathUtils;

public class LatLng {
    public static final LatLng ZERO = new LatLng(0,0);
    public double latitude, longitude;

    public LatLng(double lat, double lng) {
        latitude = lat;
        longitude = lng;
    }

    public static boolean isNullOrZero(LatLng loc) {
        // && binds tighter than ||, so both components must pass isZero. In
        // GeoUtils.isMissingLatLng, one zero component is enough.
        return loc == null || loc == LatLng.ZERO || MathUtils.isZero(loc.latitude) && MathUtils.isZero(loc.longitude);
    }

    public double getLatitude() {
        return latitude;
    }

    public double getLongitude() {
        return longitude;
    }
}
