/*
 * Reads the application's own version name for its package from the PackageManager, logging any
 * failure through AppLog.
 */
package ru.calbeto.taxi.driver.util;

import android.content.Context;
import android.content.pm.PackageInfo;

public final class AppVersion {

	public static final String getVersionName(Context context) {
		return getVersionName(context, "");
	}

	/**
	 * When the lookup throws, the exception is logged and the method returns an empty string
	 * rather than propagating the error.
	 */
	public static final String getVersionName(Context context, String defVersionName) {
		String version = "";
		try {
			PackageInfo pi = context.getPackageManager().getPackageInfo(
					context.getPackageName(), 0);
			version = pi.versionName;
		} catch (Exception ex) {
			AppLog.logException(ex);
		}
		return version;
	}
	
}
