/*
 * Lists the given data as plain text rows; ArrayAdapter writes each element's toString() into the
 * layout's text view.
 */
package ru.calbeto.taxi.driver.ui.adapter;

import android.content.Context;
import android.widget.ArrayAdapter;

import java.util.List;

import ru.calbeto.taxi.driver.maxima.org1230.disp5.R;

public class TextListAdapter extends ArrayAdapter {
    public TextListAdapter(Context ctx, List data) {
        super(ctx, R.layout.list_item_text, R.id.id_lit_text, data);
    }
}
