/*
 * Binds the fields of an input query to list rows, picking one of eight layouts per field kind: a
 * text or number edit, a check box, a divider, a group title, a range seek bar or a selector. New
 * rows get listeners (TextChangeWatcher, CheckBoxClickListener, SeekBarListener) that write user
 * input back into the field objects held in items. Each listener finds its field by the widget id,
 * which getView sets to the row position on every bind. Row view type and layout must stay in
 * step, because recycled rows reuse the holder stored in their tag.
 */
package ru.calbeto.taxi.driver.commands;

import android.app.Activity;
import android.content.Context;
import android.text.InputFilter;
import android.text.InputType;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.SeekBar;
import android.widget.TextView;

import java.util.Vector;

import ru.calbeto.taxi.driver.maxima.org1230.disp5.R;
import ru.calbeto.taxi.driver.ui.MultiChoiceItem;
import ru.calbeto.taxi.driver.ui.RangedIntValue;
import ru.calbeto.taxi.driver.ui.SingleValueItem;
import ru.calbeto.taxi.driver.ui.TypedValue2;

class InputItemAdapter extends BaseAdapter {
    Context context;
    final InputQueryFragment fragment;
    private LayoutInflater inflater = null;
    /**
     * Field objects in display order; each is cast to TypedValue2, and an element's index is its
     * row position.
     */
    Vector items;

    public InputItemAdapter(InputQueryFragment fragment, Activity activity, Vector fields) {
        this.fragment = fragment;
        this.inflater = (LayoutInflater) activity.getSystemService("layout_inflater");
        this.items = fields;
        this.context = activity;
    }

    @Override
    public int getCount() {
        return this.items.size();
    }

    @Override
    public Object getItem(int index) {
        return this.items.get(index);
    }

    @Override
    public long getItemId(int index) {
        return (long) index;
    }

    // Maps the field kind to one of the eight row layouts
    @Override
    public int getItemViewType(int position) {
        // Kind 3 maps to plain text type 0, kinds 1 and 2 to decimal type 1, kind 0 to integer
        // type 2 and kind 4 to check box type 3. Kind 5 and any unlisted kind fall to divider type
        // 4.
        switch (((TypedValue2) this.items.get(position)).getKind()) {
            case 0:
                return 2;
            case 1:
            case 2:
                return 1;
            case 3:
                return 0;
            case 4:
                return 3;
            case 6:
                return 5;
            case 7:
                return 6;
            case 8:
                return 7;
            default:
                return 4;
        }
    }

