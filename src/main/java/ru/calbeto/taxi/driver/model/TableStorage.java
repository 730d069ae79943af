/*
 * Keeps data tables in SQLite and serves them through one-entry caches of the last header and the
 * last table read. When a table is absent, or a table or row hash does not match, the listener is
 * asked to load it and the id is kept as pending. saveTable later writes the received rows and, if
 * that id was pending, hands the fresh table to onTableLoaded. tableLock serialises lookups and
 * requests, dbLock guards the database and both caches, and pendingLock guards the pending list.
 */
package ru.calbeto.taxi.driver.model;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.Vector;

import ru.calbeto.messaging.TriggerListener;
import ru.calbeto.taxi.driver.DefaultValues;
import ru.calbeto.taxi.driver.util.AppLog;

/**
 * Класс-хранилище таблиц данных. Хранит таблицы в БД SQLite
 */
 
public class TableStorage implements TriggerListener {

	TableListener listener;
	Context context;
	/**
	 * Id and time of the last saveTable call; getTable uses them to accept a hash mismatch for
	 * 10000 ms after a save.
	 */
	long lastLoadTime;
	int lastTableId;
	static TableStorage instance;
	SQLiteDatabase db;
	Object dbLock = new Object();
	/**
	 * Time of the last table request or retry, which refreshIfStale compares with a 15000 ms
	 * limit. It starts at 0, so the first check always retries.
	 */
	long lastSyncTime = 0;
	/**
	 * Boxed Integer ids of tables that were requested but not yet saved; the boxing type matters
	 * because contains compares with equals.
	 */
	Vector pendingTables = new Vector();
	Object pendingLock = new Object();
	Object tableLock = new Object();
	Hashtable tableCache = new Hashtable(); 
	
	protected TableStorage(Context ctx, TableListener listener){
		context = ctx;  
		db = (new DbHelper(this, context)).getWritableDatabase();
		this.listener = listener;
	}
	
	/**
	 * Создаёт глобальный инстанс TableStorage
	 *  
	 * @param ctx - контекст программы
	 * @param listener - обработчик событий 
	 */
	public final static synchronized void init(Context ctx, TableListener listener){
		if (instance!=null)
			instance = null;		
		instance = new TableStorage(ctx, listener);
	}
	/**
	 * @return - глобальный инстанс TableStorage
	 */
	public final static TableStorage getInstance(){
		return instance;		
	}
	
	private void requestTable(int tableId){	
		synchronized (tableLock) {
			Integer idOb = tableId;
			synchronized (pendingLock){
				// An id that is already pending is not requested again until saveTable removes it;
				// repeat calls return here without calling the listener or updating lastSyncTime.
				if (pendingTables.contains(idOb))
					return;
				pendingTables.add(idOb);
			}
			listener.requestTableLoad(tableId);
			lastSyncTime = System.currentTimeMillis();
		}		
	}
	
	public final Table getTable(int idTable, int tableHash, boolean checkHash, boolean skipEvent){
		synchronized (tableLock) {				
			TableInfo tableInfo = loadTableInfo(idTable);
			// Example: stored hash 7, requested hash 9, checkHash true. If this table was saved
			// less than 10000 ms ago, its rows are returned anyway; otherwise the stored copy is
			// deleted, a reload is requested and null is returned.
			if (tableInfo!=null && (!checkHash || tableInfo.hash == tableHash)){
				// either not check hash or hashes are equal there
				Table table = loadTableContent(idTable);
				if (!skipEvent)
					listener.onTableLoaded(table);
				return table;
			}
			else if (tableInfo!=null){
				// must check hash, but hashes aren't same
				if (lastTableId==idTable && System.currentTimeMillis()-lastLoadTime<10000){
					// The table has just been saved; its stored hash may differ from the requested one
					Table table = loadTableContent(idTable);
					if (!skipEvent)
						listener.onTableLoaded(table);
					return table;					
				}
				deleteTable(idTable);
			}
			// Reached when no header exists or the stale copy was just deleted; the caller gets
			// null and waits for onTableLoaded after saveTable.
			requestTable(idTable);
			return null;
		}
	}
	
	public final Row getRow(int idTable, String idRow){
		return getRowFiltered(idTable,idRow,(byte)0,false,true);
	}
	
