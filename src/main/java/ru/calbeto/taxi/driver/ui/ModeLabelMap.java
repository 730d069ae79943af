/*
 * A Hashtable whose constructor stores string resource 151 under the given key. TaxometerView
 * creates it in ensureModeLabel to hold its label overrides for the default mode.
 */
package ru.calbeto.taxi.driver.ui;

import android.content.Context;

import java.util.Hashtable;

import ru.calbeto.taxi.driver.model.ResourceStore;

class ModeLabelMap extends Hashtable
{
    final TaxometerView owner;
    final Context context;
    final Integer key;
    ModeLabelMap(TaxometerView owner, Integer key, Context context)
    {
        super();
        this.owner = owner;
        this.key = key;
        this.context = context;
        put(key, ResourceStore.getString(context, (short) 151));
    }
}
