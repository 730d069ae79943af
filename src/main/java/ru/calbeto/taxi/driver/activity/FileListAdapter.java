/*
 * Lists a folder's contents for the file picker. setPath clears the adapter, adds a ".." folder
 * row for any path other than empty or "/", then one row per listed entry (folders as type 2,
 * files as type 1), and notifies the list. getView reuses a row's FileListViewHolder when the
 * recycled view carries one; otherwise it inflates the activity's row layout and looks up only the
 * label and icon whose ids are non-zero.
 */
package ru.calbeto.taxi.driver.activity;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import java.io.File;
import java.util.Vector;

import ru.calbeto.taxi.driver.util.ErrorReporter;
import ru.calbeto.taxi.driver.util.FileUtils;
import ru.calbeto.taxi.driver.util.FormatUtils;

class FileListAdapter extends ArrayAdapter
{
	final ActivitySelectFile activity;
	/**
	 * The constructor stores this path but starts with an empty Vector, so no rows appear until
	 * setPath is called.
	 */
	String path;
	Activity parent;

	public FileListAdapter(ActivitySelectFile activity, Activity parent, int resourceId, String path)
	{
		super(parent, resourceId, new Vector());
		this.activity = activity;
		this.path = path;
		this.parent = parent;
	}

	public void setPath(String path)
	{
		this.path = path;
		clear();
		Vector files = FileUtils.listFiles(this.path, false, null);
		if (!FormatUtils.isEmptyString(this.path) && !this.path.equalsIgnoreCase("/"))
		{
			// The parent is everything before the last separator: "/sdcard/Download" gives
			// "/sdcard", and "/sdcard" gives "", which becomes "/" below. A non-empty path without
			// a separator makes lastIndexOf return -1, and substring then throws.
			String parent$path = this.path.substring(0, this.path.lastIndexOf(File.separator));
			if (FormatUtils.isEmptyString(parent$path))
			{
				parent$path = "/";
			}
			FileEntry entry = new FileEntry(activity, 2, "..", parent$path);
			add(entry);
		}
		// When listFiles returns null, the list holds only the ".." row, if one was added.
		if (files != null)
		{
			FileEntry entry;
			for (Object file : files)
			{
				if (((File) file).isDirectory())
				{
					entry = new FileEntry(activity, 2, ((File) file).getName(), ((File) file).getAbsolutePath());
				}
				else
				{
					entry = new FileEntry(activity, 1, ((File) file).getName(), ((File) file).getAbsolutePath());
				}
				add(entry);
			}
		}
		notifyDataSetChanged();
	}

	@Override
	public View getView(int position, View view, ViewGroup parent)
	{
		try
		{
			FileEntry entry = (FileEntry) getItem(position);
			FileListViewHolder holder;
			if (view != null && view.getTag() instanceof FileListViewHolder)
			{
				holder = (FileListViewHolder) view.getTag();
			}
			else
			{
				view = this.parent.getLayoutInflater().inflate(activity.listLayout, null, true);
				holder = new FileListViewHolder(this);
				if (activity.listTextViewId != 0)
				{
					holder.label = (TextView) view.findViewById(activity.listTextViewId);
				}
				if (activity.listImageViewId != 0)
				{
					holder.icon = (ImageView) view.findViewById(activity.listImageViewId);
				}
				view.setTag(holder);
			}
			if (holder.label != null)
			{
				holder.label.setText(entry.name);
			}
			if (holder.icon != null)
			{
				// Type 1 gets the file icon; any other type, including 2, gets the folder icon.
				holder.icon.setImageResource((entry.type == 1) ? activity.listFileImageId : activity.listFolderImageId);
			}
		}
		catch (Exception e)
		{
			// Any error while building the row is passed to ErrorReporter, and the view is
			// returned as it stands.
			ErrorReporter.reportError("Ошибка при получении представления для элемента списка файлов", e);
		}
		return view;
	}
}