	public final Row getRowFiltered(int idTable, String idRow, byte rowHash, boolean checkRowHash, boolean onlyLoad){
		synchronized (tableLock) {
			if (hasTable(idTable)){
				Table table = loadTableContent(idTable);
				Row row = table.findRow(idRow);
				// A missing row or a row-hash mismatch falls through to requestTable even when the
				// table itself is stored.
				if (row !=null && (!checkRowHash || row.rowHash==rowHash)){
					if (!onlyLoad)
						listener.onRowLoaded(row);
					return row;
				}
			}
			requestTable(idTable);
			return null;
		}
	}
	
	@Override
	public void onTrigger(){
		
	}
	
	public void deleteTable(int idTable){
		try{
			synchronized (dbLock) {
				// Both caches are dropped before the delete, so later reads go to the database
				// instead of returning the removed table.
				if (cachedTableInfo!=null && cachedTableInfo.id == idTable)
					cachedTableInfo = null;
				if (cachedTable!=null && cachedTable.tableId == idTable)
					cachedTable = null;
									
				// начинаем транзакцию
				db.beginTransaction();
				try{
					db.execSQL("delete from table_rows where id_table = ?", new String[]{""+idTable});
					db.execSQL("delete from table_items where id = ?", new String[]{""+idTable});
					db.setTransactionSuccessful();
				}finally{
					db.endTransaction();
				}
			}
		}catch(Exception ex){
			// Failures are only logged, so callers such as getTable and saveTable carry on as if
			// the delete succeeded.
			AppLog.logErrorException("Ошибка при удалении данных по таблице с id="+idTable,ex);			
		}	
	}
	
	/**
	 * Запрашивает таблицу, если сохраненная таблица отсутствует либо её хэш отличается
	 */
	public void checkTableHash(int idTable, int tableHash){
		synchronized (tableLock) {
			TableInfo tableInfo = loadTableInfo(idTable);
			// Unlike getTable, a mismatch here only requests a reload; the stored copy stays
			// readable until saveTable replaces it.
			if (tableInfo==null || tableInfo.hash != tableHash){
				requestTable(idTable);
			}
		}
	}
	
	/**
	 * Начитывает таблицу в память и передает её в listener
	 */
	public final void loadTable(int idTable,int tableHash,boolean checkHash){
		getTable(idTable, tableHash, checkHash, false);
	}
	
	/**
	 * Сохраняет полученную таблицу в БД вместо прежней. Если таблица ожидала синхронизации,
	 * она передается в TableListener.onTableLoaded
	 */
	public final boolean saveTable(int idTable, int tableHash, String tableName, Vector rows){
		// The old copy is removed in its own transaction first, so if the inserts below fail, the
		// table ends up absent rather than holding old data.
		deleteTable(idTable);
		try {
			boolean success = false;
			lastTableId = idTable;
			lastLoadTime = System.currentTimeMillis(); 
			synchronized (dbLock) {
				// начитываем новую
				// начинаем транзакцию
				db.beginTransaction();
				try {
					ContentValues values = new ContentValues();
					values.put("id",idTable);
					values.put("name",tableName);
					values.put("table_hash",tableHash);
					boolean error = db.insert("table_items",null,values)==-1;
					if (error) {
						AppLog.logError("Не удалось сохранить данные таблицы с id=" + idTable);
						db.endTransaction();
						return false;
					}
					
					// A null or empty rows vector stores only the header, giving a table with no
					// rows.
					if ((rows!=null) && (rows.size()>0)) {
						Iterator e = rows.iterator();
						while (e.hasNext()){
							Row row = (Row)e.next();
							values.clear();
							values.put("id_table",idTable);
							values.put("id_row",row.rowId);
							values.put("data",row.data);
							values.put("row_hash",(int)row.rowHash);
							values.put("tag1",row.tag1);
							values.put("tag2",row.tag2);
							values.put("description",row.description);
							if (db.insert("table_rows",null,values)==-1){
								success = false;
								AppLog.logError("Не удалось сохранить строку данных (id_row=" + row.rowId + ") таблицы с id=" + idTable);
								db.endTransaction();
								return false;
							}
						}
					}
					// транзакция завершена удачно
					success = true;
					db.setTransactionSuccessful();
				}finally {
					db.endTransaction();
				}				
			}
			if (success){
				boolean wasPending = false;
				Integer idOb = idTable;
				synchronized (pendingLock) {
					// Only a table that was requested is announced, and its pending entry is
					// cleared so that requestTable will ask again next time.
					if (pendingTables.contains(idOb)){
						pendingTables.remove(idOb);
						wasPending = true;
					}
				}
				if (wasPending)
					listener.onTableLoaded(this.loadTableContent(idTable));
			}
			return success;
		}catch(Exception ex){
			AppLog.logErrorException("Ошибка при сохранении данных таблицы с id="+idTable, ex);
			return false;
		}
	}
	
