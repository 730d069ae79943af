/*
 * Holds one table row as written to or read from table_rows. The byte rowHash is stored as an int
 * and narrowed back on load, so a value such as -5 survives the round trip.
 */
package ru.calbeto.taxi.driver.model;

public final class Row {
	
	public Row(){
		this("", (byte)0, "", 0, 0, "");
	}
		
	public Row(String idRow, byte rowHash, String data, int tag1, int tag2, String descr){
		this((short) 0, idRow, rowHash, data, tag1, tag2, descr);
	}
	
	public Row(short idTable, String idRow, byte rowHash, String data, int tag1, int tag2, String descr){
		this.id = idTable;
		this.rowId = idRow;
		this.rowHash = rowHash;
		this.data = data;
		this.tag1 = tag1;
		this.tag2 = tag2;
		this.description = descr;
	}
		
	public int tag1;
	public int tag2;
	public short id;
	public String rowId;
	public byte rowHash;
	public String data;
	public String description;
	
	/**
	 * Rows match by rowId ignoring case, so Table.addRow treats "A1" and "a1" as the same row.
	 */
	public boolean equals(Object val){
		return val!=null && (val instanceof Row) && ((Row)val).rowId.equalsIgnoreCase(rowId);
	}
	
	public int hashCode(){
		return rowId.hashCode(); 
	}
}
