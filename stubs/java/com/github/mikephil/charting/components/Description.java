// Plain stand-in for MPAndroidChart's Description (the library is not served by any registry):
// the chart's description text, shown or not.
package com.github.mikephil.charting.components;

public class Description {

    private boolean enabled = true;
    /**
     * Starts empty, unlike MPAndroidChart, whose default text is "Description Label".
     */
    private String text = "";

    public void setEnabled(boolean enabled) {
        this.enabled = enabled;
    }

    public boolean isEnabled() {
        return enabled;
    }

    public void setText(String text) {
        this.text = text;
    }

    public String getText() {
        return text;
    }
}
