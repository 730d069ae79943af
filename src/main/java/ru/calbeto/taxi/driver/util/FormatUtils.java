package ru.calbeto.taxi.driver.util;

import android.content.Context;
import android.text.TextUtils;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.UUID;
import java.util.Vector;

import ru.calbeto.taxi.driver.model.ResourceStore;
import ru.calbeto.utils.geo.codec.Base64Codec;

/**
 * Static text helpers. The three suffix fields are a cache shared by every caller; the getters
 * fill them on first use.
 */
public final class FormatUtils {
	
	public static String hourSuffix;
	public static String minuteSuffix;
	public static String secondSuffix;


	/**
	 * Генерирует новый UUID и возвращает его в виде String без дефисов.
	 * 
	 * @return уникальный идентификатор
	 *         
	 * <table>
	 * <tr><td>	FormatUtils.generateId().length;	</td><td>	 	==	</td><td>	32;	</td></tr>
	 * <tr><td>	FormatUtils.generateId().matches('[a-z0-9\\-]+');	</td><td>	 	==	</td><td>	true;	</td></tr>
	 * </table>
	 */ 
	/*@ non_null */
	public static final String generateId() {
		StringBuilder work = new StringBuilder(UUID.randomUUID().toString());
		int pos = -1;
		// The loop stops at the first hyphen found at index 0 or when none remain. UUID text never
		// starts with one, so all four go, e.g. 36 characters become 32.
		while((pos = work.indexOf("-")) > 0)
			work.deleteCharAt(pos);
		return work.toString();
	}

	public static String formatDecimal(double number, char decimalSep, int precision)
	{
		String s;
		// Whole values print without a fraction: 3.0 gives "3".
		if (MathUtils.isZero(number - (int) number))
			s = (int) number + "";
		else
		{
			if (precision > 0)
				s = String.format("%." + precision + "f", number);
			else
				s = String.format("%f", number);
			s = s.replace(',', decimalSep);
		}
		return s;
	}
	
	public static String formatDecimal(double number, int precision)
	{
		return formatDecimal(number, '.', precision);
	}

	public static String formatNumber(double value, int decimals)
	{
		return formatTrimmed(value, decimals);
	}


	/**
	 * Truncates rather than rounds. 1.239 with 2 decimals gives prec 100, l 123, intPart 1 and
	 * fraction 23, so "1.23". With trim and a zero fraction only the integer is returned: 2.0
	 * gives "2".
	 */
	public static String formatFixed(double number, int decimals, boolean trim)
	{
		StringBuilder result = new StringBuilder();
		if(number < 0) result.append("-");
		double num = Math.abs(number);
		long prec = Double.valueOf(Math.pow(10, decimals)).longValue();
		long l = Double.valueOf(prec * num).longValue();
		long intPart = l / prec;
		result.append(intPart);
		l -= intPart * prec;
		if(decimals > 0 && (!trim || l > 0))
		{
			result.append(".").append(l);
			// The fraction is zero-padded to the given width: 1.5 with 2 decimals gives l 50, so
			// "1.50".
			return (number < 0 ? "-" : "") + String.format("%d.%0" + decimals + "d", intPart, l);
		}
		return result.toString();
	}
	
	public static String padTime(long value)
	{
		if (value < 10)
			return padTwoDigits((int) value);
		return String.valueOf(value);
	}

	/**
	 * Null and empty text come back unchanged. A cut result is maxlen plus three dots long.
	 */
	public static String truncate(int maxlen, String text)
	{
		if (isBlankString(text))
			return text;
		if (text.length() <= maxlen)
			return text;
		return text.substring(0, maxlen) + "...";
	}

	/**
	 * добавляет ноль в начале, если значение числа однозначное
	 * 
	 */
	public static String padTwoDigits(int value)
	{
		if (value < 10)
			return "0" + String.valueOf(value);
		return String.valueOf(value);
	}

	/**
	 * Форматирует отметку времени с использованием заданного шаблона (например,
	 * "yyyy-MM-dd'T'HH:mm:ssZ").
	 * 
	 * @param time Отметка времени в миллисекундах.
	 * @param format Шаблон даты (см. {@link java.text.SimpleDateFormat}).
	 * @return Отформатированная отметка времени.
	 */
	public static String formatDate(long time, final String format)
	{
		// A new formatter is made on every call, using the default locale and time zone.
		final SimpleDateFormat formatter = new SimpleDateFormat(format);
		final Calendar calendar = Calendar.getInstance();
		calendar.setTimeInMillis(time);
		return formatter.format(calendar.getTime());
	}

