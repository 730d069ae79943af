/*
 * Flips the Boolean value of an input row when its check box is clicked. The row is found through
 * the view id, which the adapter sets to the row position.
 */
package ru.calbeto.taxi.driver.commands;

import android.view.View;

import ru.calbeto.taxi.driver.ui.BooleanValue;

class CheckBoxClickListener implements View.OnClickListener {
    final InputItemAdapter adapter;

    CheckBoxClickListener(InputItemAdapter inputItemAdapter) {
        this.adapter = inputItemAdapter;
    }

    @Override
    public final void onClick(View view) {
        int position = view.getId();
        if (position < this.adapter.items.size()) {
            BooleanValue value = (BooleanValue) this.adapter.items.get(position);
            // Negates the stored field value, not the check box state.
            value.setValue(Boolean.valueOf(!((Boolean) value.getValue()).booleanValue()));
        }
    }
}