	public boolean isPending(short idTable){
		synchronized (pendingLock) {
			// The cast makes the short box as an Integer; a boxed Short would never equal the
			// stored Integer ids.
			return pendingTables.contains((int)idTable);
		}		
	}
	
	public boolean hasTable(int idTable){
		return loadTableInfo(idTable)!=null;		
	}
	
	
	/**
	 * Повторно запрашивает таблицы из списка ожидающих синхронизации
	 */

	public void retryPending(){
		if (DefaultValues.isDisabled())
			AppLog.logInfo("Повторим запрос таблиц после восстановления связи с сервером");
		// Ids are copied under pendingLock and the listener is called outside that lock; the
		// entries stay pending until saveTable clears them.
		Vector pending = new Vector();
		synchronized (pendingLock) {
			if (pendingTables!=null && pendingTables.size()>0){
				Enumeration en = pendingTables.elements();
				while (en.hasMoreElements())
					pending.add((Integer)en.nextElement());
			}
		}
		Enumeration en = pending.elements();
		while (en.hasMoreElements()){
			listener.requestTableLoad(((Integer)en.nextElement()).intValue());
		}
		lastSyncTime = System.currentTimeMillis();
	}
	
	TableInfo cachedTableInfo;
	TableInfo loadTableInfo(int idTable){
		synchronized (dbLock) {
			// One-entry cache: asking for id 3 while id 3 is cached skips the query; asking for id
			// 5 runs the query and, if a header is found, replaces the cache.
			if (cachedTableInfo!=null && cachedTableInfo.id==idTable){
				return cachedTableInfo;
			}
			if (DefaultValues.isDisabled()){
				AppLog.logInfo("TableStorage: GetTableInfo idTable="+idTable);
			}
			Cursor cursor = db.rawQuery("select id, name, table_hash from table_items where id = ?", new String[]{idTable+""});
			if (cursor==null)
				return null;
			try {
				cursor.moveToFirst();
				// When no header matches, the method returns null and leaves the cache as it was.
				if (cursor.getColumnCount()>0 && cursor.getCount()>0)
					return cachedTableInfo = new TableInfo(this, cursor.getInt(0), cursor.getString(1), cursor.getInt(2));
				return null;
			}finally{
				cursor.close();
				if (DefaultValues.isDisabled())
					AppLog.logInfo("TableStorage: GetTableInfo - complited");
			}			
		}
	}
	
	public void refreshIfStale(){
		if (System.currentTimeMillis()-lastSyncTime>15000)
			retryPending();
	}
	
	/**
	 * Возвращает содержимое таблицы
	 */	 
	public Table getTableContent(int idTable){
		return loadTableContent(idTable);
	}
	
	Table cachedTable;
	Table loadTableContent(int idTable){
		synchronized (dbLock) {
			// This is the same one-entry cache scheme as for the header, and callers share the
			// cached Table object itself.
			if (cachedTable!=null && cachedTable.tableId==idTable){
				return cachedTable;
			}
			if (DefaultValues.isDisabled()){
				AppLog.logInfo("TableStorage: getTableContent idTable="+idTable);
			}
			Cursor cursor = db.rawQuery("select id_row, data, row_hash, tag1, tag2, description from table_rows where id_table = ?", new String[]{idTable+""});
			if (cursor==null)
				return null;
			try {
				Table result = new Table(idTable);
				if (cursor.moveToFirst()){
					do{
						// Rows are added through addRow, so stored rows whose id_row differs only
						// in case collapse into the last one read.
						result.addRow(idTable, cursor.getString(0), cursor.getString(1), (byte)cursor.getInt(2), cursor.getInt(3), cursor.getInt(4), "");
					}while(cursor.moveToNext());
				}
				return cachedTable = result;
			}finally{
				cursor.close();
				if (DefaultValues.isDisabled())
					AppLog.logInfo("TableStorage: getTableContent - complited");
			}			
		}
	}	
}
