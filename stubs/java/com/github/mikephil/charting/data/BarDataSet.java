// Plain stand-in for MPAndroidChart's BarDataSet (the library is not served by any registry):
// the bars of one series, their colour, the colour of a highlighted bar and whether the values
// are written on the bars.
package com.github.mikephil.charting.data;

import android.graphics.Color;

import java.util.ArrayList;
import java.util.List;

public class BarDataSet {

    private final List<BarEntry> values;
    private final String label;
    private int color = Color.rgb(140, 234, 255);
    private int highLightColor = Color.BLACK;
    private boolean drawValues = true;

    public BarDataSet(List<BarEntry> values, String label) {
        this.values = values == null ? new ArrayList<BarEntry>() : values;
        this.label = label;
    }

    public String getLabel() {
        return label;
    }

    public int getEntryCount() {
        return values.size();
    }

    public BarEntry getEntryForIndex(int index) {
        return values.get(index);
    }

    public void setColor(int color) {
        this.color = color;
    }

    public int getColor() {
        return color;
    }

    public void setHighLightColor(int color) {
        this.highLightColor = color;
    }

    public int getHighLightColor() {
        return highLightColor;
    }

    public void setDrawValues(boolean enabled) {
        this.drawValues = enabled;
    }

    public boolean isDrawValuesEnabled() {
        return drawValues;
    }

    /**
     * Recomputed from the list on every call, not cached as in MPAndroidChart; an empty set gives
     * 0 here, where the library gives Float.MAX_VALUE (and -Float.MAX_VALUE for getYMax).
     */
    public float getYMin() {
        float min = Float.MAX_VALUE;
        for (BarEntry e : values)
            min = Math.min(min, e.getY());
        return values.isEmpty() ? 0 : min;
    }

    public float getYMax() {
        float max = -Float.MAX_VALUE;
        for (BarEntry e : values)
            max = Math.max(max, e.getY());
        return values.isEmpty() ? 0 : max;
    }
}
