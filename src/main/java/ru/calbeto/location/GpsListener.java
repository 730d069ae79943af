/*
 * Receives GPS readings from Android's LocationManager, caches the latest coordinates in static
 * fields and forwards them to registered CoordinateListener callbacks, while StateObserver
 * instances are told a signal state of 0, 1 or 2. startListening registers this object for GPS
 * updates on the main looper, and stopListening removes it. onLocationChanged updates the cache,
 * switches the state on zero versus non-zero coordinates, feeds SpeedTracker and notifies
 * listeners at most once per 2-second window. resendStalePosition acts only after a long gap
 * without readings: it clears speed history and pushes a default or last cached point instead.
 * Static lookups such as fillCachedPosition and getSatelliteCount read the cache without needing
 * the instance.
 */
package ru.calbeto.location;

import android.content.Context;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.location.LocationProvider;
import android.os.Bundle;
import android.os.Looper;

import java.util.Vector;

import ru.calbeto.messaging.LogListener;
import ru.calbeto.taxi.driver.DefaultValues;
import ru.calbeto.taxi.driver.DriverSettings;
import ru.calbeto.taxi.driver.util.AppLog;
import ru.calbeto.taxi.driver.util.ErrorReporter;
import ru.calbeto.taxi.driver.util.FormatUtils;
import ru.calbeto.utils.geo.LatLng;

public class GpsListener implements LocationListener {

	//параметры для опроса интерфейса LocationManager 
	public static long minUpdateIntervalMs = 5000;
	public static float minDistanceM = 5;
	
	/**
	 * Cache of the latest reading, written by onLocationChanged and read by the static getters and
	 * fillCachedPosition.
	 */
	static double lastLatitude = 0;
	static double lastLongitude = 0;
	/**
	 * Corrected-clock time of the latest reading; 0 means none yet, or a cache that
	 * resendStalePosition has invalidated.
	 */
	static long lastFixTime = 0;

	/**
	 * Location that last started a broadcast cycle; null means the next accepted reading only
	 * primes speed tracking and is not broadcast.
	 */
	public Location lastLocation;
	
	static double lastBearing = 0;

    /**
     * Corrected time of the last broadcast cycle, used for the 2-second throttle and the staleness
     * check.
     */
    public long lastLocationTime;
	
	/**
	 * Shared by all instances, guarded by synchronizing on itself, and copied before any callbacks
	 * run.
	 */
	static Vector listeners = new Vector();
	/**
	 * Changed only through setState: 0 after disable, stop or out of service, 1 when enabled or
	 * waiting, 2 when available or when non-zero coordinates arrive.
	 */
	int state = 0;
	/**
	 * Guards state and stateObservers.
	 */
	Object stateLock = new Object(); 
	boolean listening = false;
	/**
	 * Guards listening so that start and stop cannot interleave.
	 */
	Object listenLock = new Object();
	/**
	 * Serializes onLocationChanged and resendStalePosition, so a staleness reset and an incoming
	 * reading never overlap.
	 */
	Object locationLock = new Object();
	
	LocationManager locationManager;
	Vector stateObservers;
	static GpsListener instance;
	static Context appContext;
	
	/**
	 * Wall-clock time of the last location or status callback; getSatelliteCount treats anything
	 * older than 2 minutes as zero satellites.
	 */
	static long lastUpdateTime = 0;
	static int satelliteCount = 0;
	/**
	 * Guards the latitude, longitude, bearing and lastFixTime group that fillCachedPosition reads.
	 */
	static Object fixLock = new Object();
	/**
	 * Pause between replayed points; GpsReplayTask reads this together with replayPoints.
	 */
	static int replayDelayMs = 1000;
	private static int replayCounter = 0;
	static Vector<LatLng> replayPoints = null;
	private static Runnable replayTask = new GpsReplayTask(); 
	/**
	 * Fallback point; LatLng.ZERO means none, because isNullOrZero checks exclude it.
	 */
	private static LatLng defaultPoint = LatLng.ZERO; 
	private static long defaultSetTime = 0;

