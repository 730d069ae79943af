/*
 * Declares two lookups that turn an int value or a ListEntry into an int index.
 */
package ru.calbeto.taxi.driver.ui;

public interface IndexResolver
{
	public int toIndex(int value);
	public int indexOf(ListEntry freeCode);
}