	static final String getHourSuffix(Context context)
	{
		// Once the field is non-empty it is kept for the life of the process. Later resource
		// changes are not picked up.
		if (isEmptyString(hourSuffix))
			hourSuffix = (!isEmptyString(ResourceStore.getString(context, (short) 267)) ? 
							ResourceStore.getString(context, (short) 267) + ". " : "ч. ");
		return hourSuffix;
	}	
	
	static final String getMinuteSuffix(Context context)
	{
		if (isEmptyString(minuteSuffix))
			minuteSuffix = (!isEmptyString(ResourceStore.getString(context, (short) 268)) ? 
											ResourceStore.getString(context, (short) 268) + ". " : "м. ");
		return minuteSuffix;
	}	

	static final String getSecondSuffix(Context context)
	{
		if (isEmptyString(secondSuffix))
			secondSuffix = (!isEmptyString(ResourceStore.getString(context, (short) 269)) ? 
											ResourceStore.getString(context, (short) 269) + "." : "с.");
		return secondSuffix;
	}	

	/**
	 * Возвращает продолжительность в формате H:MM:SS или, если секунды скрыты, H:MM.
	 * 
	 * @param duration время, выраженное в миллисекундах
	 * @param hideSeconds не показывать секунды, если установлено на true
	 * @return Отформатированное отображение продолжительности
	 * 
	 * <table>
	 * <tr><td>	FormatUtils.formatDuration(context, 30 * 1000, false);	</td><td>	 	== 	</td><td>	"0:00:30";	</td></tr>
	 * <tr><td>	FormatUtils.formatDuration(context, 30 * 1000, true);	</td><td>	 	== 	</td><td>	"0:00";	</td></tr>
	 * <tr><td>	FormatUtils.formatDuration(context, -30 * 1000, false);	</td><td>	 	== 	</td><td>	"0:00:30";	</td></tr>
	 * <tr><td>	FormatUtils.formatDuration(context, -30 * 1000, true);	</td><td>	 	== 	</td><td>	"0:00";	</td></tr>
	 * </table>
	 */
	public static String formatDuration(Context context, long duration, boolean hideSeconds)
	{
		return formatDurationParts(context, duration, true, true, !hideSeconds, true);
	}

	private static String formatDurationParts(Context context, long milli, boolean showHours, boolean showMinutes, boolean showSeconds,
			boolean useDelimiters)
	{
		final StringBuffer result = new StringBuffer();
		// Negative durations are formatted by their magnitude.
		if (milli < 0)
			milli *= -1;
		// 3,725,000 ms gives 1 h, 2 min and 5 s, so "1:02:05". Hours are neither padded nor
		// capped.
		final long hours = milli / (60 * 60 * 1000);
		final long minutes = (milli - hours * (1000 * 60 * 60)) / (1000 * 60);
		final long seconds = (milli - hours * (1000 * 60 * 60) - minutes * (1000 * 60)) / 1000;

		final String sHours = String.valueOf(hours);
		final String sMinutes = padTime(minutes);
		final String sSeconds = padTime(seconds);

		if (useDelimiters)
		{
			result.append((showHours ? sHours : ""));
			result.append(((showHours && showMinutes) ? ":" : ""));
			result.append((showMinutes ? sMinutes : ""));
			// A colon goes before the seconds only when something is printed ahead of them.
			result.append(((showSeconds && (showHours || showMinutes)) ? ":" : ""));
			result.append((showSeconds ? sSeconds : ""));
		}
		else
		{
			result.append((showHours ? sHours : ""));
			result.append((showHours ? getHourSuffix(context) : ""));
			result.append((showMinutes ? sMinutes : ""));
			result.append((showMinutes ? getMinuteSuffix(context) : ""));
			result.append((showSeconds ? sSeconds : ""));
			result.append((showSeconds ? getSecondSuffix(context) : ""));
		}

		return result.toString();
	}

