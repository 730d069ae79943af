/*
 * Creates and migrates the local SQLite store for orders and taximeter data. The constructor fixes
 * the file name and schema version. Android then calls onCreate for a new file, which builds five
 * tables through createTables, or onUpgrade for an older version. onUpgrade runs the one branch
 * matching the old and new version pair, each inside its own transaction so that a failing
 * statement undoes that branch. Any other older version is wiped and rebuilt through dropTables
 * followed by createTables, which discards the stored rows.
 */
package ru.calbeto.taxi.driver.app.taxometer;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import ru.calbeto.taxi.driver.DefaultValues;
import ru.calbeto.taxi.driver.util.AppLog;

public class OrderDbHelper extends SQLiteOpenHelper{

	/**
	 * Opens the database file db_tx at schema version 7 with the default cursor factory. Raising
	 * the 7 makes Android call onUpgrade on devices that hold a file at a lower version.
	 */
	public OrderDbHelper(Context contex) {
		super(contex, "db_tx",null, 7);
	}
	
	
	/**
	 * Builds the current schema: zone info, taximeter data keyed by order id, timestamped
	 * coordinates, manually added margins and the order journal. It is used both for a new file
	 * and after dropTables, so it has to stay the complete current layout. The statements have no
	 * IF NOT EXISTS, so each table must be absent beforehand, which the rebuild path ensures by
	 * dropping first.
	 */
	final void createTables(SQLiteDatabase db) {
		db.execSQL("create table table_taxometer_last_used_tariff_zone_info ("+
				"id integer  primary key autoincrement,"+
				"tariff_zone_guig text,"+
				"lat real,"+
				"lon real,"+
				"start_time_millisec int,"+
				"info_timestamp integer,"+
				"calculate_type integer,"+
				"calculate_type_before_idle integer"+
		");");		
			
			// Per-order taximeter rows: distance in meters, time and idle, tagged with the zone
			// key that was in use.
			db.execSQL("create table table_taxometer_data ("+
				"id integer  primary key autoincrement,"+
				"id_order text,"+
				"tariff_zone_guig text,"+
				"distance_meters integer,"+
				"time integer,"+
				"idle integer"+
			");");
			
			db.execSQL("create table table_taxometer_gps_data ("+
					"id integer primary key autoincrement,"+
					"info_timestamp integer,"+
					"lat real,"+
					"lon real,"+
					"tmp_field integer"+
			");");
			
			// Margins added by hand to an order, each row holding a margin id, its base value and
			// its resulting value.
			db.execSQL(
					"create table table_order_journal_manual_added_margins ("
							+ "id integer primary key autoincrement,"
							+ "id_order text," + "id_margin integer,"
							+ "base_value real," + "value real" + ");");
			
			// Each journal row carries an order id. Each stage has a value column plus set_, sent_
			// and saved_ columns, followed by cost, waiting, taximeter, manual cost, position and
			// tariff zone fields.
			db.execSQL("create table table_order_journal ( " + 								  
						"id integer  primary key autoincrement, "+									
						"id_order text, " +
						" took_order integer, " + 
						" set_took_order integer, " +
						" sent_took_order integer, " + 
						" saved_took_order integer, " +
						" has_left integer, " + 
						" set_has_left integer, " +
						" sent_has_left integer, " +
						" saved_has_left integer, " + 
						" waiting_client integer, " +
						" set_waiting_client integer, " +
						" sent_waiting_client integer, " +
						" saved_waiting_client integer, " +
						" with_client integer, "+
						" set_with_client integer, " +
						" sent_with_client integer, " +
						" saved_with_client integer, "+
						" not_paid integer, "+
						" set_not_paid integer, " +
						" sent_not_paid integer, " +
						" saved_not_paid integer, "+
						" order_comlited integer, "+
						" set_order_complited integer, " +
						" sent_order_complited integer, " +
						" saved_order_complited integer, "+
						" set_complite_info integer, "+
						" sent_complite_info integer, "+
						" saved_complite_info integer, "+
						" total_cost real, "+
						"wait_cost real, "+
						"wait_free_minutes integer, "+
						" wait_minutes integer, "+
						" is_taxometer integer, "+
						" taxometer_cost real, "+
						"taxometer_time real, "+
						"taxometer_distance real, "+
						"taxometer_idle real, "+
						"\u0441ost_from_server real, "+
						"payment_wait_minutes integer, "+
						" time_minutes integer, "+
						" driver_set_cost_manual integer, "+
						" driver_manual_cost real, "+
						"win_tripDiscount real, "+
						"lat real, "+
						"lon real,"+
						"has_tariff_zones_calculation integer, "+
						"tariff_zones_calculation text"+
				");");							

		
	}
	
