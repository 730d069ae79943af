package ru.calbeto.location;

import java.util.Enumeration;
import java.util.Vector;

import ru.calbeto.taxi.driver.DefaultValues;
import ru.calbeto.taxi.driver.util.ErrorReporter;
import ru.calbeto.utils.geo.GeoUtils;

/**
 * All state is static and unsynchronized. GpsListener calls it while holding locationLock.
 */
public class SpeedTracker {
	static double earthRadiusKm = 6371.01;
	/**
	 * In kilometres, so 10 m. Smaller moves yield no speed.
	 */
	public static double minDistance = 0.010;
	/**
	 * Removal happens before adding and only when size exceeds this, so up to 4 samples are kept.
	 */
	public static int maxSamples = 3;
	static final Double defaultValue = DefaultValues.DEFAULT_DOUBLE;
	static long elapsedMillis = 0;
	
	private static Double prevLatitude = defaultValue;
	private static Double prevLongitude = defaultValue;
	
	public static Double maxSpeed = defaultValue;
	public static Double averageSpeed = defaultValue;
	public static Double lastSpeed = defaultValue;
	public static Vector speedSamples = new Vector();
	
	public static final double getAverageSpeed() {
		// Values smaller in magnitude than the smallest positive double are reported as 0.
		return Math.abs(averageSpeed) < Double.MIN_VALUE ? 0 :averageSpeed;
	}
	
	/**
	 * Returns km/h, or defaultValue when no speed can be derived. The first valid point only
	 * primes the previous coordinates and banks deltaT.
	 */
	public static final Double computeSpeed(Double currLatitude, Double currLongitude, long deltaT) {
		Double speedValue = defaultValue;

		//Проверка на всякий случай на ноль, в принципе при расчёте она уже должна сработать.
		if (prevLatitude.equals(defaultValue) || prevLongitude.equals(defaultValue) ||
			currLatitude.equals("0.0")|| currLongitude.equals("0.0"))
		{
			prevLatitude = currLatitude;
			prevLongitude = currLongitude;
		} else { // Есть смысл считать скорость только тогда, если и запомнена
			// и текущая точка - корректные.

			Double distance = GeoUtils.distanceKm(prevLatitude, prevLongitude, currLatitude, currLongitude);
		
			// Чтение накопленного времени из статической переменной
			double elapsedMillisCurr = elapsedMillis + deltaT;
			
			// если отьезд от прошлой точки меньше погрешности - не фиксируем расчет
			// скорости

			if (distance < 0 || distance < minDistance) {
				// The previous point is kept and the time of a move under minDistance is banked.
				elapsedMillis += deltaT;
				return speedValue;
			}

			prevLatitude = currLatitude;
			prevLongitude = currLongitude;
			// Обнуление переменной, хранящей прошедшее время, после сохранения
			// значения в локальную переменную.
			elapsedMillis = 0;

			// расчет скорости в км.ч

			if (Math.abs(elapsedMillisCurr / 3600000d) < Double.MIN_VALUE) {
				speedValue = defaultValue;
			} else {
				// For example, 0.5 km over 60000 ms is 0.5 / (60000 / 3600000) = 30 km/h.
				speedValue = distance / (elapsedMillisCurr / 3600000d);
			}
			return speedValue;
		}
		// Time accumulated while priming is added to the first real interval.
		elapsedMillis += deltaT;
		return speedValue;
	}


	public static final void setAverageSpeed(Double value) {
		averageSpeed = value;
	}




	public static final boolean isZeroCoordinate(double lat, double lng) {
		// True if either coordinate is exactly zero.
		return Math.abs(lat) < Double.MIN_VALUE || Math.abs(lng) < Double.MIN_VALUE;
	}
	
	public static boolean isWithinDistance(double lat1, double lng1, double lat2, double lng2) {
		return GeoUtils.distanceKm(lat1, lng1, lat2, lng2) < minDistance;
	}	
	public static void reset() {
		averageSpeed = lastSpeed = defaultValue;
		// Prior coordinates and maxSpeed survive a reset.
		speedSamples = new Vector();
	}
	
	public static final void addSpeedSample(Double speed) {
		try {
			if (speedSamples.size() > maxSamples)
				speedSamples.removeElementAt(0);

			// Rejected readings are still added as defaultValue and count in the average.
			if (Double.isNaN(speed) || Double.isInfinite(speed) || speed > 250) {
				// Некорректное значение заменяем значением по умолчанию
				speed = defaultValue;
			}

			// Добавляем в стек средней скорости нашу последнюю
			speedSamples.addElement(speed);
			lastSpeed = speed;
			Double avg = defaultValue;

			for (Enumeration<Double> i = speedSamples.elements(); i.hasMoreElements();) {
				Double myValue = (i.nextElement());
				avg = avg + myValue;
				// maxSpeed is a running maximum over all samples ever seen.
				maxSpeed = Math.max(myValue, maxSpeed);
			}

			// расчёт средней скорости

			avg = averageSpeed = (double) (avg / (double) speedSamples.size());

		} catch (Exception e) {

			ErrorReporter.logError("Ошибка при расчёте средней скорости", e);
		}
	}

	/**
	 * Преобразование градусов в градусы и минуты
	 * 
	 * @return целая часть в градусах, дробная - минуты, делённые на 100
	 */
	public static final Double toDegreesMinutes(Double value)
	{
		double degree = Math.floor(value);
		// For example, 55.5 gives 55 + 30/100 = 55.30. For -37.25, floor gives -38, so the result
		// is -38 + 45/100 = -37.55.
		return degree + (60 * (value - degree)) / 100.0;
	}
}