	/**
	 * Обрезает строку до заданной длины, при необходимости добавляя многоточие
	 * 
	 * @param text исходная строка
	 * @param width максимальная длина
	 * @param appendEllipsis добавить ли многоточие
	 * 
	 * @return обрезанная строка или исходный текст, если он пуст или не длиннее width
	 * 
	 * <table>
	 * <tr><td>	FormatUtils.truncateWithEllipsis(null, 1, false);	</td><td>	 	== 	</td><td>	null;	</td></tr>
	 * <tr><td>	FormatUtils.truncateWithEllipsis("", 1, false);	</td><td>	 	== 	</td><td>	"";	</td></tr>
	 * <tr><td>	FormatUtils.truncateWithEllipsis("a", 2, false);	</td><td>	 	== 	</td><td>	"a";	</td></tr>
	 * <tr><td>	FormatUtils.truncateWithEllipsis("ab", 2, false);	</td><td>	 	== 	</td><td>	"ab";	</td></tr>
	 * <tr><td>	FormatUtils.truncateWithEllipsis("abc", 2, false);	</td><td>	 	== 	</td><td>	"ab";	</td></tr>
	 * </table>
	 */
	public static String truncateWithEllipsis(final String text, int width, boolean appendEllipsis)
	{
		// The ellipsis is one character, so a cut result is width+1 long.
		return isEmptyString(text) || (text.length() <= width) ? text : (text.substring(0, width) + (appendEllipsis ? "…" : ""));
	}

	/**
	 * Подставляет значение вместо {0}; прочие фрагменты в фигурных скобках остаются без изменений.
	 * 
	 * @param format шаблон текста
	 * @param value значение, которое заменит {0}
	 */
	public static String fillPlaceholders(String format, String value)
	{
		// pl collects an open brace fragment. "".endsWith(pl) is true only while pl is empty.
		// "a{0}b{1}" with "X" gives "aXb{1}".
		String s = "";
		String pl = "";
		for (int i = 0; i < format.length(); i++)
		{
			char c = format.charAt(i);
			if (!"".endsWith(pl))
			{
				if ((pl = pl + c).equals("{0}"))
				{
					s += value;
					pl = "";
				}
				else if (c == '}')
				{
					s += pl;
					pl = "";

				}
			}
			else
			{
				if (c == '{')
					pl += c;
				else
					s += c;

			}
		}
		// A brace fragment still open at the end is kept as written.
		if (!"".endsWith(pl))
			s += pl;

		return s;
	}
	
	public static final boolean isBlankString(String string) {
		return FormatUtils.isEmptyString(string);
	}

	public static final boolean isBlank(CharSequence string) {
		// Concatenation turns null into "null", so a null argument does not count as empty.
		return FormatUtils.isEmptyString("" + string);
	}

	public static String replaceIfPresent(final String text, final String subtext, final String newtext)
	{
		// subtext is a regular expression and newtext is a replaceAll replacement pattern.
		return isBlankString(text) ? text : 
				isBlankString(subtext) ? text : text.replaceAll(subtext, newtext);
	}
	
	/**
	 * Применяет маску к цифрам введенного текста.
	 * 
	 * @param s		введенный текст
	 * @param mask		маска, где '_' обозначает место цифры
	 * @param number		сюда добавляются цифры введенного текста
	 * @param prevString	предыдущий текст
	 * @param number_zero	набор цифр, при котором во время удаления отбрасывается последняя цифра
	 * @return текст по маске или только цифры, если их больше, чем мест в маске
	 */
	public static String applyDigitMask(String s, String mask, StringBuilder number, String prevString, String number_zero)
	{
		// Remove non-digit characters
		String user = s.toString();
		// Mask "(___) ___" with digits "1234" gives "(123) 4". Filling stops once the digits run
		// out.
		String rawmaskentryuser = user.replaceAll("[^\\d]", "");
		// When the digits equal number_zero and the text has shrunk, the last digit is dropped, so
		// deleting a mask character also removes a digit.
		if (rawmaskentryuser.equalsIgnoreCase(number_zero) && prevString.length() > user.length())
		{
			rawmaskentryuser = rawmaskentryuser.substring(0, rawmaskentryuser.length() - 1);
		}
		
		String button_mask = "";
		int mul = 0;
		for (int f = 0; f < mask.length(); f++)
			if (mask.charAt(f) == '_') mul++;
		
		int len = rawmaskentryuser.length();
		// number gets the digits in every case, before the overflow return.
		number.append(rawmaskentryuser);
		if (len > mul)
			return rawmaskentryuser;
		int pos = 0;
		int sign = 0;
		while (len > 0 && pos < mask.length())
		{
			if (mask.charAt(pos) == '_')
			{
				button_mask += rawmaskentryuser.charAt(pos - sign);
				len--;				
			}
			else {
				button_mask += mask.charAt(pos);
				sign++;
			}
			pos++;
		}		
		return button_mask;
	}

