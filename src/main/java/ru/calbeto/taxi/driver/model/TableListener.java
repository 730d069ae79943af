package ru.calbeto.taxi.driver.model;

/**
 * Обратный вызов для TableStorage
 */
public interface TableListener {
	void onTableLoaded(Table table);
	void onRowLoaded(Row row);
	/**
	 * Sent once per table while it stays pending; retryPending sends it again.
	 */
	void requestTableLoad(int idTable);
}
