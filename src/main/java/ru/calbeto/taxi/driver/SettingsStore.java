/*
 * Wraps SharedPreferences with numeric keys, each stored under "KEY_" plus the number. The
 * constructor seeds defaults, and each putXIfAbsent writes only when the key is missing, so saved
 * values survive. String defaults are also kept in memory for getDefaultString. Doubles are stored
 * as long bits. getString replaces a value of the wrong type with its default.
 */
package ru.calbeto.taxi.driver;

import android.content.SharedPreferences;
import android.content.SharedPreferences.Editor;

public class SettingsStore {

	/**
	 * Every read and write goes through this store with the "KEY_" prefix.
	 */
	SharedPreferences preferences;
	/** The string defaults loadDefaults gives, by key (a signal's default sound: getDefaultString). */
	java.util.Hashtable stringDefaults = new java.util.Hashtable();
	
	/**
	 * loadDefaults runs on every construction, but it writes only keys that are missing.
	 */
	public SettingsStore(SharedPreferences preferences) {
		this.preferences = preferences; 
		
		// Установка значений по умолчанию
		loadDefaults();
	}	
	
	/**
	 * When a key appears twice, as 128 does, the earlier value is what a fresh store gets, because
	 * the later call finds the key already present.
	 */
	protected void loadDefaults() {
		putBooleanIfAbsent(137, false);

		putStringIfAbsent(1, "");
		putStringIfAbsent(2, "");
		
		putStringIfAbsent(3, "");
		putStringIfAbsent(5, "");

		putStringIfAbsent(6, "");
		putStringIfAbsent(7, "comm:com7;baudrate=9600");
		putStringIfAbsent(8, "");
		putStringIfAbsent(9, "");

		putBooleanIfAbsent(134, true);		
		putIntIfAbsent(69, 50);		
		putBooleanIfAbsent(135, true);
		putIntIfAbsent(83, 3);
		putBooleanIfAbsent(136, true);
		putIntIfAbsent(84, 3);		
		
		putBooleanIfAbsent(128, true);
		putStringIfAbsent(85, "-2");
		putStringIfAbsent(86, "-2");
		putBooleanIfAbsent(129, false);
		putIntIfAbsent(71, 15);
		putBooleanIfAbsent(132, true);
		putIntIfAbsent(81, 7);
		putIntIfAbsent(82, 5);
		 
		// doubles are stored as their raw long bits
		putLongIfAbsent(192, Double.doubleToLongBits(6371.01));
		// To get the double back, pass getLong's result to Double.longBitsToDouble.
		putLongIfAbsent(194, Double.doubleToLongBits(0.01));
		// Key 195 holds the long 2 itself, not the bits of a double.
		putLongIfAbsent(195, 2L);
		putIntIfAbsent(77, 3);
		putBooleanIfAbsent(131, false);
		putIntIfAbsent(78, 50);
		putIntIfAbsent(79, 50);
		putIntIfAbsent(80, 50);
		putIntIfAbsent(76, 30);
		putIntIfAbsent(65, 1);
		putIntIfAbsent(66, 1);
		putIntIfAbsent(67, 0);
		
		putBooleanIfAbsent(128, false);
		putStringIfAbsent(5, "");		

		putBooleanIfAbsent(0x9c, true);
		
		putBooleanIfAbsent(0x8e, true);
		putBooleanIfAbsent(0x8f, true);
		putBooleanIfAbsent(0x90, true);
		putBooleanIfAbsent(0x91, true);
		putBooleanIfAbsent(0x92, true);
		putBooleanIfAbsent(0x93, false);
		putBooleanIfAbsent(0x94, false);
		putBooleanIfAbsent(0x95, false);
		putBooleanIfAbsent(0x96, true);
		putBooleanIfAbsent(0x97, true);
		putBooleanIfAbsent(0x98, true);
		putBooleanIfAbsent(0x99, true);
		putBooleanIfAbsent(0x9a, true);
		putBooleanIfAbsent(0x9b, true);
		
		// These defaults are strings, so they must be read with getString rather than getInt.
		putStringIfAbsent(100156, "21");
		putStringIfAbsent(100142, "25");
		putStringIfAbsent(100144, "31");
		putStringIfAbsent(100143, "26");
		putStringIfAbsent(100146, "27");
		putStringIfAbsent(100148, "28");
		putStringIfAbsent(100147, "33");
		putStringIfAbsent(100149, "30");
		putStringIfAbsent(100150, "22");
		putStringIfAbsent(100151, "8");
		putStringIfAbsent(100152, "15");
		putStringIfAbsent(100145, "32");
		putStringIfAbsent(100154, "23");
		putStringIfAbsent(100153, "24");
		putStringIfAbsent(100155, "29");
		
		putBooleanIfAbsent(160, false);
		
		putIntIfAbsent(87, 10);
		putIntIfAbsent(88, 2);
		putIntIfAbsent(89, 300);

		putStringIfAbsent(90, "15");
		putStringIfAbsent(91, "3");
		putStringIfAbsent(92, "2");
		putStringIfAbsent(93, "3");
		putStringIfAbsent(94, "3");
		
		putStringIfAbsent(98, "default");
		putStringIfAbsent(95, "3");
		putStringIfAbsent(96, "3");
		putStringIfAbsent(97, "2");
	}

// Методы для установки
	protected final void putStringIfAbsent(int key, String value) {
		// The default is recorded even when the preference already holds a saved value, and a
		// repeated key keeps the later default here.
		stringDefaults.put(key, value);
		// commit writes synchronously, so the defaults are stored before the constructor returns.
		if (!preferences.contains("KEY_" + key)) {
			Editor editor = preferences.edit();
			editor.putString("KEY_" + key, value);
			editor.commit();
		}		
	}
	