	/*
	 * Синглтон: объект создаётся при первом обращении с контекстом, заданным через init
	 */
	public static final synchronized GpsListener getInstance() {
		// init must have supplied the context first, because the constructor calls
		// getSystemService on it.
		if (instance == null) {
			instance = new GpsListener(appContext);
			log("Создали GPSLocationListener");
		}
		return instance;
	}
	
	public static void init(Context context) {
		appContext = context;
	}
	
	/**
	 * Вывод в журнал отладочной информации
	 * @param message - текст отладочного сообщения
	 */
	public static final void log(String message) {
		// Messages are written only when DefaultValues.isDisabled() returns true.
		if (DefaultValues.isDisabled()) {
			AppLog.logInfo("GPS: " + message);
		}
	}
	
	/**
	 * Добавить в список получателей сообщений об изменении координат нового
	 * @param coordinateListener - слушатель, получающий сообщения об изменении координат
	 */
	public static void addListener(CoordinateListener coordinateListener) {
		synchronized(listeners) {
			log("RegListener");
			// Duplicates are ignored, so each listener gets at most one call per broadcast.
			if (!listeners.contains(coordinateListener)) {
				listeners.add(coordinateListener);
			}
		}
	}

	/**
	 * Appends latitude, longitude and bearing to result. A cached reading younger than 90 seconds
	 * wins. Otherwise, if the driver settings hold a non-empty label,
	 * MapNavigator.isRouteSupported fills result, and its third element, when present, is
	 * overwritten with 0.0. Returns false when neither source answers.
	 */
	public static final boolean tryGetPosition(Context context, LogListener logListener, Vector result) {

		if (fillCachedPosition(result)) {
			return true;
		} else if (!FormatUtils.isEmptyString(DriverSettings.getInstance().label)) {
			if (MapNavigator.isRouteSupported(context,logListener, DriverSettings.getInstance().label, result)) {
				if (result.size() > 2) {
					result.set(2,0.);
				}
				return true;
			}
		}
		return false;
	}

	/**
	 * The cached reading is served only when its age is above 0 and below 90 000 ms on the
	 * corrected clock; a reading stamped 1 000 000 is served for times 1 000 001 through 1 089
	 * 999.
	 */
	public static final boolean fillCachedPosition(Vector result) {
		
		long curTime = DriverSettings.getInstance().getCorrectedTime();
		
		synchronized (fixLock) {
			if ((curTime - lastFixTime < 1000 * 90) &&(curTime - lastFixTime > 0)){
				result.add(lastLatitude);
				result.add(lastLongitude);
				result.add(lastBearing);
				return true;
			}
			return false;
		}
	}

	public static void removeListener(CoordinateListener coordinateListener) {
		synchronized(listeners) {
			log("UnRegListener");
			if (listeners.contains(coordinateListener)) {
				listeners.remove(coordinateListener);
			}
		}
	}
	
	public static int getSatelliteCount() {
		// More than 120 000 ms since the last callback reports 0, regardless of the stored count.
		if ((System.currentTimeMillis() - lastUpdateTime)> 2 *1000*60)
			return 0;
		return satelliteCount;
	}

	protected GpsListener(Context context) {
		
		// Only fetches the service; nothing is registered until startListening.
		locationManager = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
		stateObservers = new Vector();
	}
	
	/**
	 * Добавить в список слушателей сообщения об изменении состояния сигнала
	 */
	public void addStateObserver(StateObserver observer) {
		synchronized(stateLock) {
			log("RegisterStateObserver");
			if (!stateObservers.contains(observer)) {
				stateObservers.add(observer);
			}
		}
	}
	
