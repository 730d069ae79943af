package ru.calbeto.taxi.driver.util;

import android.content.Context;
import android.text.TextUtils;
import android.util.Log;
import android.widget.Toast;

import ru.calbeto.taxi.driver.DefaultValues;

/**
 * Вывод лога в logcat
 */
public class AppLog
{

	/**
	 * Toast needs a thread with a Looper, normally the main thread.
	 */
	public static void showToast(Context context, String message)
	{
		Toast.makeText(context, message, Toast.LENGTH_LONG).show();
	}
	
	/**
	 * Выдать сообщение в лог, сообщение отладки
	 * 
	 * @param message текст сообщения
	 */
	public static void logDebug(String message)
	{
		// All levels share one tag, so logcat can filter on it.
		Log.d("MaximaTaxi.Driver", message);
	}

	/**
	 * Выдать сообщение в лог, информация об исключении в вывод отладки
	 * 
	 * @param message сообщение, добавленное к данных о исключении
	 * @param e исключение
	 */
	public static void logDebugException(String message, Throwable e)
	{
		// A null exception message prints as "null".
		logDebug(message + "\n" + e.getMessage());
		e.printStackTrace();
	}
	
	/**
	 * Пишет в лог информацию об исключение
	 */
	public static void logException(Throwable e)
	{
		// With the empty prefix the text is "\n" plus the message, so it still passes logError's
		// empty check.
		logErrorException("", e);
	}
	
	/**
	 * Показать тост на экране, информационное сообщение и выдать его в вывод отладки
	 * 
	 * @param message текст сообщения
	 */
	public static void showAndLog(Context context, String message)
	{
		showToast(context, message);
		logDebug(message);
	}

	/**
	 * Выдать сообщение в лог, сообщение ошибки
	 * 
	 * @param message текст сообщения
	 */
	public static void logError(String message)
	{
		// Null or empty messages are dropped.
		if(!TextUtils.isEmpty(message))
		Log.e("MaximaTaxi.Driver", message);
	}

	/**
	 * Выдать сообщение в лог, информация об исключении в вывод ошибки 
	 * 
	 * @param message сообщение, добавленное к данных о исключении
	 * @param e исключение
	 */
	public static void logErrorException(String message, Throwable e)
	{
		// The newline keeps the text non-empty, so every exception is logged. The stack trace goes
		// to standard error.
		logError(message + "\n" + e.getMessage());
		e.printStackTrace();
	}

	public static void log(String message)
	{
		logDebug(message);
	}

	public static void logError(Throwable e)
	{
		logException(e);
	}

	/**
	 * Выдать сообщение в лог, предупреждение с информацией об исключении
	 */
	public static void logWarning(String message, Throwable e)
	{
		Log.w("MaximaTaxi.Driver", message, e);
	}

	/**
	 * Выдать сообщение в лог, информационное сообщение
	 * 
	 * @param message текст сообщения
	 */
	public static void logInfo(String message)
	{
		Log.i("MaximaTaxi.Driver", message);
	}

	/**
	 * Выдать сообщение в лог, детальное сообщение
	 * 
	 * @param message текст сообщения
	 */
	public static void logVerbose(String message)
	{
		Log.v("MaximaTaxi.Driver", message);
	}

	/**
	 * Выдать сообщение в лог, сообщение предупреждения
	 * 
	 * @param message текст сообщения
	 */
	public static void logWarning(String message)
	{
		Log.w("MaximaTaxi.Driver", message);
	}

	/**
	 * Выдать сообщение в лог, сообщение отладки (только если DefaultValues.isDisabled() возвращает true)
	 * 
	 * @param message текст сообщения
	 */
	public static void logDebugIfEnabled(String message)
	{
		// Logs only when DefaultValues.isDisabled() returns true.
		if (DefaultValues.isDisabled())
			Log.d("MaximaTaxi.Driver", message);
	}

}
