/*
 * Links chart selection to the driver cabinet. Selecting a value shows its balance entry, and
 * clearing the selection calls the same method.
 */
package ru.calbeto.taxi.driver.activity;

import com.github.mikephil.charting.data.Entry;
import com.github.mikephil.charting.highlight.Highlight;
import com.github.mikephil.charting.listener.OnChartValueSelectedListener;

class DriverChartListener implements OnChartValueSelectedListener {

    final ActivityDriverCabinet cabinet;

    DriverChartListener(ActivityDriverCabinet cabinet) {
        this.cabinet = cabinet;
    }

    @Override
    public void onValueSelected(Entry entry, Highlight highlight) {
        cabinet.showBalanceEntry(entry);
    }

    @Override
    public void onNothingSelected() {
        // Passing null to showBalanceEntry is how the cabinet learns that no entry is selected.
        cabinet.showBalanceEntry(null);
    }
}
