/*
 * Opens a destination in an external map or navigation app, chosen by a stored preference, after
 * checking which of those apps the device can handle. showPoint reads the preference and, for each
 * choice, calls an isXxx probe, then either passes a built intent to the IntentLauncher or reports
 * a message through the LogListener. Probe results are kept in static checked/installed flag
 * pairs, so each package query runs at most once while the class stays loaded. The Yandex intent
 * builders read those flags, so isYandexAvailable must run before openYandexMap or no intent is
 * built.
 */
package ru.calbeto.location;

import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.net.Uri;
import android.support.v7.app.AlertDialog;

import java.util.List;
import java.util.Vector;

import ru.calbeto.messaging.LogListener;
import ru.calbeto.taxi.driver.DriverSettings;
import ru.calbeto.taxi.driver.ui.IntentLauncher;
import ru.calbeto.taxi.driver.util.AppLog;
import ru.calbeto.taxi.driver.util.FormatUtils;

public final class MapNavigator {
	/**
	 * Each Checked flag records that its app has been probed. Its paired Installed flag then holds
	 * the answer and is returned without asking the package manager again, so an app installed or
	 * removed later is not noticed while these values persist.
	 */
	static boolean yandexNaviChecked;
	static boolean yandexNaviInstalled;
	static boolean yandexMapsChecked;
	static boolean yandexMapsInstalled;
	static boolean progorodChecked;
	static boolean progorodInstalled;
	static boolean dgisChecked;
	static boolean dgisInstalled;
	static boolean googleMapsChecked;
	static boolean googleMapsInstalled;

	/**
	 * The origin arguments lat1 and lon1 are not passed on. Every opener receives 0.0, 0.0 as the
	 * origin, which selects its destination-only branch: the 2GIS to-only URI, the Yandex
	 * show-point intent or the Progorod VIEW intent.
	 */
	public static void showPoint(Context context, LogListener listener, IntentLauncher launcher, double lat1, double lon1,
			double lat2, double lon2, String caption) {
		// Preference 98 picks the app, and "default" is also used when nothing is stored, giving
		// the fixed order 2GIS, Yandex, Progorod. Matching ignores case, and a value that matches
		// no branch does nothing.
		String mapApp = DriverSettings.getInstance().getPreferencesHelper(context).getString(98, "default");
		if (mapApp.equalsIgnoreCase("default")) {
			if (isDgisInstalled(context)) {
				open2GisRoute(listener, launcher, 0.0, 0.0, lat2, lon2);
			} else if (isYandexAvailable(context, true, true)) {
				// Passing both navi and maps lets either Yandex app qualify. The intent builders
				// choose Navigator when its installed flag is set.
				openYandexMap(context, listener, launcher, 0.0, 0.0, lat2, lon2, caption, true, true);
			} else if (isProgorodInstalled(context)) {
				openProgorodRoute(listener, launcher, 0.0, 0.0, lat2, lon2);
			} else {
				listener.onMessage("Карты не обнаружены.\nУстановите Яндекс.Навигатор, Яндекс.Карты или Прогород.");
			}
		} else if (mapApp.equalsIgnoreCase("ymap")) {
			if (isYandexAvailable(context, false, true)) {
				openYandexMap(context, listener, launcher, 0.0, 0.0, lat2, lon2, caption, false, true);
			} else {
				listener.onMessage("Карты не обнаружены.\nУстановите Яндекс.Карты.");
			}
		} else if (mapApp.equalsIgnoreCase("ynavi")) {
			if (isYandexAvailable(context, true, false)) {
				openYandexMap(context, listener, launcher, 0.0, 0.0, lat2, lon2, caption, true, false);
			} else {
				listener.onMessage("Карты не обнаружены.\nУстановите Яндекс.Навигатор.");
			}
		} else if (mapApp.equalsIgnoreCase("progorod")) {
			if (isProgorodInstalled(context)) {
				openProgorodRoute(listener, launcher, 0.0, 0.0, lat2, lon2);
			} else {
				listener.onMessage("Карты не обнаружены.\nУстановите Прогород.");
			}
		} else if (mapApp.equalsIgnoreCase("2gis")) {
			if (isDgisInstalled(context)) {
				open2GisRoute(listener, launcher, 0.0, 0.0, lat2, lon2);
			} else {
				listener.onMessage("Карты не обнаружены.\nУстановите 2Gis.");
			}
		} else if (mapApp.equalsIgnoreCase("google")) {
			if (isGoogleMapsInstalled(context)) {
				// Zoom preference 90 is parsed with Integer.valueOf, so a stored non-numeric
				// string throws NumberFormatException here.
				openGoogleNavigation(listener, launcher, 0.0, 0.0, lat2, lon2, Integer.valueOf(DriverSettings.getInstance().getPreferencesHelper(context).getString(90, "15")).intValue());
			} else {
				// Unlike the other choices, a missing Google Maps is reported in a dialog. Its
				// positive button goes to InstallMapListener and its negative button only
				// dismisses it.
				AlertDialog.Builder dlg = new AlertDialog.Builder(context);
				dlg.setMessage("Карты не обнаружены.\nУстановите Google-карты.");
				dlg.setCancelable(true);
				dlg.setPositiveButton("Установить", new InstallMapListener(context));
				dlg.setNegativeButton("Отмена", new DismissListener());
				dlg.create().show();
			}
		}
	}

