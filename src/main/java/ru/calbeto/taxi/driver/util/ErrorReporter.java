/*
 * Sends errors both to the screen and to the logs. The showError family logs the throwable through
 * AppLog and shows a long toast, using the application context when none is given. The report and
 * log family logs through AppLog, then passes "message: cause" to the static listener.
 * reportSevere also sends that text to the static service when the service is non-null. Both
 * statics are shared by the whole process and stay null until they are assigned.
 */
package ru.calbeto.taxi.driver.util;

import android.content.Context;
import android.widget.Toast;

import ru.calbeto.taxi.driver.app.AppAplication;
import ru.calbeto.taxi.driver.service.TaxiService;

public final class ErrorReporter {

	public static void showToast(Context context, String msg) {
		if (context == null)
			context = AppAplication.getAppContext();
		Toast.makeText(context, msg, Toast.LENGTH_LONG).show();
	}

	public static void showError(Context context, String errorTitle,
			Throwable th) {
		AppLog.logException(th);
		// With a blank title, only the throwable's message is shown. Otherwise the title and the
		// cause message go on separate lines, with the cause passed through FormatUtils.truncate
		// with a limit of 150.
		String msg = FormatUtils.isBlankString(errorTitle) ? th.getMessage() : errorTitle + "\n" + FormatUtils.truncate(150, th.getMessage());
		showToast(context, msg);
	}

	public static void showError(Context context, Throwable th) {
		showError(context, "", th);
	}

	public static ErrorListener listener;

	/** Запущенная служба; через неё показываются серьёзные ошибки. */
	public static TaxiService service;

	public static void showError(Context context, String errorTitle) {
		showToast(context, errorTitle);
	}

	public static void showError(String errorTitle, Throwable th) {
		showError(null, errorTitle, th);
	}

	public static void showErrorMessage(Context context, String errorTitle, Throwable th) {
		showError(context, errorTitle, th);
	}

	public static void showErrorMessage(String message) {
		showToast(null, message);
	}

	public static void handleException(Context context, Exception e) {
		showError(context, e);
	}

	public static final void report(String message, Throwable th) {
		reportError(message, th);
	}

	/** Как reportError, и ещё показывает сообщение через службу, если она запущена. */
	public static final void reportSevere(String message, Throwable th) {
		reportError(message, th);
		if (service != null)
			service.showError(message + ": " + th.getMessage());
	}

	public static final void logException(Exception e) {
		final String tag = "ExampleCab.Driver";
		final String message = e.getMessage();
		final Throwable th = e;
		reportError(tag, message, th);
	}
	
	public static final void logMessage(final String message) {
		final String tag = "ExampleCab.Driver";
		// A placeholder exception supplies a stack trace for the log, and the listener receives
		// the message followed by ": -".
		final Throwable th = new Exception("-");
		reportError(tag, message, th);
	}

	public static final void reportError(String tag, String message,
			Throwable th) {
		// Logging happens before the listener runs, so a listener that throws cannot stop the log
		// entry; anything it throws is logged and then swallowed.
		logError(tag, message, th);
		try {
			if (listener != null) {
				listener.onError(message + ": " + th.getMessage());
			}

		} catch (Exception ex) {
			AppLog.logException(ex);
		}
	}

	public static final void reportError(String message, Throwable th) {
		reportError("ExampleCab.Driver", message, th);
	}

	public static final void logError(String tag, String message, Throwable th) {
		AppLog.logErrorException(message, th);
	}

	public static final void logError(String message, Throwable th) {
		logError("ExampleCab.Driver", message, th);
	}

}
