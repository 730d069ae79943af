package ru.calbeto.taxi.driver.activity;

import com.github.mikephil.charting.d.d_2;
import com.github.mikephil.charting.data.Entry;
import com.github.mikephil.charting.f.e;

class DriverChartListener implements e {

    final ActivityDriverCabinet cabinet;

    DriverChartListener(ActivityDriverCabinet cabinet) {
        this.cabinet = cabinet;
    }

    /**
     * A highlighted chart entry is shown; the no-argument callback below clears it by passing
     * null.
     */
    @Override
    public void a(Entry entry, d_2 highlight) {
        cabinet.showBalanceEntry(entry);
    }

    @Override
    public void a() {
        cabinet.showBalanceEntry(null);
    }
}
