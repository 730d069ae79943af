/*
 * Backs the contact selector list. It shows ContactEntry rows from a list that can be replaced and
 * keeps a separate Vector of selected entries. toggleContact adds or removes an entry, refreshes
 * the list so the check marks follow, and reports the new selection to the listener. setContacts
 * and clearSelection refresh the list without calling the listener.
 */
package ru.calbeto.taxi.driver.activity;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import java.util.List;
import java.util.Vector;

import ru.calbeto.taxi.driver.maxima.org1230.disp5.R;

final class ContactListAdapter extends BaseAdapter {
    /**
     * Selected entries, matched with equals, which for ContactEntry is identity; getSelected and
     * the listener receive this same Vector, not a copy.
     */
    private Vector selected;
    private List contacts;
    private ContactSelectionListener selectionListener;

    Context context;

    public ContactListAdapter(Context context) {
        this.context = context;
        selected = new Vector();
        contacts = new Vector();
    }

    public Vector getSelected() {
        return selected;
    }

    /**
     * The list is stored, not copied. Entries already selected stay in selected even if they are
     * missing from the new list.
     */
    public void setContacts(List newContacts) {
        contacts = newContacts;

        notifyDataSetChanged();
        notifyDataSetInvalidated();
    }

    /**
     * Reports the whole selection to the listener after every toggle; for example, selecting a
     * second contact sends a Vector of size 2.
     */
    public void toggleContact(ContactEntry contact) {
        if(selected.contains(contact)) {
            selected.remove(contact);
        }
        else {
            selected.add(contact);
        }
        notifyDataSetChanged();
        notifyDataSetInvalidated();
        if(selectionListener != null) {
            selectionListener.onSelectionChanged(selected);
        }
    }

    public void setSelectionListener(ContactSelectionListener listener) {
        selectionListener = listener;
    }

    /**
     * Unlike toggleContact, this does not call the selection listener, so views that track the
     * count are not updated.
     */
    public void clearSelection() {
        selected.removeAllElements();
        notifyDataSetChanged();
        notifyDataSetInvalidated();
    }



    @Override
    public int getCount() {
        return contacts.size();
    }

    @Override
    public Object getItem(int position) {
        return contacts.get(position);
    }

    @Override
    public long getItemId(int position) {
        // The position doubles as the id, so ids are not stable across setContacts.
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ContactEntry contact = (ContactEntry)getItem(position);

        // Recycled rows are reused as they are; every field is bound again below, so no old check
        // mark or text is left behind.
        if(convertView == null) {
            convertView = LayoutInflater.from(context).inflate(R.layout.list_item__contact__with_selection, parent, false);
        }
        // The check mark is visible only for entries found in selected.
        convertView.findViewById(R.id.check).setVisibility(selected.contains(contact) ? View.VISIBLE : View.GONE);
        ((TextView)convertView.findViewById(R.id.name)).setText(contact.getName());
        ((TextView)convertView.findViewById(R.id.phone)).setText(contact.getPhone());

        return convertView;
    }
}
