// Plain stand-in for MPAndroidChart's OnChartValueSelectedListener (the library is not served by
// any registry): told when a tap highlights an entry and when the highlight is cleared.
package com.github.mikephil.charting.listener;

import com.github.mikephil.charting.data.Entry;
import com.github.mikephil.charting.highlight.Highlight;

public interface OnChartValueSelectedListener {

    void onValueSelected(Entry e, Highlight h);

    void onNothingSelected();
}
