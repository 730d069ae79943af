/*
 * Applies the checked rows of a choice dialog to a MultiChoiceItem when the OK button is pressed.
 * It then redraws the input list so the selector row shows the new selection.
 */
package ru.calbeto.taxi.driver.commands;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.util.SparseBooleanArray;

import ru.calbeto.taxi.driver.ui.MultiChoiceItem;

class ApplyChoiceListener implements DialogInterface.OnClickListener {
    final MultiChoiceItem choiceItem;
    final ItemClickListener2 listener;

    ApplyChoiceListener(ItemClickListener2 value, MultiChoiceItem menuItem) {
        this.listener = value;
        this.choiceItem = menuItem;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        // Clearing first makes the dialog's checked rows the whole new selection, so rows left
        // unchecked drop out.
        this.choiceItem.clearSelected();
        SparseBooleanArray positions = ((AlertDialog) dialog).getListView().getCheckedItemPositions();
        for (int i = 0; i < positions.size(); i++) {
            int position = positions.keyAt(i);
            // getCheckedItemPositions can keep keys whose value is false for rows that were
            // unchecked again, so each key's value is tested.
            if (positions.get(position)) {
                // A single-choice field gets select for the checked position, while a multi-choice
                // field adds each checked position.
                if (!this.choiceItem.multiple) {
                    this.choiceItem.select(position);
                } else {
                    this.choiceItem.addSelected(position);
                }
            }
        }
        // Redraws the rows so the selector text shows the new choice.
        this.listener.fragment.itemAdapter.notifyDataSetChanged();
    }
}
