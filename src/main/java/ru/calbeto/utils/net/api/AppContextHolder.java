/*
 * Every method draws from one synchronized counter, so ids stay unique across threads and the int
 * variants use up the same sequence.
 */
package ru.calbeto.utils.net.api;

/**
 * Один на всё приложение счётчик номеров: номера запросов (long) и коды запросов Android
 * (int, младшие 16 бит того же счётчика, как требует startActivityForResult).
 */
public final class AppContextHolder {

	private static long lastId;

	public static synchronized long nextId() {
		return ++lastId;
	}

	public static long nextRequestId() {
		return nextId();
	}

	/** Следующий номер, приведённый к коду запроса (0..65535). */
	public static int nextRequestCode() {
		// Masking makes the code wrap: id 65537 gives 1 and id 65536 gives 0.
		return (int) (nextId() & 0xFFFF);
	}

	public static int getContext() {
		return nextRequestCode();
	}

	public static int getAppContext() {
		return nextRequestCode();
	}

	public static int getActivity() {
		return nextRequestCode();
	}
}
