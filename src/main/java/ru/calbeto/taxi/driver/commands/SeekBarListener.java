/*
 * Writes a range row's seek bar position back to its RangedIntValue when the user lets go, then
 * refreshes the caption. The item is found by the bar's id and the caption by its tag; the adapter
 * sets both during binding.
 */
package ru.calbeto.taxi.driver.commands;

import android.widget.SeekBar;
import android.widget.TextView;

import ru.calbeto.taxi.driver.ui.RangedIntValue;
import ru.calbeto.taxi.driver.util.ErrorReporter;

class SeekBarListener implements SeekBar.OnSeekBarChangeListener {
    final InputItemAdapter adapter;
    SeekBar seekBar;

    public SeekBarListener(InputItemAdapter adapter, SeekBar seekBar) {
        this.adapter = adapter;
        this.seekBar = seekBar;
    }

    @Override
    public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
    }

    @Override
    public void onStartTrackingTouch(SeekBar seekBar) {
    }

    @Override
    public void onStopTrackingTouch(SeekBar seekBar) {
        // Reads the id from the bar this listener was built for.
        int position = this.seekBar.getId();
        if (position < this.adapter.items.size()) {
            try {
                RangedIntValue value = (RangedIntValue) this.adapter.items.get(position);
                // Progress is an offset from minValue: a min of 5 and a progress of 7 store 12.
                value.setValue(Integer.valueOf(value.minValue + seekBar.getProgress()));
                ((TextView) seekBar.getTag()).setText(String.format("%s: %d", new Object[]{value.getLabel(), value.getValue()}));
            } catch (Exception ex) {
                // Cast and update errors are reported instead of leaving the touch callback.
                ErrorReporter.reportError("Ошибка при обновлении элемента", ex);
            }
        }
    }
}
