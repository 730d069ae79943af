// Plain stand-in for MPAndroidChart's BarEntry (the library is not served by any registry):
// one bar, at x with the height y.
package com.github.mikephil.charting.data;

public class BarEntry extends Entry {

    public BarEntry(float x, float y) {
        super(x, y);
    }
}
