/*
 * A ListItem2 that carries a code, description, level, sequence and note. Its title and text stay
 * empty until populateFrom copies them from a Row and marks the item loaded.
 */
package ru.calbeto.taxi.driver.ui;

import ru.calbeto.taxi.driver.model.Row;

public class DetailItem extends ListItem2 {

	int code;
	String description;
	int level;
	int sequence;
	
	String note;
	
	boolean loaded = false;
	
	public DetailItem(int code, String description, int level, int sequence, String note) {
		super("", "", 0);
		this.code = code;
		this.description = description;
		this.level = level;
		this.sequence = sequence;
		this.note = note;
	}
	
	public void populateFrom(Row row) {
		// A null row is ignored and leaves loaded as it was. Once any row has been applied,
		// isLoaded reports true for good.
		if (row==null) return;
		title = row.rowId;
		text = row.data;
		loaded = true;
	}

	public int getCode() {
		return code;
	}

	public String getDescription() {
		return description;
	}

	public int getLevel() {
		return level;
	}

	public String getNote() {
		return note;
	}

	public boolean isLoaded() {
		return loaded;
	}
	
}
