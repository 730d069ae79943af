/*
 * Holds a table's rows in a Vector in insertion order. addRow keeps each rowId unique, ignoring
 * case, by replacing any earlier row with the same id.
 */
package ru.calbeto.taxi.driver.model;

import java.util.Enumeration;
import java.util.Vector;

import ru.calbeto.taxi.driver.DefaultValues;

public final class Table {

	public Vector rows;
	public int tableId;
	public String name;

	public Table(int idTable) {
		this.tableId = idTable;
		rows = new Vector();
		name = "";
	}

	public final Row addRow(int idTable, String idRow, String data, byte rowHash, int tag1, int tag2, String description) {
		Row row = new Row((short) idTable, idRow, rowHash, data, tag1, tag2, description);
		// contains and removeElement go through Row.equals, so with rows [A, B], adding "a" drops
		// A and appends the new row, giving [B, a]; the replaced row moves to the end.
		if (rows.contains(row)) {
			rows.removeElement(row);
			if (DefaultValues.isDisabled())
				System.out.println("Строка в таблице уже была. Удалили. id=" + idRow);
		}
		rows.addElement(row);
		return row;
	}

	/**
	 * Ищет запись таблицы по идентификатору row.id
	 * 
	 * @param rowId
	 * @return либо запись, либо Null если нет записи в таблице.
	 */
	public final Row findRow(String rowId) {
		// Returns the first case-insensitive match, or null when nothing matches.
		Row row = null;
		Enumeration rowEnumeration = rows.elements();
		while (rowEnumeration.hasMoreElements()) {
			row = (Row) rowEnumeration.nextElement();
			if (row.rowId.equalsIgnoreCase(rowId)) {
				// нашли нашу запись
				return row;
			}
		}
		return null;
	}

}
