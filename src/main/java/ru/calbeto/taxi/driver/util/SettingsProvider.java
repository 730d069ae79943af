/*
 * Supplies a SoundManager through getSettings.
 */
package ru.calbeto.taxi.driver.util;

public interface SettingsProvider {
	SoundManager getSettings();
}
