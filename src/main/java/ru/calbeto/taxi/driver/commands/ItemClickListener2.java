/*
 * Opens a choice dialog when a selector row of the input list is tapped. Single-choice fields get
 * radio rows with the first checked entry preselected. Multi-choice fields get check rows whose
 * ticks the dialog tracks itself. OK hands the result to ApplyChoiceListener, which reads the
 * list's checked positions, while Cancel only dismisses.
 */
package ru.calbeto.taxi.driver.commands;

import android.app.AlertDialog;
import android.view.View;
import android.widget.AdapterView;

import ru.calbeto.taxi.driver.maxima.org1230.disp5.R;
import ru.calbeto.taxi.driver.ui.MultiChoiceItem;
import ru.calbeto.taxi.driver.ui.TypedValue2;

class ItemClickListener2 implements AdapterView.OnItemClickListener {
    final InputQueryFragment fragment;

    ItemClickListener2(InputQueryFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // Taps past the end of the field list are ignored, and rows that are not MultiChoiceItem
        // open nothing.
        if (position < this.fragment.query.getFields().size()) {
            TypedValue2 value = (TypedValue2) this.fragment.query.getFields().get(position);
            if (value instanceof MultiChoiceItem) {
                MultiChoiceItem multiChoice = (MultiChoiceItem) value;
                AlertDialog.Builder builder = new AlertDialog.Builder(this.fragment.getActivity());
                if (!multiChoice.multiple) {
                    int i;
                    SingleChoiceListener singleChoiceListener = new SingleChoiceListener(this);
                    boolean[] checked = multiChoice.getCheckedStates();
                    // -1 means no row is preselected; with checks false, true, true it becomes 1.
                    int selected = -1;
                    for (i = 0; i < checked.length; i++) {
                        if (checked[i]) {
                            selected = i;
                            break;
                        }
                    }
                    // The row listener does nothing, so a choice is applied only when OK is
                    // pressed.
                    builder.setSingleChoiceItems(multiChoice.getItemTexts(), selected, singleChoiceListener);
                } else {
                    // No tick listener is given, because ApplyChoiceListener reads the ticks from
                    // the dialog's list view.
                    builder.setMultiChoiceItems(multiChoice.getItemTexts(), multiChoice.getCheckedStates(), null);
                }
                builder.setNeutralButton(R.string.command_cancel, new DismissClickListener(this));
                builder.setPositiveButton(R.string.command_ok, new ApplyChoiceListener(this, multiChoice));
                builder.setCancelable(true);
                builder.show();
            }
        }
    }
}
