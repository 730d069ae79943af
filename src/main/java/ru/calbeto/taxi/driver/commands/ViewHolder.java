/*
 * Holds the widgets of one input row and is kept in the row view's tag. Each layout fills only its
 * own fields, so the others stay null.
 */
package ru.calbeto.taxi.driver.commands;

import android.view.View;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.SeekBar;
import android.widget.TextView;

public class ViewHolder {
    TextView caption;
    CheckBox checkBox;
    View divider;
    EditText edit;
    TextView groupTitle;
    TextView leftText;
    TextView rightText;
    SeekBar rangeSeekBar;
    TextView selectorValue;
}
