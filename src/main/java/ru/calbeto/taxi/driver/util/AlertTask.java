/*
 * Runnable that NotificationPlayer.playByName starts on a new thread; it reads driver settings,
 * passes two configured values to the owner's StatusCallback, and logs any exception instead of
 * letting it escape the thread.
 */
package ru.calbeto.taxi.driver.util;

import ru.calbeto.taxi.driver.DriverSettings;
import ru.calbeto.taxi.driver.SettingsStore;

class AlertTask implements Runnable
{

	final NotificationPlayer owner;
	final int code;
	final String message; 

	AlertTask(NotificationPlayer owner, int code, String message)
	{
		this.owner = owner;
		this.code = code;
		this.message = message;
	}

	@Override
	public void run()
	{
		try
		{
			SettingsStore prefs = DriverSettings.getInstance().getPreferencesHelper(owner.context);
			// Codes 5 and 6 skip onCode whenever DriverSettings reports its flag enabled; a null
			// callback skips both calls.
			if (prefs.getBoolean(135) &&
					owner.settings != null &&
					!((code == 5 || code == 6) && DriverSettings.getInstance().isFlagEnabled()))
				owner.settings.onCode(prefs.getInt(83));

			if (owner.settings != null &&
					prefs.getBoolean(136))
				owner.settings.onStatus(prefs.getInt(84), message);
		}
		catch (Exception e)
		{
			AppLog.logErrorException("Ошибка в процессе вибрации/мигания", e);
		}
	};

}
