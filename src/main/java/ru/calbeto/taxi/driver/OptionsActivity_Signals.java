/*
 * Runs the preference screen for signal sounds. onCreate inflates the XML, reads sound file names
 * from the saved folder or a default external folder, and walks the preference tree. The walk
 * fills every list preference with those names and sets summaries, then the activity registers
 * itself for changes. loadSoundFiles has to run before the tree walk, because setupListPreference
 * reads the two lists it fills. Picking a folder stores its path under the sound path key. Any
 * preference change refreshes that preference's summary, applies the volume setting when the
 * changed key is the volume key, and resets the signal controller.
 */
package ru.calbeto.taxi.driver;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.media.AudioManager;
import android.os.Bundle;
import android.preference.EditTextPreference;
import android.preference.ListPreference;
import android.preference.Preference;
import android.preference.PreferenceActivity;
import android.preference.PreferenceGroup;
import android.preference.PreferenceManager;

import java.util.Enumeration;
import java.util.Vector;

import ru.calbeto.taxi.driver.activity.ActivitySelectFile;
import ru.calbeto.taxi.driver.maxima.org1230.disp5.R;
import ru.calbeto.taxi.driver.service.ServiceProxy;
import ru.calbeto.taxi.driver.util.FileUtils;
import ru.calbeto.taxi.driver.util.FormatUtils;