	/**
	 *  Запустить прослушку положения GPS
	 */
	public void startListening() {
		synchronized(listenLock) {
			// The listening flag keeps repeated starts from registering this object twice.
			if (!listening) {
				log("Запустили прослушку");
				listening = true;
				// State 1 is announced before any reading; onLocationChanged raises it to 2 on the
				// first non-zero coordinates.
				setState(1);
				// Passes minUpdateIntervalMs and a literal 10 m minimum distance; LocationManager
				// delivers the callbacks on the main looper's thread.
				locationManager.requestLocationUpdates(
					LocationManager.GPS_PROVIDER, 
					minUpdateIntervalMs, // задано в миллисекундах 
					10.0F, // расстояние в метрах - обновление при удалении
					this, 
					Looper.getMainLooper());				
			}
		}
	}
	
	/**
	 * Отменить регистрацию слушателя сообщений об изменении состояния сигнала
	 */
	public void removeStateObserver(StateObserver observer) {
		synchronized(stateLock) {
			log("UnRegisterStateObserver");
			if (stateObservers.contains(observer)) {
				stateObservers.remove(observer);
			}
		}
	}
	
	/**
	 * Остановить прослушку положения GPS
	 */
	public void stopListening() {
		synchronized(listenLock) {
			if (listening) {
				log("Остановили прослушку");
				listening = false;
				// Clearing validCoords makes the next non-zero reading announce state 2 again.
				validCoords = false;
				setState(0);
				locationManager.removeUpdates(this);
			}
		}
	}
	
	public void setState(int newState) {
		synchronized(stateLock) {
			state = newState;
			// Observers are called in registration order while stateLock is held.
			for (StateObserver o : (Vector<StateObserver>)stateObservers) {
				o.onStateChanged(newState);
			}
		}
	}

	public void resendStalePosition() {
		synchronized (locationLock) {
			long time = DriverSettings.getInstance().getCorrectedTime();

			//Если координаты давно не обновлялись - переключаемся на координаты по умолчанию
			//или на последние сохранённые
			boolean locationUpdateNeeded = (lastFixTime != 0)
					&& (Math.abs(time - lastLocationTime)) > minUpdateIntervalMs * 12 * 3;

			// With the default 5000 ms interval the limit is 5000 × 12 × 3 = 180 000 ms, so more
			// than 3 minutes without a broadcast cycle counts as stale. lastFixTime is zeroed
			// below, which means this block runs once per gap until a new reading arrives.
			if (locationUpdateNeeded) {
				
				//Сбрасываем время последней фиксации
				lastFixTime = 0;

				// Сбросим данные о последней координате
				resetLastLocation();
				
				//Удаляем прежние сохранённые записи скорости. 
				SpeedTracker.reset();
				
				Vector listenerList = null;

				//создаём локальную копию списка получателей
				synchronized(listeners) {		
					// Callbacks run on a copy, so registrations made during a callback don't alter
					// this loop.
					listenerList = (Vector)listeners.clone();
				}
				
				//производим рассылку уведомлений об изменении координат
				boolean useDefaultPoint = !LatLng.isNullOrZero(defaultPoint) && defaultSetTime < (3 * minUpdateIntervalMs * 8);
				// A qualifying non-zero default point is sent with isDefault true; otherwise the
				// last cached coordinates go out with isDefault false.
				double lat = useDefaultPoint ? defaultPoint.latitude: lastLatitude; 
				double lng = useDefaultPoint ? defaultPoint.longitude: lastLongitude;
				
				for (CoordinateListener listener: (Vector<CoordinateListener>)listenerList) {
					log("Отправляем координаты слушателю");
					try {
						// Speed and the last argument are 0 because no live reading backs this
						// call; a failing listener is logged and the rest still run.
						listener.onCoordinatesUpdated(useDefaultPoint, lat, lng, 0, time, 0);
					} catch (Exception e) {
						ErrorReporter.logError("Ошибка при отправке сообщения об изменении местоположения: " + e.getMessage(), e);
					}
				}
				
			}
		}
	}
	
