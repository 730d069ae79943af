/*
 * Wheel adapter that shows each ZoneInfo entry by its name.
 */
package ru.calbeto.taxi.driver.activity;

import android.content.Context;

import ru.calbeto.taxi.driver.app.zone.ZoneInfo;
import ru.calbeto.taxi.driver.ui.controls.wheel.adapters.ItemsWheelAdapter;

class ServiceDeskWheelAdapter extends ItemsWheelAdapter {

    final SeviceDeskActivity activity;

    ServiceDeskWheelAdapter(SeviceDeskActivity activity,
            Context context, ZoneInfo[] items) {
        super(context, items);
        this.activity = activity;
    }

    @Override
    public CharSequence getTitle(int index) {
        // Relies on the constructor's items being a ZoneInfo array; any other type makes the cast
        // fail, and an index outside the array throws.
        ZoneInfo item = ((ZoneInfo[]) items)[index];
        return item.name;
    }

}
