/*
 * Header of a stored table as read from table_items: its id, name and hash, plus the storage that
 * read it.
 */
package ru.calbeto.taxi.driver.model;

/**
 * Класс заголовка таблицы
 */   
class TableInfo{
	
	final TableStorage owner;
	
	public TableInfo(TableStorage owner, int id,String name,int hash){
		this.owner = owner;
		this.id = id;
		this.name = name;
		this.hash = hash;
	}
	
	public int id;
	public String name;
	public int hash;
}