    @Override
    public View getView(int position, View view, ViewGroup viewGroup) {
        View view2 = view;
        // Any focused view loses focus first, so a focused edit box does not keep focus while its
        // row is rebound to another item.
        View focusView = ((Activity) this.context).getCurrentFocus();
        if (focusView != null) {
            focusView.clearFocus();
        }
        ViewHolder vh = null;
        int type = getItemViewType(position);
        TypedValue2 item = (TypedValue2) this.items.get(position);
        // Only new rows are inflated and get a holder and listeners. Recycled rows take the holder
        // from their tag, and the list hands back a view of the same type.
        if (view2 == null) {
            vh = new ViewHolder();
            switch (type) {
                case 0:
                case 1:
                case 2:
                    view2 = this.inflater.inflate(R.layout.input_item_string, null);
                    vh.caption = (TextView) view2.findViewById(R.id.ii_caption);
                    vh.edit = (EditText) view2.findViewById(R.id.ii_value);
                    if (type == 1) {
                        // signed decimal number
                        vh.edit.setInputType(InputType.TYPE_CLASS_NUMBER | InputType.TYPE_NUMBER_FLAG_SIGNED | InputType.TYPE_NUMBER_FLAG_DECIMAL);
                    } else if (type == 2) {
                        // signed integer number
                        vh.edit.setInputType(InputType.TYPE_CLASS_NUMBER | InputType.TYPE_NUMBER_FLAG_SIGNED);
                    } else if (type == 0 && (item instanceof SingleValueItem) && ((SingleValueItem) item).number > 0) {
                        // Caps the text length: a number of 10 allows at most 10 characters. The
                        // filter is set again on every bind.
                        EditText editText = vh.edit;
                        InputFilter[] inputFilterArr = new InputFilter[1];
                        inputFilterArr[0] = new InputFilter.LengthFilter(((SingleValueItem) item).number);
                        editText.setFilters(inputFilterArr);
                    }
                    // The watcher is made once per row but reads the edit's id on each change, so
                    // it follows whatever position the row is later bound to.
                    vh.edit.addTextChangedListener(new TextChangeWatcher(this, vh.edit));
                    break;
                case 3:
                    view2 = this.inflater.inflate(R.layout.input_item_boolean, null);
                    vh.caption = (TextView) view2.findViewById(R.id.ii_caption);
                    vh.checkBox = (CheckBox) view2.findViewById(R.id.ii_value);
                    // Like the text watcher, the click listener finds its field through the check
                    // box id set during binding.
                    vh.checkBox.setOnClickListener(new CheckBoxClickListener(this));
                    break;
                case 4:
                    view2 = this.inflater.inflate(R.layout.delimeter, null);
                    vh.divider = view2;
                    break;
                case 5:
                    view2 = this.inflater.inflate(R.layout.group, null);
                    vh.groupTitle = (TextView) view2.findViewById(R.id.id_gr_text);
                    break;
                case 6:
                    view2 = this.inflater.inflate(R.layout.input_item_number_range, null);
                    vh.caption = (TextView) view2.findViewById(R.id.ivnr_top_text);
                    vh.leftText = (TextView) view2.findViewById(R.id.ivnr_left_text);
                    vh.rightText = (TextView) view2.findViewById(R.id.ivnr_right_text);
                    vh.rangeSeekBar = (SeekBar) view2.findViewById(R.id.ivnr_seek_bar);
                    // The listener later reads this bar's id for the item and its tag for the
                    // caption, both set during binding.
                    vh.rangeSeekBar.setOnSeekBarChangeListener(new SeekBarListener(this, vh.rangeSeekBar));
                    break;
                case 7:
                    view2 = this.inflater.inflate(R.layout.input_item_selector, null);
                    ((LinearLayout) view2).setOnTouchListener(new SelectorTouchListener(this));
                    vh.caption = (TextView) view2.findViewById(R.id.iis_caption);
                    vh.selectorValue = (TextView) view2.findViewById(R.id.iis_value);
                    break;
            }
            view2.setTag(vh);
        } else {
            vh = (ViewHolder) view2.getTag();
        }
        // The row's position is kept in the widget id so the listeners can find the item
        if (vh != null && item.getKind() != 5) {
            // These kind checks mirror getItemViewType: kind 6 fills a group title, 7 a range row,
            // 8 a selector, 4 a check box and the rest an edit box.
            if (item.getKind() == 6) {
                vh.groupTitle.setText(item.getLabel());
            } else if (item.getKind() == 7) {
                RangedIntValue sItem = (RangedIntValue) item;
                vh.caption.setText(String.format("%s: %d", new Object[]{item.getLabel(), item.getValue()}));
                vh.leftText.setText("" + sItem.minValue);
                vh.rightText.setText("" + sItem.maxValue);
                // The bar runs from 0 to max minus min and is offset by minValue. For example, min
                // 5, max 20 and value 12 give a bar max of 15 and a progress of 7.
                vh.rangeSeekBar.setMax(sItem.maxValue - sItem.minValue);
                vh.rangeSeekBar.setProgress(((Integer) sItem.getValue()).intValue() - sItem.minValue);
                // The id and the caption tag let SeekBarListener update this item and its text.
                vh.rangeSeekBar.setId(position);
                vh.rangeSeekBar.setTag(vh.caption);
            } else if (item.getKind() == 8) {
                MultiChoiceItem choiceItem = (MultiChoiceItem) item;
                vh.caption.setText(choiceItem.getLabel());
                // The selector shows the choice text only; tapping the row is handled by the
                // list's item click listener.
                vh.selectorValue.setText(choiceItem.toDisplayString(null));
            } else {
                vh.caption.setText(item.getLabel());
                // The caption gets the position id too, like the value widget below.
                vh.caption.setId(position);
                if (item.getKind() == 4) {
                    vh.checkBox.setChecked(((Boolean) item.getValue()).booleanValue());
                    vh.checkBox.setId(position);
                } else {
                    if (type == 0) {
                        if ((item instanceof SingleValueItem) && ((SingleValueItem) item).number > 0) {
                            vh.edit.setFilters(new InputFilter[]{new InputFilter.LengthFilter(((SingleValueItem) item).number)});
                        } else {
                            // An empty filter array removes a length cap left by the field this
                            // recycled row showed before.
                            vh.edit.setFilters(new InputFilter[0]);
                        }
                    }
                    vh.edit.setText(item.toDisplayString(this.fragment.getActivity()));
                    // The id ties this edit to the field for TextChangeWatcher.
                    vh.edit.setId(position);
                }
            }
        }
        return view2;
    }

    @Override
    public int getViewTypeCount() {
        // Must equal the number of values getItemViewType returns (0 to 7), or recycled rows could
        // come back with the wrong layout.
        return 8;
    }
}
