/*
 * Writes a date chosen in a DatePicker back into the form field at the list index stored in the
 * picker's tag. The date is formatted with that field's own mask.
 */
package ru.calbeto.taxi.driver.fieldtype;

import android.widget.DatePicker;

import ru.calbeto.taxi.driver.messages2.FormField;

class DateItemListener implements DatePicker.OnDateChangedListener {

  final InputItemAdapter adapter;

  DateItemListener(InputItemAdapter adapter) {
    this.adapter = adapter;
  }

  @Override
  public void onDateChanged(DatePicker datePicker, int year, int monthOfYear,
                            int dayOfMonth) {
    // monthOfYear comes from DatePicker, so it is zero-based, as Calendar.MONTH is.
    final int index = (Integer) datePicker.getTag();
    if (index >= adapter.items.size()) {
      return;
    }
    ((FormField) adapter.items.get(index)).setValue(
        FormField.formatDate(year, monthOfYear, dayOfMonth, ((FormField) adapter.items.get(index)).getMask()));
  }
}
