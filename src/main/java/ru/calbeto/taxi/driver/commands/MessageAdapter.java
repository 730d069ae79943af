/*
 * Renders message-log entries as list rows: each MessageItem fills the title, content and time
 * views of the list_item__message layout, with the content passed through HtmlParser.toSpannable
 * so its markup becomes styled text.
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
import ru.calbeto.taxi.driver.ui.MessageItem;
import ru.calbeto.taxi.driver.util.HtmlParser;

class MessageAdapter extends ArrayAdapter {
    LayoutInflater inflater;
    final PopupMessageListFragment fragment;
    public MessageAdapter(PopupMessageListFragment fragment, Context context, LayoutInflater inflater, List objects) {
        super(context, R.layout.list_item__message, objects);
        this.fragment = fragment;
        this.inflater = inflater;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        View ret = convertView;
        // A recycled row is reused as it is; a new row is inflated only when the list supplies
        // none.
        if (ret == null) {
            ret = inflater.inflate(R.layout.list_item__message, parent, false);
        }

        // Every element of the backing list must be a MessageItem, or this cast throws.
        MessageItem item = (MessageItem) getItem(position);
        ((TextView)ret.findViewById(R.id.title)).setText(item.getTitle());
        ((TextView)ret.findViewById(R.id.content)).setText(HtmlParser.toSpannable(item.getContent()));
        ((TextView)ret.findViewById(R.id.time)).setText(item.getTime());
        return ret;
    }
}
