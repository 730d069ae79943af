/*
 * Mutable holder of one byte, the base for ByteIntItem.
 */
package ru.calbeto.taxi.driver.ui;

public class ByteItem {

	public byte value;
	
	public ByteItem(byte value) {
		this.value = value;
	}

}