@SuppressWarnings("deprecation")
public class OptionsActivity_Signals extends PreferenceActivity 
implements SharedPreferences.OnSharedPreferenceChangeListener {
	/**
	 * Labels and stored values for every sound list. Each file name is added to both lists, so the
	 * two stay in step.
	 */
	Vector entryNames;
	Vector entryValues;
	/**
	 * Refilled each time dialog 1 is built.
	 */
	Vector folderList;
	/**
	 * Ties the picker launched by openFolderPicker to the result checked in onActivityResult.
	 */
	final int selectFileRequestCode = 1;

	/**
	 * A list shows its selected entry's label, and an edit text shows its text. Both fall back to
	 * the "empty" string resource, and other preference types are left alone.
	 */
	private void updateSummary(Preference p) {

		if (p == null)
			return;

		// a summary that is present but empty is left as it is
		if ((p.getSummary() != null) && (FormatUtils.isEmptyString(p.getSummary().toString())))
				return;


		if (p instanceof ListPreference) {
			p.setSummary(FormatUtils.isEmpty(((ListPreference) p).getEntry()) ? this.getString(R.string.empty) : ((ListPreference) p).getEntry());
			return;
		}

		if (p instanceof EditTextPreference) {
			p.setSummary(FormatUtils.isEmptyString(((EditTextPreference) p).getText()) ? this.getString(R.string.empty) : ((EditTextPreference) p).getText());
			return;
		}
	}

	/**
	 * Dispatches by type. The edit text hook currently does nothing.
	 */
	private final void updatePreference(Preference prefrence) {
		if (prefrence instanceof ListPreference) {
			setupListPreference((ListPreference) prefrence);
		}

		if (prefrence instanceof EditTextPreference) {
			setupEditTextPreference((EditTextPreference) prefrence);
		}
	}

	/**
	 * Rebuilds both lists on each call. If no file list comes back, the lists keep only what their
	 * constructors put in.
	 */
	void loadSoundFiles() {
		entryNames = new SignalNameList(this);
		entryValues = new ValueList(this);

		Vector files = this.getSoundFiles();
		if (files == null)
			return;


		String s;
		for (Enumeration e = files.elements(); e.hasMoreElements();) {
			s = (String) e.nextElement();
			entryValues.add(s);
			entryNames.add(s);
		}
	}

	/**
	 * Every list preference on the screen gets the same sound list and default "0". entryNames and
	 * entryValues must already be loaded.
	 */
	protected void setupListPreference(ListPreference preference) {
		preference.setDefaultValue("0");
		preference.setEntries(((String[]) entryNames.toArray((Object[]) new String[0])));
		preference.setEntryValues(((String[]) entryValues.toArray((Object[]) new String[0])));
	}

	protected void setupEditTextPreference(EditTextPreference preference) {

	}

	/**
	 * A group is set up itself and then recursed into, while leaves also get their summaries
	 * refreshed.
	 */
	protected void setupPreferenceGroup(PreferenceGroup group) {

		for (int i = 0; i < group.getPreferenceCount(); i++) {
			Preference p = group.getPreference(i);

			updatePreference(p); //add values to list

			if (p instanceof PreferenceGroup)
				setupPreferenceGroup((PreferenceGroup) p);
			else
				updateSummary(p);
		}

	}

	/**
	 * A saved folder wins. Otherwise the default is the external storage path plus
	 * /Maxima/Driver/Sounds/.
	 */
	public Vector getSoundFiles(){

		String defPath = PreferenceManager.getDefaultSharedPreferences(getApplicationContext()).getString(getString(R.string.sound_path_key), "");
		if (! FormatUtils.isEmptyString(defPath))
			return FileUtils.listFiles(defPath);

		String soundsDir = FileUtils.getExternalPath() + "/Maxima/Driver/Sounds/";
		return FileUtils.listFiles(soundsDir);
	}

	protected void setupPreferences() {
		//recursive
		setupPreferenceGroup(getPreferenceScreen());

		// From here on, every preference write, including the folder result, reaches
		// onSharedPreferenceChanged.
		getPreferenceScreen().getSharedPreferences().registerOnSharedPreferenceChangeListener(this); //this = SharedPreferences.OnSharedPreferenceChangeListener

	}

	/**
	 * Rejects every fragment name, so the screen is built only from the XML added in onCreate.
	 */
	@Override
	protected boolean isValidFragment(String fragmentName) {
		return false;
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		addPreferencesFromResource(R.xml.preference_sounds);

		loadSoundFiles();

		setupPreferences();

		Preference p = findPreference(getString(R.string.sound_path_key));

		// Skipped when the inflated XML has no sound path preference.
		if (p != null)
			p.setOnPreferenceClickListener(new DefaultSoundPathListener(this));
	}
	
	/**
	 * Only id 1 is handled here: an OK dialog whose button goes to SignalsDismissListener. Other
	 * ids fall back to the default.
	 */
	@Override
	@Deprecated
	protected Dialog onCreateDialog(int id) {
		switch (id) {
		case 1:

			folderList = FileUtils.listFolders();

			AlertDialog.Builder builder = new AlertDialog.Builder(this);
			builder.setMessage("Выберите папку с файлами")
			.setCancelable(true)
			.setPositiveButton("ОК", new SignalsDismissListener(this));

			AlertDialog alert = builder.create();
			return alert;

		}
		return super.onCreateDialog(id);
	}

	
	/**
	 * Opens the picker in folder-only mode, starting at the saved folder. The bundle passes the
	 * layout, view and icon resource ids the picker should use.
	 */
	protected void openFolderPicker() {

		Intent intent = new Intent(this, ActivitySelectFile.class);

		Bundle bundle = new Bundle();

		//last saved folder or external root
		String defPath = PreferenceManager.getDefaultSharedPreferences(getApplicationContext()).getString(this.getString(R.string.sound_path_key), "");
		defPath = FormatUtils.isEmptyString(defPath) ? FileUtils.getExternalPath() : defPath;
		bundle.putString("start_folder", defPath);

		bundle.putBoolean("show_folders_only", true);

		bundle.putInt("list_layout", R.layout.list_item_files);
		bundle.putInt("list_id_image_view", R.id.id_li_fs_iv_image);
		bundle.putInt("list_id_image_folder", R.drawable.folder);
		bundle.putInt("list_id_image_file", R.drawable.file);

		bundle.putInt("list_id_text_view", R.id.id_li_fs_tv_file_name);

		intent.putExtras(bundle);
		startActivityForResult(intent, selectFileRequestCode);
	}

	/**
	 * commit writes at once, and the registered listener then refreshes the summary and resets the
	 * signal controller.
	 */
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// the folder picked in ActivitySelectFile comes back as the "result" extra
		if (requestCode == selectFileRequestCode && resultCode == RESULT_OK && data != null)
			PreferenceManager.getDefaultSharedPreferences(getApplicationContext()).edit().putString(getString(R.string.sound_path_key), data.getStringExtra("result")).commit();
	}


	@Override
	public void onSharedPreferenceChanged(SharedPreferences sharedPreferences, String key) {
		// findPreference may return null for keys not on this screen, and updateSummary ignores
		// null.
		Preference p = findPreference(key);
		updateSummary(p);

		if (! FormatUtils.isEmptyString(key)) {
			if (key.equalsIgnoreCase("sounds_volume")) {
				AudioManager am = (AudioManager) getSystemService(Context.AUDIO_SERVICE);

				int maxLevel = am.getStreamMaxVolume(AudioManager.STREAM_MUSIC);
				// The stored percentage scales the music stream's maximum, with 75 used when it is
				// unset. For example, a maximum of 15 at 60 percent gives 15*60/100 = 9, with
				// integer division rounding down.
				am.setStreamVolume(AudioManager.STREAM_MUSIC, (maxLevel * sharedPreferences.getInt("sounds_volume", 75)) / 100, 0);
			}
		}

		// Runs for every changed key, not only sound keys.
		ServiceProxy.getInstance().resetSignalController();
	}


}