	/**
	 * A point counts as absent when SpeedTracker.isZeroCoordinate says so. Both points give a
	 * from/to route and a destination alone gives a to-only route. A missing destination reports
	 * an error even when the origin exists.
	 */
	static void open2GisRoute(LogListener listener, IntentLauncher launcher, double lat1, double lon1,
			double lat2, double lon2) {
		boolean nullPoint1 = SpeedTracker.isZeroCoordinate(lat1, lon1);
		boolean nullPoint2 = SpeedTracker.isZeroCoordinate(lat2, lon2);
		if (!(nullPoint1 || nullPoint2)) {
			// 2GIS takes each pair longitude first, so every coordinate pair is written as
			// lon,lat, each value formatted by formatTrimmed with 6 digits.
			Uri uri = Uri.parse(String.format("dgis://2gis.ru/routeSearch/rsType/car/from/%s,%s/to/%s,%s",
					FormatUtils.formatTrimmed(lon1, 6), FormatUtils.formatTrimmed(lat1, 6),
					FormatUtils.formatTrimmed(lon2, 6), FormatUtils.formatTrimmed(lat2, 6)));
			Intent intent = new Intent(Intent.ACTION_VIEW, uri);
			launcher.launch(intent, "Не удалось открыть карту");
		} else if (nullPoint1 && !nullPoint2) {
			Uri uri = Uri.parse(String.format("dgis://2gis.ru/routeSearch/rsType/car/to/%s,%s",
					FormatUtils.formatTrimmed(lon2, 6), FormatUtils.formatTrimmed(lat2, 6)));
			Intent intent = new Intent(Intent.ACTION_VIEW, uri);
			launcher.launch(intent, "Не удалось открыть карту");
		} else {
			listener.onError2("Невозможно показать точку на карте - координаты не определены");
		}
	}

	/**
	 * Builds a navigation request to the destination only. mode=d asks for driving directions, and
	 * setPackage limits handling of the google.navigation URI to the Google Maps package.
	 */
	private static void openGoogleNavigation(LogListener listener, IntentLauncher launcher, double lat1, double lon1, double lat2, double lon2, int detailLevel) {
		// Создаем интент навигатора
		Uri gmmIntentUri = Uri.parse("google.navigation:q=" + FormatUtils.formatTrimmed(lat2, 6) + "," + FormatUtils.formatTrimmed(lon2, 6) + "&mode=d");

		Intent mapIntent = new Intent(Intent.ACTION_VIEW, gmmIntentUri);
		mapIntent.setPackage("com.google.android.apps.maps");
		mapIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);

