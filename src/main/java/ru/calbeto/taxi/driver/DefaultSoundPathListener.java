/*
 * Handles a click on a preference by opening the settings activity's folder picker, sending any
 * exception to ErrorReporter instead of letting it reach the caller.
 */
package ru.calbeto.taxi.driver;

import android.preference.Preference;

import ru.calbeto.taxi.driver.util.ErrorReporter;

class DefaultSoundPathListener implements Preference.OnPreferenceClickListener {
    final OptionsActivity_Signals settingsActivity;

    DefaultSoundPathListener(OptionsActivity_Signals settingsActivity) {
        this.settingsActivity = settingsActivity;
    }

    @Override // android.preference.Preference.OnPreferenceClickListener
    public boolean onPreferenceClick(Preference preference) {
        try {
            this.settingsActivity.openFolderPicker();
            // false means the click is not consumed here, on success and on failure alike.
            return false;
        } catch (Exception e) {
            ErrorReporter.reportError("Ошибка при редактировании пути по-умолчанию к звуковым файлам", e);
            return false;
        }
    }
}
