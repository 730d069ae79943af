/*
 * A ListItem2 with empty title and text that only carries two ints. The first is passed in as
 * summary.
 */
package ru.calbeto.taxi.driver.ui;

public class IntPairItem extends ListItem2 {

	int first;
	int second;
	
	public IntPairItem(int summary, int second) {
		super("", "", 0);
		this.first = summary;
		this.second = second;
	}

	public int getFirst() {
		return first;
	}

	public int getSecond() {
		return second;
	}

}
