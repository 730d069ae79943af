/*
 * A list item that wraps one TimedIndicator and keeps the View it is shown in, which is set later
 * through setRowView.
 */
package ru.calbeto.taxi.driver.ui;

import android.view.View;

public class IndicatorRow extends ListItem2 {
	
	TimedIndicator indicator;
	public View rowView;
	
	public IndicatorRow(TimedIndicator buffer) {
		this.indicator = buffer;
	}
	
	public void setRowView(View view) {
		this.rowView = view;
	}

	public TimedIndicator getIndicator() {
		return this.indicator;
	}
	
}
