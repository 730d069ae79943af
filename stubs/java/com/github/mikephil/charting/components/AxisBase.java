// Plain stand-in for MPAndroidChart's AxisBase (the library is not served by any registry):
// what an axis of a chart draws.
package com.github.mikephil.charting.components;

public class AxisBase {

    private boolean enabled = true;
    /**
     * The four flags below are only stored: unlike MPAndroidChart, this stub has no getters for
     * them.
     */
    private boolean drawGridLines = true;
    private boolean drawAxisLine = true;
    private boolean drawLabels = true;
    private boolean drawLimitLinesBehindData = false;

    public void setEnabled(boolean enabled) {
        this.enabled = enabled;
    }

    public boolean isEnabled() {
        return enabled;
    }

    public void setDrawGridLines(boolean enabled) {
        this.drawGridLines = enabled;
    }

    public void setDrawAxisLine(boolean enabled) {
        this.drawAxisLine = enabled;
    }

    public void setDrawLabels(boolean enabled) {
        this.drawLabels = enabled;
    }

    public void setDrawLimitLinesBehindData(boolean enabled) {
        this.drawLimitLinesBehindData = enabled;
    }
}
