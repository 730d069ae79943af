/*
 * A ByteItem that also carries an int beside its byte.
 */
package ru.calbeto.taxi.driver.ui;

public class ByteIntItem extends ByteItem {

	public int extra;

	public ByteIntItem(byte value, int extra) {
		super(value);
		this.extra = extra;
	}

}
