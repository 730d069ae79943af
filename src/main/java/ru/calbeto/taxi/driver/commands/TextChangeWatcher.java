/*
 * Copies an edit box's text into its field whenever it changes. The field is found by the edit's
 * id, which the adapter sets to the row position, so the watcher follows the row when it is
 * rebound.
 */
package ru.calbeto.taxi.driver.commands;

import android.text.Editable;
import android.text.TextWatcher;
import android.widget.EditText;

import ru.calbeto.taxi.driver.ui.TypedValue2;

class TextChangeWatcher implements TextWatcher {
    final InputItemAdapter adapter;
    EditText editText;

    public TextChangeWatcher(InputItemAdapter inputItemAdapter, EditText editText) {
        this.adapter = inputItemAdapter;
        this.editText = editText;
    }

    @Override
    public void afterTextChanged(Editable s) {
        int position = this.editText.getId();
        // Ids outside the list are ignored; otherwise the text is stored as a String.
        if (position < this.adapter.items.size()) {
            ((TypedValue2) this.adapter.items.get(position)).setValue(s.toString());
        }
    }

    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) {
    }

    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {
    }
}