	public static String decodeSeparators(String s)
	{
		// Both newline markers become spaces. The escaped "##--##" is restored to a literal "#-#".
		return isBlankString(s) ? s : s
				.replace("#\\#", " ")
				.replace("#-#", " ")
				.replace("##--##", "#-#")
				;
	}

	public static String encodeNewlines(String s, String replacement)
	{
		// An existing "#-#" is escaped first so it is not read back as a newline. "a#-#b\nc"
		// encodes to "a##--##b#-#c", and decodeNewlines restores the original.
		return isBlankString(s) ? s : s
				.replace("#-#", "##--##")
				.replace("\n", replacement)
				;
	}

	public static String escapeNewlines(String basereport)
	{
		return encodeNewlines(basereport, "#-#");
	}

	public static String decodeNewlines(String text) 
	{
		return isBlankString(text) ? text : text
				.replace("#\\#", "\n")
				.replace("#-#", "\n")
				.replace("##--##", "#-#")
				;
	}

	/**
	 * разделить строку на список подстрок по дилимитеру
	 */
	public static Vector splitValues(String values, String delimiter, boolean trim)
	{
		Vector result = new Vector();
		// Empty input yields an empty vector. The delimiter is a regex. Trim drops empty pieces
		// only, not whitespace: "a,,b" gives [a, b].
		if (TextUtils.isEmpty(values) || TextUtils.isEmpty(delimiter))
			return result;
		for (String value : values.split(delimiter))
			if (!trim || !TextUtils.isEmpty(value))
				result.add(value);
		return result;
	}

	/**
	 * преобразует список подстрок в строку с дилимитерами
	 */
	public static String joinValues(Vector values, String delimiter, boolean trim)
	{
		if (values == null || values.size() == 0)
			return "";
		StringBuilder result = new StringBuilder();

		boolean began = false;
		// The last element is handled apart so no trailing delimiter is added. With trim, [a, "",
		// b] gives "a,b".
		for (int i = 0; i < values.size() - 1; i++)
		{
			if (trim && isEmptyString((String) values.elementAt(i)))
				continue;
			if (!began)
			{
				result.append((String) values.elementAt(i));
				began = true;
				continue;
			}
			result.append(delimiter).append((String) values.elementAt(i));
		}
		if (!trim || !isEmptyString((String) values.lastElement()))
		{
			if (began)
				result.append(delimiter);
			result.append((String) values.lastElement());
		}
		return result.toString();
	}

	/**
	 * Форматирует дату/время события
	 */
	public static String formatDateTime(boolean onlyTime, long time)
	{
		// A zero time is treated as unset.
		if (time == 0)
			return "***error***";

		// The fields give "dd.MM.yyyy HH:mm", or "HH:mm" when onlyTime is set.
		int[] date = DateFields.toDateFields(time);

		StringBuffer value = new StringBuffer();
		if (!onlyTime)
		{
			value.append(FormatUtils.padTwoDigits(date[3]));
			value.append('.');
			// Calendar.MONTH is zero-based
			value.append(FormatUtils.padTwoDigits(date[4] + 1));
			value.append('.');
			value.append(date[5]);
			value.append(' ');
		}
		value.append(FormatUtils.padTwoDigits(date[2]));
		value.append(':');
		value.append(FormatUtils.padTwoDigits(date[1]));
		return value.toString();

	}

	public static String formatTrimmed(double value, int decimals)
	{
		return formatFixed(value, decimals, true);
	}

	public static String decodeText(String file)
	{
		try
		{
			// Any decoding failure is logged and an empty string is returned.
			return new String(Base64Codec.decode(file), "UTF-8");
		} catch (Exception e)
		{
			ErrorReporter.reportError("Не удалось декодировать строку", e);
			return "";
		}
	}

	public static final boolean isEmpty(CharSequence string) {
		return string == null || FormatUtils.isEmptyString(string.toString());
	}

	public static final boolean isEmptyString(String string) {
		// Only null or zero length counts as empty; whitespace does not.
		return string == null || (string.equalsIgnoreCase(""));
	}

}
