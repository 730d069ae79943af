// Plain stand-in for MPAndroidChart's BarData (the library is not served by any registry):
// the data sets a bar chart shows.
package com.github.mikephil.charting.data;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class BarData {

    private final List<BarDataSet> dataSets;

    public BarData(BarDataSet... dataSets) {
        this.dataSets = new ArrayList<BarDataSet>(Arrays.asList(dataSets));
    }

    public int getDataSetCount() {
        return dataSets.size();
    }

    public BarDataSet getDataSetByIndex(int index) {
        // An index out of range throws here, where MPAndroidChart returns null.
        return dataSets.get(index);
    }

    /** Sets whether the values are written on the bars, for every data set. */
    public void setDrawValues(boolean enabled) {
        for (BarDataSet set : dataSets)
            set.setDrawValues(enabled);
    }
}
