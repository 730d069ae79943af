/*
 * Drives the signals screen and the service's sound playback under Robolectric. The first test
 * reaches the screen through the launcher's menu, sets one signal's switch and sound, and checks
 * the preferences it writes and the folder picker round trip. The other three tests write the same
 * preference keys directly, then make the service play signal 4, either by calling it (through
 * playSignal4) or by having the stub dispatch server send a message carrying the signal. Each then
 * inspects the shadow media player created. DriverSettings is a process-wide singleton, so each
 * service test first clears its preferencesHelper.
 */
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
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowMediaPlayer;

import android.os.Looper;
import java.time.Duration;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import ru.calbeto.stubs.DispatchServer;
import ru.calbeto.taxi.driver.activity.ActivitySelectFile;
import ru.calbeto.taxi.driver.commands.ConnectedFragment;
import ru.calbeto.taxi.driver.service.TaxiService;
import ru.calbeto.taxi.driver.maxima.org1230.disp5.R;

/** The signals screen (from the launcher's menu): a sound per event and the sound folder; the service plays them. */
@RunWith(RobolectricTestRunner.class)
public class SignalsTest {
    @Test
    public void screenSetsSoundPerEventAndFolder() throws Exception {
        // opened from the launcher's menu
        AppHarness app = new AppHarness("1001", "secret");
        app.start();
        // clickMenuItem returns true only when the activity handled the item; the intent that item
        // started is then taken from the shadow's queue of started activities.
        assertTrue(shadowOf(app.activity.get()).clickMenuItem(8105));
        Intent opened = shadowOf(app.activity.get()).getNextStartedActivity();
        app.stop();
        // The screen is built on its own from the captured intent, so it receives exactly the
        // extras the launcher sent.
        OptionsActivity_Signals screen = Robolectric.buildActivity(OptionsActivity_Signals.class, opened).setup().get();
        // signal 4: switched on, sound "Колокол" picked from the list
        ((CheckBoxPreference) screen.findPreference("KEY_145")).setChecked(true);
        ListPreference sound = (ListPreference) screen.findPreference("KEY_100145");
        // Each entry needs a value at the same index, otherwise setValue could not map a value
        // back to its entry text.
        assertEquals(sound.getEntries().length, sound.getEntryValues().length);
        sound.setValue("3");
        assertEquals("Колокол", sound.getEntry().toString());
        // The summary follows the chosen entry, so the list shows the picked sound's name rather
        // than its value.
        assertEquals("Колокол", sound.getSummary().toString());
        // SettingsStore reads the same default preferences by number: the switch and list written
        // under "KEY_145" and "KEY_100145" come back as 145 and 100145; the "-1" fallback would
        // appear if the list had stored nothing.
        SettingsStore settings = new SettingsStore(PreferenceManager.getDefaultSharedPreferences(screen));
        assertTrue(settings.getBoolean(145));
        assertEquals("3", settings.getString(100145, "-1"));

        Preference folder = screen.findPreference(screen.getString(R.string.sound_path_key));
        // The folder preference is fired through its own click listener, the path a tap takes.
        folder.getOnPreferenceClickListener().onPreferenceClick(folder);

        ShadowActivity shadow = shadowOf(screen);
        Intent picker = shadow.getNextStartedActivity();
        assertEquals(ActivitySelectFile.class.getName(), picker.getComponent().getClassName());
        // The picker is asked for folders only, since a folder, not a file, is being chosen.
        assertTrue(picker.getBooleanExtra("show_folders_only", false));
        // Returning a result for the picker's own intent completes the round trip; the path in the
        // "result" extra must end up stored under sound_path_key.
        shadow.receiveResult(picker, Activity.RESULT_OK, new Intent().putExtra("result", "/sdcard/MySounds"));

        assertEquals("/sdcard/MySounds", PreferenceManager.getDefaultSharedPreferences(screen)
                .getString(screen.getString(R.string.sound_path_key), ""));
    }

