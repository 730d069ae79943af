/*
 * Static helpers that filter code lists against DriverSettings and sort single codes into fixed
 * value sets.
 */
package ru.calbeto.taxi.driver.app;

import java.util.Vector;

import ru.calbeto.taxi.driver.DriverSettings;
import ru.calbeto.taxi.driver.util.ByteUtils;

public final class AppUtils {
	/**
	 * Keeps the non-zero codes that DriverSettings allows, boxed as Integer, in input order with
	 * duplicates kept; a null array gives an empty Vector.
	 */
	public static Vector validIds(int[] codes) {
		Vector result = new Vector();
		int i;
		if (codes != null)
			for (i = 0; i < codes.length; i++)
				if (codes[i] != 0)
					if (DriverSettings.getInstance().isCodeAllowed(codes[i]))
						result.addElement(codes[i]);

		return result;
	}
	
	/**
	 * True for newline, '0', space and the range 40 to 47 after conversion by
	 * ByteUtils.toUnsignedInt, or for the last range below.
	 */
	public static boolean isPrintable(int code) {
		int c= ByteUtils.toUnsignedInt(code);
		
		if( c == '\n') {
			return true;
		}
		
		
		if( c == '0') {
			return true;
		}
		
		if( c == ' ') {
			return true;
		}
		
		
		if( 40 <= c && c <= 47) {
			return true;
		}
		
		
		// The last range is tested on the raw low eight bits of code rather than on the converted
		// value.
		c= code & 0xFF;
		
		if( 101 <= c && c <= 150) {
			return true;
		}
		
		return false;
	}
	
	public static boolean isControlCode(int idx){
		int c= ByteUtils.toUnsignedInt(idx);
		
		if(c == 7) {
			return true;
		}
		
		if(c == 37) {
			return true;
		}
		
		if(c == 39) {
			return true;
		}
		
		if(c == 239) {
			return true;
		}
		
		if(c == 255) {
			return true;
		}
		
		return false;		
	}
}
