package ru.calbeto.taxi.driver;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.preference.CheckBoxPreference;
import android.preference.ListPreference;
import android.preference.Preference;
import android.preference.PreferenceManager;


import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;

import ru.calbeto.taxi.driver.activity.ActivitySelectFile;
import ru.calbeto.taxi.driver.maxima.org1230.disp5.R;

/** The signals screen: a sound per event and the sound folder. */
@RunWith(RobolectricTestRunner.class)
public class SignalsTest {
    @Test
    public void screenSetsSoundPerEventAndFolder() {
        OptionsActivity_Signals screen = Robolectric.buildActivity(OptionsActivity_Signals.class).setup().get();
        // signal 4: switched on, sound "Колокол" picked from the list
        ((CheckBoxPreference) screen.findPreference("KEY_145")).setChecked(true);
        ListPreference sound = (ListPreference) screen.findPreference("KEY_100145");
        assertEquals(sound.getEntries().length, sound.getEntryValues().length);
        sound.setValue("3");
        assertEquals("Колокол", sound.getEntry().toString());
        assertEquals("Колокол", sound.getSummary().toString());
        SettingsStore settings = new SettingsStore(PreferenceManager.getDefaultSharedPreferences(screen));
        assertTrue(settings.getBoolean(145));
        assertEquals("3", settings.getString(100145, "-1"));

        Preference folder = screen.findPreference(screen.getString(R.string.sound_path_key));
        folder.getOnPreferenceClickListener().onPreferenceClick(folder);

        ShadowActivity shadow = shadowOf(screen);
        Intent picker = shadow.getNextStartedActivity();
        assertEquals(ActivitySelectFile.class.getName(), picker.getComponent().getClassName());
        assertTrue(picker.getBooleanExtra("show_folders_only", false));
        shadow.receiveResult(picker, Activity.RESULT_OK, new Intent().putExtra("result", "/sdcard/MySounds"));

        assertEquals("/sdcard/MySounds", PreferenceManager.getDefaultSharedPreferences(screen)
                .getString(screen.getString(R.string.sound_path_key), ""));
    }
}
