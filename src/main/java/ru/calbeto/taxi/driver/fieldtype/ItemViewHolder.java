/*
 * Holds the widgets of one form row. Only those that match the row's type are set by
 * InputItemAdapter; the others stay null.
 */
package ru.calbeto.taxi.driver.fieldtype;

import android.widget.CheckBox;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.TextView;

public class ItemViewHolder {
  TextView caption;
  EditText editText;
  CheckBox checkBox;
  DatePicker datePicker;
}
