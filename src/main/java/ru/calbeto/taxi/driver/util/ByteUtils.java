/*
 * Keeps only the low eight bits of a value, so byte -1 yields 255.
 */
package ru.calbeto.taxi.driver.util;

public class ByteUtils 
{

	public static int toUnsignedByte(byte value)
	{
		return value & 0xff;
	}

	public static int toUnsignedInt(int value)
	{
		return value & 0xff;
	}
	
}
