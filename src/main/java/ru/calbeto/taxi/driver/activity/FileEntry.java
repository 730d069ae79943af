/*
 * Holds one row of the file picker list: its kind, the name shown and the path used when the row
 * is chosen.
 */
package ru.calbeto.taxi.driver.activity;

class FileEntry
{
	final ActivitySelectFile activity;
	// 1 - file, 2 - folder
	public int type;
	public String name;
	/**
	 * For a ".." row this is the parent folder; for a listed entry it is that entry's absolute
	 * path.
	 */
	public String path;

	public FileEntry(ActivitySelectFile activity, int type, String name, String path)
	{
		this.activity = activity;
		this.type = type;
		this.name = name;
		this.path = path;
	}
}
