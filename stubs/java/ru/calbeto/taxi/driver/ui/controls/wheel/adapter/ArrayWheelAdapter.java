// Plain stand-in for the spinner-wheel widget this app repackaged (not served by any registry):
// the items a wheel shows, with the item layout and text view id it is given.
package ru.calbeto.taxi.driver.ui.controls.wheel.adapter;

import android.content.Context;

public class ArrayWheelAdapter<T> {

    protected final Context context;
    protected T[] items;
    private int itemResource;
    private int itemTextResource;
    private boolean emptyItemEnabled;

    public ArrayWheelAdapter(Context context, T[] items) {
        this.context = context;
        this.items = items;
    }

    public int getItemsCount() {
        return items == null ? 0 : items.length;
    }

    /** The text shown for the item at index. */
    public CharSequence getTitle(int index) {
        if (index < 0 || index >= getItemsCount())
            return null;
        T item = items[index];
        return item instanceof CharSequence ? (CharSequence) item : String.valueOf(item);
    }

    public void setItemResource(int itemResource) {
        this.itemResource = itemResource;
    }

    public void setItemTextResource(int itemTextResource) {
        this.itemTextResource = itemTextResource;
    }

    public void setEmptyItemEnabled(boolean emptyItemEnabled) {
        this.emptyItemEnabled = emptyItemEnabled;
    }
}
