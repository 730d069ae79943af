/*
 * Geographic helpers. distanceKm gives the great-circle distance in km by the haversine formula on
 * a sphere of equatorial radius, and returns 0 for missing points or on error. isLocationAvailable
 * requires the location setting, GpsListener's GPS state and the fine-location permission
 * together. The missing and zero checks use one rule: a null or zero component marks a point as
 * absent.
 */
package ru.calbeto.utils.geo;

import android.Manifest;
import android.content.Context;
import android.content.pm.PackageManager;
import android.provider.Settings;
import android.support.v4.app.ActivityCompat;
import android.text.TextUtils;

import ru.calbeto.location.GpsListener;
import ru.calbeto.taxi.driver.util.AppLog;

public class GeoUtils {
	static double EARTH_RADIUS_KM = 6378.137;		// радиус экватора Земли в км
	static double DEG_TO_RAD = Math.PI / 180;

	/**
	 * Example: two points on one meridian, one degree of latitude apart, give dLat 0.017453 rad, a
	 * about 7.6e-5 and c about 0.017453, so the result is about 111.32 km.
	 */
	public static double distanceKm(double lat1, double lng1, double lat2, double lng2) {
		try {
			if (isMissingCoordinates(lat1, lng1) || isMissingCoordinates(lat2, lng2)) return 0;

			double dLat = (lat2 - lat1) * DEG_TO_RAD;
			double dLon = (lng2 - lng1) * DEG_TO_RAD;

			double a =
				Math.sin(dLat / 2) * Math.sin(dLat / 2) +
					Math.cos(lat1 * DEG_TO_RAD) * Math.cos(lat2 * DEG_TO_RAD) *
						Math.sin(dLon / 2) * Math.sin(dLon / 2);

			double c = 2 * Math.atan2(Math.sqrt(a), Math.sqrt(1 - a));

			return EARTH_RADIUS_KM * c;
		}
		catch (Exception ex) {
			AppLog.logException(ex);
		}
		return 0;
	}

	public static boolean isLocationAvailable(Context context) {
		return isLocationEnabled(context) && GpsListener.getInstance().isGpsEnabled()
			&& ActivityCompat.checkSelfPermission(context, Manifest.permission.ACCESS_FINE_LOCATION) == PackageManager.PERMISSION_GRANTED;
	}

	public static boolean isMissingCoordinates(Double lat, Double lng) {
		// Math.abs(x) < Double.MIN_VALUE holds only for 0.0 and -0.0. So a point with either
		// component exactly zero counts as missing, but NaN does not.
		return lat == null || lng == null
			|| Math.abs(lat) < Double.MIN_VALUE || Math.abs(lng) < Double.MIN_VALUE;
	}

    public static boolean isMissingLatLng(LatLng loc) {
        return loc == null || isMissingCoordinates(loc.latitude, loc.longitude);
    }

	public static boolean isLocationEnabled(Context context) {
		// From KitKat on, the LOCATION_MODE setting decides, and a missing setting counts as off.
		// Older versions count location as on when the allowed-providers string is non-empty.
		if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.KITKAT) {
			try {
				int locationMode = Settings.Secure.getInt(context.getContentResolver(), Settings.Secure.LOCATION_MODE);
				return locationMode != Settings.Secure.LOCATION_MODE_OFF;
			} catch (Settings.SettingNotFoundException e) {
				e.printStackTrace();
			}
			return false;
		}
		else {
			String locationProviders = Settings.Secure.getString(context.getContentResolver(), Settings.Secure.LOCATION_PROVIDERS_ALLOWED);
			return !TextUtils.isEmpty(locationProviders);
		}
	}

	public static boolean isZeroCoordinate(Double lat, Double lng) {
		return lat == null || lng == null
			|| Math.abs(lat) < Double.MIN_VALUE || Math.abs(lng) < Double.MIN_VALUE;
	}
}
