/*
 * Gives one more than the floor of the binary logarithm for values of 1 and above, and 0 below 1.
 */
package org.osmdroid.views.a;

public class a {

    /**
     * Counts how many powers of two (1, 2, 4, ...) do not exceed the given value.
     */
    public static int a(float n) {
        int result = 0;
        // For n below 1 the result is 0. For n = 5, the values 1, 2 and 4 are counted, giving 3.
        for (int i = 1; !(i > n); i *= 2, result++) ;
        return result;
    }
}
