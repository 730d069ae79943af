/*
 * Opens the local SQLite database "db" at schema version 2, with a table of tariff zones and a
 * table of points tied to a zone and an order. A fresh install gets both tables from onCreate.
 * onUpgrade handles only the step from version 1 to 2, emptying both tables while keeping their
 * structure.
 */
package ru.calbeto.taxi.driver.database;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import ru.calbeto.taxi.driver.DefaultValues;
import ru.calbeto.taxi.driver.util.AppLog;

public class DatabaseHelper extends SQLiteOpenHelper
{

	public DatabaseHelper(Context context)
	{
		super(context, "db", null, 2);
	}

	@Override
	public void onCreate(SQLiteDatabase database)
	{
		if(DefaultValues.isDisabled())
			AppLog.logDebug("--- onCreate database---");
		database.execSQL("create table table_tariff_zones (id integer  primary key autoincrement,id_guid text,crc long,name text,store_timestamp long,last_query_timestamp long);");
		database.execSQL("create table table_tariff_zone_points (id integer  primary key,id_tariff_zone integer,order_view integer,lat real,lon real);");
	}

	@Override
	public void onUpgrade(SQLiteDatabase database, int oldVersion, int newVersion)
	{
		// Other version pairs are left alone. Both deletes run in one transaction, so either both
		// tables are emptied or neither is; the counts only feed the log line.
		if(oldVersion==1 && newVersion==2)
		{
			database.beginTransaction();
			try
			{
				int deleted2=database.delete("table_tariff_zone_points", null, null);
				int deleted1=database.delete("table_tariff_zones", null, null);
				AppLog.logDebug(String.format("Удалены данные по %d тарифным зонам. Удалено точек: %d",deleted1,deleted2));
				database.setTransactionSuccessful(); 
			}
			finally
			{
				database.endTransaction(); 
			}
		}
	}
}