    @Test
    public void servicePlaysTheChosenSoundOnItsSignal() throws Exception {
        // DriverSettings is a process-wide singleton: drop the SettingsStore an earlier test bound
        // to its own (now gone) preferences, so the service reads this test's ones
        DriverSettings.getInstance().preferencesHelper = null;
        // signal 4 switched on with sound 3 (bell), as the signals screen stores it
        PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication()).edit()
                .putBoolean("KEY_145", true).putString("KEY_100145", "3").commit();
        // A built-in sound is set as a resource id, so the player counts as ready once that id is
        // non-zero.
        ShadowMediaPlayer player = playSignal4(p -> p.getSourceResId() != 0);
        assertEquals(R.raw.bell, player.getSourceResId());
    }

    @Test
    public void servicePlaysAFileFromThePickedFolder() throws Exception {
        DriverSettings.getInstance().preferencesHelper = null;
        // A real file is created in a real temporary folder; its three bytes are never read as
        // audio, since every source is reported playable.
        java.io.File folder = java.nio.file.Files.createTempDirectory("MySounds").toFile();
        java.nio.file.Files.write(new java.io.File(folder, "horn.mp3").toPath(), new byte[] {1, 2, 3});
        // signal 4 with the file horn.mp3 from the folder picked on the signals screen
        PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication()).edit()
                .putBoolean("KEY_145", true).putString("KEY_100145", "horn.mp3")
                .putString(RuntimeEnvironment.getApplication().getString(R.string.sound_path_key), folder.getPath()).commit();
        ShadowMediaPlayer player = playSignal4(p -> p.getDataSource() != null);
        // A list value that is a file name resolves to the picked folder + "/" + name, compared as
        // Robolectric's DataSource built from the same path.
        assertEquals(org.robolectric.shadows.util.DataSource.toDataSource(folder.getPath() + "/horn.mp3"),
                player.getDataSource());
    }

    @Test
    public void messageWithASignalPlaysItsDefaultSound() throws Exception {
        DriverSettings.getInstance().preferencesHelper = null;
        // signal 4 set to "По-умолчанию" (0) on the signals screen: its default sound (32) plays
        PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication()).edit()
                .putBoolean("KEY_145", true).putString("KEY_100145", "0").commit();
        // Every source gets a 1000 ms length and no preparation delay, so the shadow player can
        // prepare whatever source the service gives it.
        ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(1000, 0));
        final List<ShadowMediaPlayer> players = new CopyOnWriteArrayList<>();
        // Players are gathered through the creation listener into a copy-on-write list, so the
        // test can read it while the service may still be adding to it.
        ShadowMediaPlayer.setCreateListener((player, shadow) -> players.add(shadow));
        AppHarness app = new AppHarness("1001", "secret");
        try {
            app.start();
            app.connect();
            // The message is sent only after the logon has brought up the connected screen, waited
            // for up to 15 s.
            assertTrue(app.waitFor(() -> app.shownFragment() instanceof ConnectedFragment, 15000));
            // a message to the driver (6) with signal 4 (tag 6), after the logon
            app.server.send(DispatchServer.frame(DispatchServer.MESSAGE, DispatchServer.stringField(0, "Диспетчер"),
                    DispatchServer.intField(2, 7), DispatchServer.stringField(3, "Внимание"), DispatchServer.intField(6, 4)));
            // Any created player may match, since the default sound need not be the first player
            // made.
            assertTrue("the signal's default sound plays", app.waitFor(() -> players.stream()
                    .anyMatch(p -> p.getSourceResId() == R.raw.srabotal_indikator), 10000));
        } finally {
            // Stopping in finally tears the harness down even when a wait fails.
            app.stop();
        }
    }

    /** The service plays signal 4; the first player, once it has its source. */
    private static ShadowMediaPlayer playSignal4(java.util.function.Predicate<ShadowMediaPlayer> sourceSet) throws Exception {
        ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(1000, 0));
        final List<ShadowMediaPlayer> players = new CopyOnWriteArrayList<>();
        ShadowMediaPlayer.setCreateListener((player, shadow) -> players.add(shadow));

        // Only create is run on the service; its sound signals are used right after it.
        TaxiService service = Robolectric.buildService(TaxiService.class).create().get();
        service.getSoundSignals().playById(4);

        long end = System.currentTimeMillis() + 5000;
        // Polls for up to 5 s until the first created player passes the caller's check, idling the
        // main looper 100 ms per round so posted playback steps run and sleeping 50 ms to give
        // other threads time.
        while (System.currentTimeMillis() < end && (players.isEmpty() || !sourceSet.test(players.get(0)))) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
            Thread.sleep(50);
        }
        // Only that a player exists is asserted here; if the check never held, the caller's own
        // assertion on the returned player fails instead.
        assertTrue("a sound is played", !players.isEmpty());
        return players.get(0);
    }
}
