/*
 * Copies a checkbox's checked state into the form field whose list index is stored in the checkbox
 * tag, turning the boolean into text with FormField.boolToString.
 */
package ru.calbeto.taxi.driver.fieldtype;

import android.widget.CompoundButton;

import ru.calbeto.taxi.driver.messages2.FormField;

class BoolItemListener implements CompoundButton.OnCheckedChangeListener {

  final InputItemAdapter adapter;

  BoolItemListener(InputItemAdapter adapter) {
    this.adapter = adapter;
  }

  @Override
  public void onCheckedChanged(CompoundButton compoundButton, boolean isChecked) {
    final int index = (Integer) compoundButton.getTag();
    // Skips indexes past the end of the list, so a tag of 5 with 3 items changes nothing.
    if (index >= adapter.items.size()) {
      return;
    }
    FormField formField = (FormField) adapter.items.get(index);
    formField.setValue(FormField.boolToString(isChecked));
  }
}