	/**
	 * Boolean, int and long defaults are not remembered in memory, only written.
	 */
	protected final void putBooleanIfAbsent(int key, boolean value) {
		if (!preferences.contains("KEY_" + key)) {
			Editor editor = preferences.edit();
			editor.putBoolean("KEY_" + key, value);
			editor.commit();
		}		
	}

	protected final void putIntIfAbsent(int key, int value) {
		if (!preferences.contains("KEY_" + key)) {
			Editor editor = preferences.edit();
			editor.putInt("KEY_" + key, value);
			editor.commit();
		}		
	}	
	protected final void putLongIfAbsent(int key, long value) {
		if (!preferences.contains("KEY_" + key)) {
			Editor editor = preferences.edit();
			editor.putLong("KEY_" + key, value);
			editor.commit();
		}		
	}	
	
	/**
	 * Overwrites any existing value, unlike the IfAbsent variants.
	 */
	public final void putInt(int key, int value) {
		Editor editor = preferences.edit();
		editor.putInt("KEY_" + key, value);
		editor.commit();		
	}
	public final void putLong(int key, long value) {
		Editor editor = preferences.edit();
		editor.putLong("KEY_" + key, value);
		editor.commit();		
	}
		
	public final void putString2(int key, String value) {
		Editor editor = preferences.edit();
		editor.putString("KEY_" + key, value);
		editor.commit();			
	}
		
	/**
	 * A missing key reads as 0.
	 */
	public int getInt(int key) {
		return getInt(key, 0);
	}	
	
	public int getInt(int key, int defaultValue) {
		return preferences.getInt("KEY_" + key, defaultValue);
	}
	
	public long getLong(int key, long defaultValue) {
		return preferences.getLong("KEY_" + key, defaultValue);
	}
	
	/**
	 * A missing key reads as false.
	 */
	public boolean getBoolean(int key) {
		return getBooleanOrDefault(key, false);
	}	
	
	public boolean getBooleanOrDefault(int key, boolean defaultValue) {
		return preferences.getBoolean("KEY_" + key, defaultValue);
	}
	
	/**
	 * Returns null for keys never given a string default. The int key is boxed to Integer,
	 * matching how putStringIfAbsent stored it.
	 */
	public String getDefaultString(int key) {
		return (String) stringDefaults.get(key);
	}

	/**
	 * For example, if a key holds the int 5, getString(key, "3") returns "3" and replaces the 5
	 * with "3", so later string reads succeed.
	 */
	public String getString(int key, String defaultValue) {
		try 
		{
			return preferences.getString("KEY_" + key, defaultValue);
		}
		catch (java.lang.ClassCastException cce) {
			// the key holds a value of another type: replace it with the default string
			Editor editor = preferences.edit();
			editor.remove("KEY_" + key);
			editor.putString("KEY_" + key, defaultValue);
			editor.commit();			
			return defaultValue;
		}
	}		
}
