/*
 * Builds the command lists that screens take, turning an int array into a Vector of boxed
 * Integers.
 */
package ru.calbeto.taxi.driver.app;

import java.util.Vector;

/**
 * Command lists for screens, as Vectors of Integer.
 */
public final class CommandList {

	/**
	 * Keeps the given order; a 0 stands for "no command" and is left out.
	 */
	public static Vector of(int[] commands) {
		// Comes back empty, never null, for a null array or one of only zeros. For example, {3, 0,
		// 5} gives [3, 5].
		Vector result = new Vector();
		if (commands != null) {
			for (int i = 0; i < commands.length; i++) {
				if (commands[i] != 0) {
					result.addElement(Integer.valueOf(commands[i]));
				}
			}
		}
		return result;
	}
}
