/*
 * Copies every edit of a text row's EditText into the form field at the list index held in that
 * EditText's view id. InputItemAdapter sets that id to the row position.
 */
package ru.calbeto.taxi.driver.fieldtype;

import android.text.Editable;
import android.text.TextWatcher;
import android.widget.EditText;

import ru.calbeto.taxi.driver.messages2.FormField;

class TextItemWatcher implements TextWatcher {
  EditText editText;
  final InputItemAdapter adapter;

  public TextItemWatcher(InputItemAdapter adapter, EditText editText) {
    this.adapter = adapter;
    this.editText = editText;
  }

  public void afterTextChanged(Editable s) {
    final int index = editText.getId();
    // Ids at or beyond the list size are skipped, so id 7 with 7 items changes nothing.
    if (index >= adapter.items.size()) {
      return;
    }
    FormField formField = (FormField) adapter.items.get(index);
    String st = s.toString();
    formField.setValue(st);
  }

  public void beforeTextChanged(CharSequence s, int start, int count, int after) {
  }

  public void onTextChanged(CharSequence s, int start, int before, int count) {
  }
}
