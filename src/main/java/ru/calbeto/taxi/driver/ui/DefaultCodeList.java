/*
 * Vector that starts out holding the single Integer 7. OrderRow.create passes one in.
 */
package ru.calbeto.taxi.driver.ui;

import java.util.Vector;

final class DefaultCodeList extends Vector {

	DefaultCodeList() {
		super.add(Integer.valueOf(7));
	}

}
