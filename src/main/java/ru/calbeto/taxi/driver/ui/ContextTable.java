/*
 * A Hashtable tied to a Context and seeded at construction with key 50 mapped to ResourceStore
 * string 193.
 */
package ru.calbeto.taxi.driver.ui;

import android.content.Context;

import java.util.Hashtable;

import ru.calbeto.taxi.driver.model.ResourceStore;

class ContextTable extends Hashtable {

	final Context context;
	
	ContextTable(Context context) {
		this.context = context;
		put(50, ResourceStore.getString(this.context, (short) 193));
	}

}
