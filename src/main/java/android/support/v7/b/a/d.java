/*
 * Append helpers for arrays that grow. The caller keeps the array and a separate element count,
 * passes both with the new element, and must keep the returned array, which becomes a larger copy
 * once the old one is full. The int variant holds colors and the Object variant holds state specs.
 */
package android.support.v7.b.a;

import java.lang.reflect.Array;

final class d {
	private d() {
	}

	// Capacity to grow an array holding the given number of elements to.
	public static int a(int currentSize) {
		// 3 gives 8, 10 gives 20.
		if (currentSize <= 4)
			return 8;
		return currentSize * 2;
	}

	/**
	 * Writes the element at index currentSize, so currentSize must equal the caller's element
	 * count.
	 */
	public static int[] a(int[] array, int currentSize, int element) {
		assert (currentSize <= array.length);
		// Grows only when the array is full; callers must use the returned array.
		if (1 + currentSize > array.length) {
			int[] grown = new int[a(currentSize)];
			System.arraycopy(array, 0, grown, 0, currentSize);
			array = grown;
		}
		array[currentSize] = element;
		return array;
	}

	public static Object[] a(Object[] array, int currentSize, Object element) {
		assert (currentSize <= array.length);
		if (1 + currentSize > array.length) {
			// Keeps the runtime component type, so the caller's cast to int[][] holds.
			Object[] grown = (Object[]) Array.newInstance(array.getClass().getComponentType(),
					a(currentSize));
			System.arraycopy(array, 0, grown, 0, currentSize);
			array = grown;
		}
		array[currentSize] = element;
		return array;
	}
}