	/**
	 * Drops all five tables, each in its own try block. A table that is missing makes its DROP
	 * throw; the error is logged and does not stop the remaining tables from being dropped.
	 */
	final void dropTables(SQLiteDatabase db) {
		try{db.execSQL("drop table table_taxometer_data;");}catch (Exception e) {AppLog.logException(e);}
		try{db.execSQL("drop table table_taxometer_gps_data;");}catch (Exception e) {AppLog.logException(e);}
		try{db.execSQL("drop table table_taxometer_last_used_tariff_zone_info;");}catch (Exception e) {AppLog.logException(e);}
		try{db.execSQL("drop table table_order_journal;");}catch (Exception e) {AppLog.logException(e);}
		try{db.execSQL("drop table table_order_journal_manual_added_margins;");}catch (Exception e) {AppLog.logException(e);}
	}
	
	@Override
	public void onCreate(SQLiteDatabase db) {
		// The debug line is written only when DefaultValues.isDisabled() returns true.
		if(DefaultValues.isDisabled())AppLog.logDebug("--- onCreate database for ORDERs---");
		createTables(db);
		
	}

	/**
	 * Each branch matches one exact version pair, and only the first branch whose condition holds
	 * runs. Versions of 7 and above that match no branch leave the schema untouched.
	 */
	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
		// Version 1 to 2: adds the zone info table, moves zone data out of the taximeter data
		// table, rebuilds that table with its six current columns and adds both journal tables.
		if(oldVersion==1 && newVersion==2){
			db.beginTransaction();
			try{
			db.execSQL("create table table_taxometer_last_used_tariff_zone_info ("+
					"id integer  primary key autoincrement,"+
							"tariff_zone_guig text,"+
							"lat real,"+
							"lon real,"+
							"start_time_millisec int,"+
							"info_timestamp integer,"+
							"calculate_type integer,"+
							"calculate_type_before_idle integer"+
					");");				
			
			db.execSQL("alter table table_taxometer_data "+
					"add column tariff_zone_guig text;");
			
			 // Existing rows get an empty zone key instead of NULL.
			 db.execSQL("update table_taxometer_data set tariff_zone_guig='';");
			 
			 // This copy must run before the data table is rebuilt. The rebuild keeps only six
			 // columns, so any other columns are lost together with the dropped table.
			 db.execSQL("insert into table_taxometer_last_used_tariff_zone_info"+
			 "(tariff_zone_guig, lat, lon, start_time_millisec, info_timestamp, calculate_type, calculate_type_before_idle)"+
			 " select tariff_zone_guig, lat, lon, start_time_millisec, info_timestamp, calculate_type, calculate_type_before_idle"+
			 " from table_taxometer_data ;");
			 
			 // The rebuild copies rows through a temporary table. Because id is not among the
			 // copied columns, every row receives a new autoincrement id.
			 db.execSQL("create table table_taxometer_data_TMP ("+
						"id integer  primary key autoincrement,"+
						"id_order text,"+
						"tariff_zone_guig text,"+
						"distance_meters integer,"+
						"time integer,"+
						"idle integer"+
					");");	
			 
			 db.execSQL("insert into table_taxometer_data_TMP"+
					 "(id_order,tariff_zone_guig, distance_meters, time, idle)"+
					 " select id_order,tariff_zone_guig, distance_meters, time, idle"+
					 " from table_taxometer_data ;");
			 
			 db.execSQL("drop table table_taxometer_data;");
			 
			 db.execSQL("create table table_taxometer_data ("+
						"id integer  primary key autoincrement,"+
						"id_order text,"+
						"tariff_zone_guig text,"+
						"distance_meters integer,"+
						"time integer,"+
						"idle integer"+
					");");	
			 
			 db.execSQL("insert into table_taxometer_data"+
					 "(id_order,tariff_zone_guig, distance_meters, time, idle)"+
					 " select id_order,tariff_zone_guig, distance_meters, time, idle"+
					 " from table_taxometer_data_TMP ;");
			 
			 // The temporary table is removed once its rows are back in the recreated table.
			 db.execSQL("drop table table_taxometer_data_TMP;");
			 
				db.execSQL(
						"create table table_order_journal_manual_added_margins ("
								+ "id integer primary key autoincrement,"
								+ "id_order text," + "id_margin integer,"
								+ "base_value real," + "value real" + ");");
				
				db.execSQL("create table table_order_journal ( " + 								  
							"id integer  primary key autoincrement, "+									
							"id_order text, " +
							" took_order integer, " + 
							" set_took_order integer, " +
							" sent_took_order integer, " + 
							" saved_took_order integer, " +
							" has_left integer, " + 
							" set_has_left integer, " +
							" sent_has_left integer, " +
							" saved_has_left integer, " + 
							" waiting_client integer, " +
							" set_waiting_client integer, " +
							" sent_waiting_client integer, " +
							" saved_waiting_client integer, " +
							" with_client integer, "+
							" set_with_client integer, " +
							" sent_with_client integer, " +
							" saved_with_client integer, "+
							" not_paid integer, "+
							" set_not_paid integer, " +
							" sent_not_paid integer, " +
							" saved_not_paid integer, "+
							" order_comlited integer, "+
							" set_order_complited integer, " +
							" sent_order_complited integer, " +
							" saved_order_complited integer, "+
							" set_complite_info integer, "+
							" sent_complite_info integer, "+
							" saved_complite_info integer, "+
							" total_cost real, "+
							"wait_cost real, "+
							"wait_free_minutes integer, "+
							" wait_minutes integer, "+
							" is_taxometer integer, "+
							" taxometer_cost real, "+
							"taxometer_time real, "+
							"taxometer_distance real, "+
							"taxometer_idle real, "+
							"\u0441ost_from_server real, "+
							"payment_wait_minutes integer, "+
							" time_minutes integer, "+
							" driver_set_cost_manual integer, "+
							" driver_manual_cost real, "+
							"win_tripDiscount real, "+
							"lat real, "+
							"lon real"+
							"has_tariff_zones_calculation integer, "+
							"tariff_zones_calculation text"+
					");");		
				// Without this mark, endTransaction in the finally block rolls back every
				// statement of the branch; an exception skips the mark and so undoes the whole
				// step.
				db.setTransactionSuccessful();
				} finally {
					db.endTransaction();
				}
		}
		else if(oldVersion==2 && newVersion==3){
			// Version 2 to 3: adds both journal tables. The journal here has no tariff zone
			// columns; the 4 to 5 step adds those.
			db.beginTransaction();
			try{
			db.execSQL(
					"create table table_order_journal_manual_added_margins ("
							+ "id integer primary key autoincrement,"
							+ "id_order text," + "id_margin integer,"
							+ "base_value real," + "value real" + ");");
			
			db.execSQL("create table table_order_journal ( " + 								  
						"id integer  primary key autoincrement, "+									
						"id_order text, " +
						" took_order integer, " + 
						" set_took_order integer, " +
						" sent_took_order integer, " + 
						" saved_took_order integer, " +
						" has_left integer, " + 
						" set_has_left integer, " +
						" sent_has_left integer, " +
						" saved_has_left integer, " + 
						" waiting_client integer, " +
						" set_waiting_client integer, " +
						" sent_waiting_client integer, " +
						" saved_waiting_client integer, " +
						" with_client integer, "+
						" set_with_client integer, " +
						" sent_with_client integer, " +
						" saved_with_client integer, "+
						" not_paid integer, "+
						" set_not_paid integer, " +
						" sent_not_paid integer, " +
						" saved_not_paid integer, "+
						" order_comlited integer, "+
						" set_order_complited integer, " +
						" sent_order_complited integer, " +
						" saved_order_complited integer, "+
						" set_complite_info integer, "+
						" sent_complite_info integer, "+
						" saved_complite_info integer, "+
						" total_cost real, "+
						"wait_cost real, "+
						"wait_free_minutes integer, "+
						" wait_minutes integer, "+
						" is_taxometer integer, "+
						" taxometer_cost real, "+
						"taxometer_time real, "+
						"taxometer_distance real, "+
						"taxometer_idle real, "+
						"\u0441ost_from_server real, "+
						"payment_wait_minutes integer, "+
						" time_minutes integer, "+
						" driver_set_cost_manual integer, "+
						" driver_manual_cost real, "+
						"win_tripDiscount real, "+
						"lat real, "+
						"lon real"+
				");");		
			db.setTransactionSuccessful();
			} finally {
				db.endTransaction();
			}
		}
		else if(oldVersion==3 && newVersion==4){
			db.beginTransaction();
			try{
			// Version 3 to 4: recreating the margins table empties it, so any stored margins are
			// discarded.
			db.execSQL("drop table table_order_journal_manual_added_margins;");
			db.execSQL(
						"create table table_order_journal_manual_added_margins ("
								+ "id integer primary key autoincrement,"
								+ "id_order text," + "id_margin integer,"
								+ "base_value real," + "value real" + ");");
			db.setTransactionSuccessful();
			} finally {
				db.endTransaction();
			}
		}
		else if(oldVersion==4 && newVersion==5){
			db.beginTransaction();
			try{
				// Version 4 to 5: existing journal rows get NULL in both new columns.
				db.execSQL("alter table table_order_journal "+
					"add column has_tariff_zones_calculation integer;");
				db.execSQL("alter table table_order_journal "+
						"add column tariff_zones_calculation text;");
			db.setTransactionSuccessful();
			} finally {
				db.endTransaction();
			}
		}
		else if(oldVersion<7) {
			AppLog.logDebug("--- database ORDERS upgraded to 7 from "+oldVersion + " ---");
			db.beginTransaction();
			try{
				// dropTables catches its own errors, so a table absent from an old file does not
				// keep createTables from running.
				dropTables(db);
				createTables(db);
			db.setTransactionSuccessful();
			} finally {
				db.endTransaction();
			}
		}
		
		
		
	}

}
