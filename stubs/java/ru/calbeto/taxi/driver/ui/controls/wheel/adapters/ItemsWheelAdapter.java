// Plain stand-in for the spinner-wheel widget this app repackaged (not served by any registry):
// a wheel adapter over an array whose subclasses give each item's title.
package ru.calbeto.taxi.driver.ui.controls.wheel.adapters;

import android.content.Context;

import ru.calbeto.taxi.driver.ui.controls.wheel.adapter.ArrayWheelAdapter;

public abstract class ItemsWheelAdapter<T> extends ArrayWheelAdapter<T> {

    public ItemsWheelAdapter(Context context, T[] items) {
        super(context, items);
    }

    @Override
    public abstract CharSequence getTitle(int index);
}
