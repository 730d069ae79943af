/*
 * Opens the SQLite database behind TableStorage at schema version 1 and creates its schema on
 * first use. table_items holds one header per table (id, name, hash), and table_rows holds the
 * rows, linked to their header through id_table.
 */
package ru.calbeto.taxi.driver.model;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import ru.calbeto.taxi.driver.DefaultValues;
import ru.calbeto.taxi.driver.util.AppLog;

/**
 * Класс БД для хранения таблиц.
 */	
class DbHelper extends SQLiteOpenHelper {
	
	final TableStorage storage;
	
    public DbHelper(TableStorage storage, Context context) {
        super(context, "ru_calbeto_taxi_driver_tables", null, 1);
        this.storage = storage;      
    }

    public void onCreate(SQLiteDatabase db) {
    	if (DefaultValues.isDisabled())
    		AppLog.logDebug ("--- onCreate database ---");
    	// SQLiteOpenHelper calls onCreate only when the database file is first created, so both
    	// tables always appear together.
    	db.execSQL("create table table_items (id integer primary key,name text,table_hash integer);");
        db.execSQL("create table table_rows (id_table integer,id_row text,data text,row_hash integer,tag1 integer,tag2 integer,description text);");
    }

    public void onOpen(SQLiteDatabase db) {
        super.onOpen(db);
   }
   
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
    	
    }
}
