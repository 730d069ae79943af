/*
 * Shows DatedNote entries in a list for the driver info screen, each row with the note text and
 * its date.
 */
package ru.calbeto.taxi.driver.commands;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import java.util.List;

import ru.calbeto.taxi.driver.app.DatedNote;
import ru.calbeto.taxi.driver.maxima.org1230.disp5.R;

class NewsAdapter extends ArrayAdapter {
    final DriverInfoFragment owner;
    LayoutInflater inflater;

    /**
     * The layout id given to the parent matches the one getView inflates itself.
     */
    public NewsAdapter(DriverInfoFragment owner, Context context, LayoutInflater inflater, List items) {
        super(context, R.layout.list_item_news_info, items);
        this.owner = owner;
        this.inflater = inflater;
    }

    @Override
    public View getView(int position, View view, ViewGroup parent) {
        View convertView = view;
        // A row is inflated only when the list offers no recycled view, and both text views are
        // refilled every time.
        if (convertView == null) {
            convertView = this.inflater.inflate(R.layout.list_item_news_info, parent, false);
        }
        // Every item must be a DatedNote, or this cast fails.
        DatedNote news = (DatedNote) getItem(position);
        ((TextView) convertView.findViewById(R.id.content)).setText(news.getText());
        ((TextView) convertView.findViewById(R.id.time)).setText(news.getDate());
        return convertView;
    }
}
