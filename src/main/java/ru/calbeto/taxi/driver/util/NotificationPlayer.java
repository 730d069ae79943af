/*
 * Adds configurable alerts on top of SoundManager: isNoSound silences codes based on settings and
 * two shared static flags, onSoundPlayed adds a named alert with a warning text for codes 5 and 6
 * while their flag is off, and playByName follows the base sound with an AlertTask on a new
 * thread. getSoundResId maps signal numbers to raw sound resources.
 */
package ru.calbeto.taxi.driver.util;

import android.content.Context;

import ru.calbeto.taxi.driver.DriverSettings;
import ru.calbeto.taxi.driver.SettingsStore;
import ru.calbeto.taxi.driver.maxima.org1230.disp5.R;

public class NotificationPlayer extends SoundManager 
{
	
	public NotificationPlayer(Context context, PlaybackCheck filter, StatusCallback settings)
	{
		super(context, filter, settings);
	}

	/**
	 * Static, so setAlertFlags sets it for every instance; true silences code 5 in isNoSound and
	 * stops onSoundPlayed from adding its named alert.
	 */
	private static boolean lostAlertEnabled;

	private static boolean restoredAlertEnabled;

	public static void setAlertFlags(boolean b, boolean c)
	{
		NotificationPlayer.lostAlertEnabled = b;
		NotificationPlayer.restoredAlertEnabled = c;
	}
	
	@Override
	protected void onSoundPlayed(final int code, final String message) 
	{
		// Code 6 gets the connection-restored text and code 5 the connection-lost text; the base
		// handler still runs afterward.
		if((code == 5 && !lostAlertEnabled) || (code == 6 && !restoredAlertEnabled))
			playByName(code, code == 6 ? "ВНИМАНИЕ!\nСВЯЗЬ ВОССТАНОВЛЕНА" : "ВНИМАНИЕ!\nСВЯЗЬ ПОТЕРЯНА");
		super.onSoundPlayed(code, message);
	}
	
	@Override
	protected boolean isNoSound(int code)
	{
		SettingsStore prefs = 
			DriverSettings.getInstance().getPreferencesHelper(context);
		// A code is silent if the base says so, its flag is set, setting 134 is off, or its own
		// setting is off; code 3, for example, checks 142 + 3 - 1 = 144. Missing settings count as
		// on.
		return super.isNoSound(code) ||
				(code == 5 && lostAlertEnabled) ||
				(code == 6 && restoredAlertEnabled) ||
				!prefs.getBooleanOrDefault(134, true) ||
				!prefs.getBooleanOrDefault(142 + code - 1, true);
	}
	
	/**
	 * Возвращает ресурс для звукового оповещения
	 * 
	 * @param signal признак сигнала
	 * 
	 * @return ресурс для звукового оповещения
	 */
	public static int getSoundResId(int signal)
	{
		// The cases cover every signal from 1 to 33; any other value falls through to 0.
		switch(signal)
		{
		case 1:
			return R.raw.alarm;
		case 2:
			return R.raw.away;
		case 3:
			return R.raw.bell;
		case 4:
			return R.raw.bugle;
		case 5:
			return R.raw.chime;
		case 6:
			return R.raw.crow;
		case 7:
			return R.raw.cuckooclock;
		case 8:
			return R.raw.drum;
		case 9:
			return R.raw.elves;
		case 10:
			return R.raw.growth;
		case 11:
			return R.raw.shurik;
		case 12:
			return R.raw.snow;
		case 13:
			return R.raw.spring;
		case 14:
			return R.raw.typewriter;
		case 15:
			return R.raw.fall;
		case 16:
			return R.raw.gong_small;
		case 17:
			return R.raw.accord;
		case 18:
			return R.raw.sunrise;		
		case 19:
			return R.raw.signal;		
		case 20:
			return R.raw.up;		
		case 29:
			return R.raw.prizovoya_poezdka;
		case 25:
			return R.raw.new_zakaz;
		case 26:
			return R.raw.new_zakaz_avtonaznachenie;
		case 22:
			return R.raw.naznachena_bron;
		case 24:
			return R.raw.naznacheno_pooshrenie;
		case 23:
			return R.raw.naznacheno_nakazanie;
		case 21:
			return R.raw.zakaz_otmenen;
		case 31:
			return R.raw.soobshenie_iz_dispetcherskoi;
		case 27:
			return R.raw.poteruana_svyaz_s_serverom;
		case 33:
			return R.raw.svyaz_s_serverom_vosstanovlena;
		case 28:
			return R.raw.poteryano_soedinenie_so_sputnikami;
		case 30:
			return R.raw.soedinenie_so_sputnikami_vosstanovleno;
		case 32:
			return R.raw.srabotal_indikator;
		}
		return 0;
	}
	
	
	@Override
	public void playByName(int code, String message)
	{
		try {
			// the named alert plays its sound like any other, then vibrates/flashes
			super.playByName(code, message);
			// Nothing more happens while a filter is present but not ready.
			if(filter != null && !filter.isReady())
				return;
			// AlertTask runs on its own thread, so its settings reads and callback calls do not
			// block this one.
			Thread t = new Thread(new AlertTask(this, code, message));
			t.start();
		}
		catch(Exception ex)
		{
			AppLog.logErrorException("Ошибка в процессе запуска \"расширенной\" сигнализации", ex);
		}
	}	

}