	public boolean isGpsEnabled() {
		try {
			boolean isGpsEnabled = false;
			if (locationManager == null)
				return false;
			
			// Exceptions from the manager are logged and treated as disabled.
			isGpsEnabled = locationManager.isProviderEnabled(LocationManager.GPS_PROVIDER);
			if (DefaultValues.isDisabled())
				AppLog.logInfo("GPS: Проверили доступность GPS: " + isGpsEnabled);
			return isGpsEnabled;
		} catch (Exception e) {
			AppLog.logException(e);
			return false;
		}
	}
	
	// Приходят непустые координаты и приёмник в состоянии 2
	public boolean hasGoodSignal() {
		// This is true only after non-zero coordinates arrived and the provider state is 2.
		return validCoords&& (state == 2);		
	}
	
	/**
	 * Returns latitude and longitude from the provider's last known GPS location. Without one, it
	 * falls back to defaultPoint only if that was set less than 3 × minUpdateIntervalMs ago (15
	 * 000 ms by default) on the wall clock; otherwise it returns null.
	 */
	public Vector getCurrentPosition() {
		log("Запросли текущее положение");
		Vector result = new Vector();
		Location location = locationManager.getLastKnownLocation(LocationManager.GPS_PROVIDER);
		if (location == null) {
			
			LatLng defPoint = defaultPoint;
			if (!LatLng.isNullOrZero(defPoint)
					&& Math.abs(System.currentTimeMillis() - defaultSetTime) < 3 * minUpdateIntervalMs) {
				result.add(defPoint.latitude);
				result.add(defPoint.longitude);
			} else {
				log("Запросли текущее положение - не смогли получить");
				return null;
			}
		} else {
			result.add(location.getLatitude());
			result.add(location.getLongitude());
		}
		log("Запросли текущее положение - вернули: " + result.get(0) + ", "+ result.get(1));
		return result;
	}
	
	//Состояние уровня сигнала - приём корректных координат
	boolean validCoords = false;

	/**
	 * With lastLocation null, the next reading that passes the throttle in onLocationChanged
	 * starts speed tracking but is not broadcast.
	 */
	public void resetLastLocation() {
		lastLocation = null;
		lastLocationTime = 0;
	}
	
	/**
	 * Обработчик события изменения местоположения по данным GPS
	 */