		launcher.launch(mapIntent, "Не удалось открыть карту (Google)");
	}

	public static boolean isDgisInstalled(Context context) {
		if (dgisChecked) {
			return dgisInstalled;
		}
		if (!dgisChecked) {
			Uri uri = Uri.parse("dgis://");
			Intent intent = new Intent(Intent.ACTION_VIEW, uri);
			PackageManager pm = context.getPackageManager();
			List<ResolveInfo> list = pm.queryIntentActivities(intent, 0);
			dgisInstalled = (list != null && list.size() > 0);
			dgisChecked = true;
			if (dgisInstalled) {
				return true;
			}
		}
		return false;
	}

	public static final boolean isRouteSupported(Context context, LogListener listener, String mapApp, Vector v) {
		return false;
	}

	/**
	 * Once any requested app has been probed, the cached answer is the OR of both installed flags,
	 * whichever app was asked for. Otherwise Navigator is probed first, and if it is installed the
	 * method returns at once without probing Maps. Example: with navi=true and maps=true and only
	 * Maps installed, both queries run and the second returns true.
	 */
	public static boolean isYandexAvailable(Context context, boolean navi, boolean maps) {
		if ((navi && yandexNaviChecked) || (maps && yandexMapsChecked)) {
			return (yandexNaviInstalled || yandexMapsInstalled);
		}

		if (navi) {
			if (!yandexNaviChecked) {
				Uri uri = Uri.parse("yandexnavi://");
				Intent intent = new Intent(Intent.ACTION_VIEW, uri);
				intent.setPackage("ru.yandex.yandexnavi");
				PackageManager pm = context.getPackageManager();
				List<ResolveInfo> list = pm.queryIntentActivities(intent, 0);
				yandexNaviInstalled = (list != null && list.size() > 0);
				yandexNaviChecked = true;
				if (yandexNaviInstalled) {
					return true;
				}
			}
		}

		if (maps) {
			if (!yandexMapsChecked) {
				Intent intent = new Intent("ru.yandex.yandexmaps.action.SHOW_POINT_ON_MAP");
				intent.setPackage("ru.yandex.yandexmaps");
				PackageManager pm = context.getPackageManager();
				List<ResolveInfo> list = pm.queryIntentActivities(intent, 0);
				yandexMapsChecked = true;
				yandexMapsInstalled = (list != null && list.size() != 0);
				if (yandexMapsInstalled) {
					return true;
				}
			}
		}

		return false;
	}

	/**
	 * The builders return null unless isYandexAvailable has set the installed flags, and then
	 * nothing is launched. With both points, a route intent carries lat_from, lon_from, lat_to and
	 * lon_to extras. With only the destination, a show-point intent carries lat, lon, zoom and
	 * desc.
	 */
	static void openYandexMap(Context context, LogListener listener, IntentLauncher launcher, double lat1, double lon1, double lat2, double lon2, String caption, boolean navi, boolean maps) {
		boolean nullPoint1 = SpeedTracker.isZeroCoordinate(lat1, lon1);
		boolean nullPoint2 = SpeedTracker.isZeroCoordinate(lat2, lon2);
		// Zoom is read before the branches, so a non-numeric preference 90 throws even when a
		// route would be built.
		int detailLevel = Integer.valueOf(DriverSettings.getInstance().getPreferencesHelper(context).getString(90, "15"));
		Intent intent = null;
		if (!(nullPoint1 || nullPoint2)) {
			intent = buildRouteIntent(navi, maps);
			if (intent != null) {
				intent.putExtra("lat_from", lat1);
				intent.putExtra("lon_from", lon1);
				intent.putExtra("lat_to", lat2);
				intent.putExtra("lon_to", lon2);
			}
		} else if (!nullPoint1 || nullPoint2) {
			listener.onError2("Невозможно показать точку на карте - координаты не определены");
			return;
		} else {
			intent = buildShowPointIntent(navi, maps);
			if (intent != null) {
				intent.putExtra("lat", lat2);
				intent.putExtra("lon", lon2);
				intent.putExtra("zoom", detailLevel);
				intent.putExtra("desc", caption);
			}
		}
		if (intent != null) {
			launcher.launch(intent, "Не удалось открыть карту");
		}
	}

	public static boolean isProgorodInstalled(Context context) {
		if (progorodChecked) {
			return progorodInstalled;
		}
		if (!progorodChecked) {
			// Progorod is detected through broadcast receivers for its VIEW action rather than
			// through activities, and the result is cached like the other probes.
			Intent intent1 = new Intent("com.cdcom.naviapps.progorod.VIEW");
			PackageManager pm = context.getPackageManager();
			List<ResolveInfo> list = pm.queryBroadcastReceivers(intent1, 0);
			progorodChecked = true;
			progorodInstalled = (list != null && list.size() != 0);
			if (progorodInstalled) {
				return true;
			}
		}
		return false;
	}

	/**
	 * Runs three probes in order and caches the first positive result. First it tries an activity
	 * that resolves an intent whose action is the package name, then package info for that name,
	 * then broadcast receivers for the same intent. Any Throwable is logged and cached as not
	 * installed.
	 */
	public static boolean isGoogleMapsInstalled(final Context context) {
		if (googleMapsChecked) {
			return googleMapsInstalled;
		}

		try {
			final PackageManager pm = context.getPackageManager();
			final String packageName = "com.google.android.apps.maps";

			final Intent intent = new Intent("com.google.android.apps.maps");
			intent.resolveActivity(pm);
			if (intent.resolveActivity(pm) != null) {
				googleMapsChecked = true;
				return googleMapsInstalled = true;
			}

			try {
				if (pm.getPackageInfo(packageName, PackageManager.GET_META_DATA) != null) {
					googleMapsChecked = true;
					return googleMapsInstalled = true;
				}
			} catch (PackageManager.NameNotFoundException e) {
				// package not installed, fall through to the receiver check
			}

			// Set before the last query, so that query's result is cached whatever it is.
			googleMapsChecked = true;
			final List<ResolveInfo> list = pm.queryBroadcastReceivers(intent, 0);
			return googleMapsInstalled = (list != null && list.size() != 0);
		} catch (final Throwable e) {
			AppLog.logException(e);
			googleMapsChecked = true;
			googleMapsInstalled = false;
			return false;
		}
	}

	/**
	 * A full route uses the ROUTE action with points [lat1, lon1, lat2, lon2]. A destination alone
	 * uses VIEW, pinned to the Progorod package, with points [lat2, lon2]. Both go through
	 * launchForResult, unlike the other openers.
	 */
	static void openProgorodRoute(LogListener listener, IntentLauncher launcher, double lat1, double lon1, double lat2,
			double lon2) {
		boolean nullPoint1 = SpeedTracker.isZeroCoordinate(lat1, lon1);
		boolean nullPoint2 = SpeedTracker.isZeroCoordinate(lat2, lon2);
		if (!(nullPoint1 || nullPoint2)) {
			Intent intent = new Intent();
			intent.setAction("com.cdcom.naviapps.progorod.ROUTE");
			intent.addCategory("android.intent.category.DEFAULT");
			double points[] = new double[4];
			points[0] = lat1;
			points[1] = lon1;
			points[2] = lat2;
			points[3] = lon2;
			intent.putExtra("points", points);
			launcher.launchForResult(intent, "Не удалось открыть карту");
		} else if (nullPoint1 && !nullPoint2) {
			Intent intent = new Intent();
			intent.setPackage("com.cdcom.naviapps.progorod");
			intent.setAction("com.cdcom.naviapps.progorod.VIEW");
			intent.addCategory("android.intent.category.DEFAULT");
			double points[] = new double[2];
			points[0] = lat2;
			points[1] = lon2;
			intent.putExtra("points", points);
			launcher.launchForResult(intent, "Не удалось открыть карту");
		} else {
			listener.onError2("Невозможно показать точку на карте - координаты не определены");
		}
	}

	/**
	 * Navigator is chosen when both apps are allowed and installed. Null means neither allowed app
	 * is recorded as installed. NEW_TASK is added to every intent built here.
	 */
	static Intent buildRouteIntent(boolean navi, boolean maps) {
		Intent intent = null;
		if (navi && yandexNaviInstalled) {
			intent = new Intent("ru.yandex.yandexnavi.action.BUILD_ROUTE_ON_MAP");
			intent.setPackage("ru.yandex.yandexnavi");
		} else if (maps && yandexMapsInstalled) {
			intent = new Intent("ru.yandex.yandexmaps.action.BUILD_ROUTE_ON_MAP");
			intent.setPackage("ru.yandex.yandexmaps");
		}
		if (intent != null) {
			intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		}
		return intent;
	}

	/**
	 * Uses the same app selection as buildRouteIntent but with the show-point action. Callers add
	 * the point extras.
	 */
	static Intent buildShowPointIntent(boolean navi, boolean maps) {
		Intent intent = null;
		if (navi && yandexNaviInstalled) {
			intent = new Intent("ru.yandex.yandexnavi.action.SHOW_POINT_ON_MAP");
			intent.setPackage("ru.yandex.yandexnavi");
		} else if (maps && yandexMapsInstalled) {
			intent = new Intent("ru.yandex.yandexmaps.action.SHOW_POINT_ON_MAP");
			intent.setPackage("ru.yandex.yandexmaps");
		}
		if (intent != null) {
			intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		}
		return intent;
	}

}
