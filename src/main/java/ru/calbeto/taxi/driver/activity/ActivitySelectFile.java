/*
 * Lets the user browse folders and pick a file or a folder, with settings taken from the intent
 * extras. Each click either moves the adapter to another path, returns the chosen file path as
 * "result", or for a folder in folders-only mode asks whether to select it or open it.
 */
package ru.calbeto.taxi.driver.activity;

import android.app.AlertDialog;
import android.app.ListActivity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import ru.calbeto.taxi.driver.util.ErrorReporter;
import ru.calbeto.taxi.driver.util.FileUtils;

public class ActivitySelectFile extends ListActivity implements
		AdapterView.OnItemClickListener {

	FileListAdapter adapter;
	/**
	 * Layout and view ids from the extras; Bundle.getInt gives 0 for any key that is absent.
	 */
	int listLayout, listFileImageId, listFolderImageId, listImageViewId,
			listTextViewId;
	boolean showFoldersOnly;
	String startFolder = "";

	@Override
	protected void onCreate(final Bundle savedInstanceState) {

		try {
			super.onCreate(savedInstanceState);
			// If the intent has no extras, the bundle is null; the exception is caught below and
			// reported, and no list is set up.
			Bundle bundle = getIntent().getExtras();
			startFolder = bundle.containsKey("start_folder") ? bundle
					.getString("start_folder") : FileUtils
					.getDefaultFolder();
			if (bundle.containsKey("show_folders_only"))
				showFoldersOnly = bundle.getBoolean("show_folders_only");
			// Only listLayout is passed to the adapter here; the adapter also gets this activity.
			listLayout = bundle.getInt("list_layout");
			listImageViewId = bundle.getInt("list_id_image_view");
			listFolderImageId = bundle.getInt("list_id_image_folder");
			listFileImageId = bundle.getInt("list_id_image_file");
			listTextViewId = bundle.getInt("list_id_text_view");
			adapter = new FileListAdapter(this, this, listLayout, startFolder);
			setListAdapter(adapter);
			adapter.setPath(startFolder);

			getListView().setOnItemClickListener(this);
		} catch (Exception ex) {
			ErrorReporter.reportError(
					"Ошибка при отображении окна со списком файлов", ex);
		}

	}

	@Override
	public void onItemClick(final AdapterView parent, final View view,
			final int position, final long id) {

		FileEntry entry = (FileEntry) adapter.getItem(position);

		// type 2 is a folder
		if (entry.name.equalsIgnoreCase("..") || !showFoldersOnly
				|| entry.type != 2) {
			// Folders, including "..", are opened by moving the adapter to their path.
			if (entry.type == 2) {
				adapter.setPath(entry.path);
			} else {
				// In folders-only mode a click on a file does nothing; otherwise the file path is
				// returned with RESULT_OK.
				if (!showFoldersOnly) {
					Intent intent = new Intent();
					Bundle bundle = new Bundle();
					bundle.putString("result", entry.path);
					intent.putExtras(bundle);
					setResult(RESULT_OK, intent);
					finish();
				}
			}

		} else {
			// Reached only in folders-only mode for a folder other than "..": the dialog lets the
			// user choose it, cancel, or open it, and it cannot be dismissed any other way.
			AlertDialog.Builder alertDialog = new AlertDialog.Builder(this);

			alertDialog.setMessage("Вы хотите выбрать \""
					+ entry.name
					+ "\"?");

			alertDialog.setCancelable(false);
			alertDialog.setPositiveButton("Выбрать",
					new FileSelectConfirmListener(this, entry));

			alertDialog.setNeutralButton("Отмена",
					new FileSelectCancelListener(this));
			alertDialog.setNegativeButton("Открыть",
					new FileSelectEntryListener(this, entry));
			alertDialog.show();

		}

	}

}