	public void onLocationChanged(Location location) {
		
		// Stamped for every reading, throttled or not.
		lastUpdateTime = System.currentTimeMillis();

		synchronized (locationLock) {
			long time = DriverSettings.getInstance().getCorrectedTime();
			double locationLatitude = location.getLatitude();
			lastLatitude = locationLatitude;
			double locationLongitude = location.getLongitude();
			lastLongitude = locationLongitude;
			//Последнее сообщение, пришедшее с датчика
			double bearing = location.getBearing();
			lastBearing = bearing;
			log("GPSLocationListener.onLocationChanged Пришли изменения по GPS:" + locationLatitude + ", " + locationLongitude);
			// lastFixTime is set for every reading, which keeps fillCachedPosition and
			// resendStalePosition current even between broadcasts.
			synchronized (fixLock) {
				lastLatitude = locationLatitude;
				lastLongitude = locationLongitude;
				lastFixTime = time;
				lastBearing = bearing;
			}

			// A reading with latitude or longitude exactly 0 counts as empty; the state changes
			// only on transitions, so observers are not called on every reading.
			if (!SpeedTracker.isZeroCoordinate(locationLatitude, locationLongitude)) {
				//Если уведомлений ещё не было - уведомляем об изменении статуса GPS
				if (!validCoords) {
					validCoords = true;
					log("Пришли непустые координаты - выставляем признак, что получаем идут координаты с приёмника");
					setState(2);
				}
			} else {
				//Если уведомление об изменении статуса уже было - надо его сбросить и уведомить.
				if (validCoords) {
					validCoords = false;
					log("Пришли пустые координаты - сбрасываем признак, что получаем идут координаты с приёмника");
					setState(1);
				}
			}
			
			//Интервал, спустя который можно пересчитывать скорость
			if (Math.abs((time - lastLocationTime) / 1000d) > 2d) { 
				//создаём локальную копию списка получателей
				Vector listenerList = null;

				// Reached only when more than 2 s have passed since the last cycle; a reading 1.5
				// s after the previous one updates the cache and state but not speed or listeners.
				synchronized(listeners) {
					listenerList = (Vector)listeners.clone();
				}

                //Если есть инфа о скорости - используем её, если нет - считаем
				if (location.hasSpeed()) {
					double atSpeed = (double) (location.getSpeed());
					// Provider speed is in m/s, and × 3.6 gives km/h: 10 m/s becomes 36 km/h. It
					// replaces the average outright instead of adding a sample.
					SpeedTracker.setAverageSpeed(atSpeed * 3.6);
				} else {
					// Without provider speed, a sample is computed from the distance since the
					// previous point over deltaT; the first reading after a reset adds none.
					if (lastLocation != null) {
						long deltaT = time - lastLocationTime;
						SpeedTracker.addSpeedSample(SpeedTracker.computeSpeed(locationLatitude, locationLongitude, deltaT));
					}
				}
				
				log("Средняя скорость: " + SpeedTracker.getAverageSpeed());

				// Set before the loop, so the next 2-second window is measured from this reading.
				lastLocationTime = time;
				// Captured before lastLocation changes; on the first processed reading listeners
				// are skipped.
				boolean firstFix = lastLocation == null;
				lastLocation = location;
				for(CoordinateListener listener: (Vector<CoordinateListener>) listenerList) {
					log("Отправляем координаты слушателю");
                    try {
						// Рассылка только при наличии предыдущей точки
						if (!firstFix) {
							// The time passed is the reading's own time, not the corrected clock,
							// and the bearing, truncated to int, fills the last argument.
							listener.onCoordinatesUpdated(false, locationLatitude, locationLongitude, SpeedTracker.getAverageSpeed(), location.getTime(), (int) bearing);
						}
					} catch (Exception e) {
						ErrorReporter.logError("Ошибка при отправке сообщения об изменении местоположения: " + e.getMessage(), e);
					}
				}
			}
		}
		
	}
	
	public void onProviderDisabled(String provider) {
		// Clearing validCoords lets the next non-zero reading raise state 2 again.
		validCoords = false;
		setState(0);
	}

	public void onProviderEnabled(String provider) {
		setState(1);
	}
	
	/**
	 * Обрабатываем сообщения об изменении состояния прослушивания GPS
	 */
	public void onStatusChanged(String provider, int status, Bundle extras) {
		// Maps provider status onto the same 0/1/2 scale; any other status leaves the state
		// unchanged.
		switch (status) {
			case LocationProvider.OUT_OF_SERVICE:
				setState(0);
				break;
			case LocationProvider.TEMPORARILY_UNAVAILABLE:
				setState(1);
				break;
			case LocationProvider.AVAILABLE:
				setState(2);
				break;
		}

		// The count comes from the "satellites" extra, or 0 when extras are null or lack it.
		satelliteCount = extras != null && extras.containsKey("satellites") ? extras.getInt("satellites", 0) : 0;
		lastUpdateTime = System.currentTimeMillis();
	}
	
	/**
	 * Reads the cache without fixLock; the value is 0 until a reading arrives.
	 */
	public static double getLatitude() {
 		return lastLatitude;
	}
	
	public static double getLongitude() {
		return lastLongitude;
	}
	
	public static LatLng getLastPosition() {
		LatLng p = null;
		try {
			// p stays null only if the LatLng constructor throws, after the exception is logged.
			p = new LatLng(lastLatitude, lastLongitude);
		} catch (Exception e) {
			AppLog.logException(e);
		}

		return p;
	}

	}
