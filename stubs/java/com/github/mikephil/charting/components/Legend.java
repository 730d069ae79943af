// Plain stand-in for MPAndroidChart's Legend (the library is not served by any registry):
// the chart's legend, shown or not.
package com.github.mikephil.charting.components;

public class Legend {

    private boolean enabled = true;

    public void setEnabled(boolean enabled) {
        this.enabled = enabled;
    }

    public boolean isEnabled() {
        return enabled;
    }
}
