// Plain stand-in for MPAndroidChart's XAxis (the library is not served by any registry):
// the horizontal axis of a chart.
package com.github.mikephil.charting.components;

public class XAxis extends AxisBase {
}
