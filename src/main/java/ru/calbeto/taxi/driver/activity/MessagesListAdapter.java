/*
 * List adapter over service desk messages, with newer batches at the top. The constructor copies
 * the given items, addMessages inserts at the top only the messages not already shown, and getView
 * fills a title and content row for each message.
 */
package ru.calbeto.taxi.driver.activity;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import java.util.Vector;

import ru.calbeto.taxi.driver.app.ServiceDeskMessage;
import ru.calbeto.taxi.driver.maxima.org1230.disp5.R;

class MessagesListAdapter extends BaseAdapter {
    final SeviceDeskMessagesActivity activity;
    Context context;
    /**
     * The adapter's own copy of the messages; the caller's vector is not stored, so later changes
     * to it do not reach the list.
     */
    Vector items = new Vector();
    
    public MessagesListAdapter(SeviceDeskMessagesActivity activity, Context context, Vector items) {
        super();
        this.activity = activity;
        if (items != null) {
            this.items.addAll(items);
        }
        this.context = context;
    }
    
    public void addMessages(Vector messages) {
        Vector toAdd = new Vector();
        toAdd.addAll(messages);
        // Walks backward so that removeElementAt does not shift elements still to be checked. A
        // message is dropped when its nonzero id is already listed, and id 0 never counts as a
        // duplicate. With ids [5] shown and [5, 7, 0] received, [7, 0] is inserted at the front,
        // giving [7, 0, 5].
        for (int i = toAdd.size() - 1; i >= 0; i--) {
            ServiceDeskMessage msg1 = (ServiceDeskMessage) toAdd.elementAt(i);
            for (int j = 0; j < items.size(); j++) {
                ServiceDeskMessage msg2 = (ServiceDeskMessage) items.elementAt(j);
                if (msg1.id == msg2.id && msg1.id != 0) {
                    toAdd.removeElementAt(i);
                    break;
                }
            }
        }
        // The list is refreshed only when something was actually added.
        if (toAdd.size() > 0) {
            items.addAll(0, toAdd);
            notifyDataSetChanged();
        }
    }

    @Override
    public int getCount() {
        return items.size();
    }

    @Override
    public Object getItem(int index) {
        return items.elementAt(index);
    }

    @Override
    public long getItemId(int index) {
        // The message id serves as the row id, so rows whose id is 0 share the same id.
        return ((ServiceDeskMessage) items.elementAt(index)).id;
    }

    @Override
    public View getView(int index, View view, ViewGroup parent) {
        // A recycled row is reused, and only its two text fields are rewritten.
        if (view == null) {
            LayoutInflater llInf = LayoutInflater.from(context);
            view = llInf.inflate(R.layout.list_item__message, parent, false);
        }
        ServiceDeskMessage msg = (ServiceDeskMessage) getItem(index);
        TextView tv = (TextView) view.findViewById(R.id.title);
        tv.setText(msg.title);
        tv = (TextView) view.findViewById(R.id.content);
        tv.setText(msg.content);
        return (view);
    }
}
