package ru.calbeto.utils.net.api;

/**
 * Получатель результата запроса из RequestQueue. Методы вызываются в рабочем потоке очереди.
 */
public interface ApiListener {

	/** Запрос выполнен, ответ в request.getBody() (или getResponseBytes() для binaryResponse). */
	void onResponse(ApiRequest request);

	/** Запрос не выполнен: нет связи, код HTTP не 2xx или ошибка построения запроса. */
	void onError(ApiRequest request, String error);

	/** false - результат больше не нужен, очередь его не передаёт. */
	boolean isRunning();
}
