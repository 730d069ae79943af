/*
 * Renders a selector's CommandData items in the message row layout, hiding the title and time
 * views and showing each item's text, passed through HtmlParser.toSpannable, in the content view.
 * Taps on a row's item_content view reach handleItemClick, which forwards the item to the owning
 * PopupSelectorFragment.
 */
package ru.calbeto.taxi.driver.commands;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import java.util.List;

import ru.calbeto.taxi.driver.maxima.org1230.disp5.R;
import ru.calbeto.taxi.driver.util.CommandData;
import ru.calbeto.taxi.driver.util.HtmlParser;

class SelectorAdapter extends ArrayAdapter {
    LayoutInflater inflater;
    final PopupSelectorFragment fragment;

    public SelectorAdapter(PopupSelectorFragment fragment, Context context, LayoutInflater inflater, List objects) {
        super(context, R.layout.list_item__message, objects);
        this.fragment = fragment;
        this.inflater = inflater;
    }

    /**
     * Reads the CommandData that getView stored as the view's tag, so the click maps to the item
     * the row was last bound to.
     */
    final void handleItemClick(View view) {
        CommandData item = (CommandData) view.getTag();
        fragment.selectItem(item);
    }
    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        View ret = convertView;
        if (ret == null) {
            ret = inflater.inflate(R.layout.list_item__message, parent, false);
            // The click listener is attached only when a row is first inflated; recycled rows keep
            // it and just get a new tag below.
            ret.findViewById(R.id.item_content).setOnClickListener(new SelectorItemClickListener(this));
        }

        CommandData item = (CommandData) getItem(position);
        ret.findViewById(R.id.item_content).setTag(item);
        ((TextView)ret.findViewById(R.id.title)).setVisibility(View.GONE);
        ((TextView)ret.findViewById(R.id.content)).setText(HtmlParser.toSpannable(item.text));
        ((TextView)ret.findViewById(R.id.time)).setVisibility(View.GONE);
        return ret;
    }
}
