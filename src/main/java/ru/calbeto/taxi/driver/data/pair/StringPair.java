/*
 * Holds two public mutable strings; the no-argument constructor makes both empty.
 */
package ru.calbeto.taxi.driver.data.pair;

public class StringPair
{
	public StringPair()
	{
		this("","");
	}
	
	public StringPair(String first, String second)
	{
		this.first = first;
		this.second = second;
	}
	
	public String first;
	public String second;
}
