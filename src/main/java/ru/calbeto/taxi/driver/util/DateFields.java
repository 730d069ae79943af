/*
 * Splits a millisecond timestamp into Calendar fields in the default time zone, ordered second,
 * minute, hour, day, zero-based month, year; FormatUtils.formatDateTime reads them by these
 * indexes.
 */
package ru.calbeto.taxi.driver.util;

import java.util.Calendar;
import java.util.Date;

public class DateFields
{
	/**
	 * получить поля даты
	 */
	public static int[] toDateFields(long time)
	{
		Calendar date = Calendar.getInstance();
		date.setTime(new Date(time));

		int[] dateFields = new int[] { date.get(Calendar.SECOND), date.get(Calendar.MINUTE), date.get(Calendar.HOUR_OF_DAY),
													date.get(Calendar.DAY_OF_MONTH), date.get(Calendar.MONTH), date.get(Calendar.YEAR) };
		return dateFields;
	}
}
