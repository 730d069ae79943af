/*
 * Compares dotted numeric version strings: instances hold parsed parts for compare, which orders
 * part by part and then by count, while comparePrefix parses its strings itself and can stop after
 * a given number of parts.
 */
package ru.calbeto.taxi.driver.util;

/**
 * Сравнение номеров версий
 */
public class VersionNumber
{

	int[] parts;

	public static final VersionNumber EMPTY = new VersionNumber("");

	/**
	 * Создает номер версии из строки
	 * 
	 * @param version версия
	 */
	public VersionNumber(String version)
	{
		// Null or empty gives zero parts, which is how EMPTY is built; a non-numeric part such as
		// "1.b" makes parseInt throw NumberFormatException.
		if (FormatUtils.isEmptyString(version))
			parts = new int[0];
		else
		{
			String[] items = version.split("\\.", 0);
			parts = new int[items.length];
			for (int i = 0; i < items.length; i++)
				parts[i] = Integer.parseInt(items[i]);
		}
	}

	public static final int compare(VersionNumber op1, VersionNumber op2)
	{
		int min = Math.min(op1.parts.length, op2.parts.length);
		for (int i = 0; i < min; i++)
		{
			if (op1.parts[i] < op2.parts[i])
				return -1;
			if (op1.parts[i] > op2.parts[i])
				return 1;
		}
		// When the common parts are equal the longer version wins, so "1.2.0" is greater than
		// "1.2".
		if (op1.parts.length > op2.parts.length)
			return 1;
		if (op1.parts.length < op2.parts.length)
			return -1;
		return 0;
	}

	public static CompareResult comparePrefix(String op1, String op2, int precision)
	{
		CompareResult result = CompareResult.Unknown;
		if (FormatUtils.isBlankString(op1) && !FormatUtils.isBlankString(op2))
			return CompareResult.Less;
		if (!FormatUtils.isBlankString(op1) && FormatUtils.isBlankString(op2))
			return CompareResult.More;
		if (FormatUtils.isBlankString(op1) && FormatUtils.isBlankString(op2))
			return CompareResult.Equal;
		String[] bits1 = op1.split("\\.");
		String[] bits2 = op2.split("\\.");
		int min = Math.min(bits1.length, bits2.length);
		// With precision 2, "1.2.3" and "1.2.9" are Equal; with precision 3, "1.2" against "1.2.5"
		// compares two parts, then the shorter one gives Less.
		if (min >= precision)
		{
			for (int i = 0; i < precision; i++)
			{
				int b1 = Integer.parseInt(bits1[i]), b2 = Integer.parseInt(bits2[i]);
				if (b1 > b2)
					return CompareResult.More;
				if (b1 < b2)
					return CompareResult.Less;
			}
			return CompareResult.Equal;
		}
		else
		{
			for (int i = 0; i < min; i++)
			{
				int b1 = Integer.parseInt(bits1[i]), b2 = Integer.parseInt(bits2[i]);
				if (b1 > b2)
					return CompareResult.More;
				if (b1 < b2)
					return CompareResult.Less;
			}
			if (bits1.length > bits2.length)
				return CompareResult.More;
			else if (bits1.length < bits2.length)
				return CompareResult.Less;
			else
				return CompareResult.Equal;
		}
	}
}
