/*
 * Base screen that lists the phone's contact numbers as toggleable rows and hands the selected
 * ones to an SMS app. onAfterCreate shows a waiting indicator, wires the views and posts a refresh
 * task to uiHandler. loadContacts then reads the contacts provider, builds the adapter and swaps
 * the indicator for the list. Subclasses decide what to send by implementing onSendRequested,
 * which performSafely wraps, and sendSms turns the selection into a messaging intent.
 */
package ru.calbeto.taxi.driver.activity;

import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;

import java.util.Vector;

import ru.calbeto.taxi.driver.maxima.org1230.disp5.R;
import ru.calbeto.taxi.driver.util.ErrorReporter;
import ru.calbeto.taxi.driver.util.FormatUtils;

public abstract class ActivityContactSelectorBase extends ActivityBase
{
    /**
     * Matches the literal 1 that sendSms passes and onActivityResult checks.
     */
    final int requestCode = 1;
    View waitingIndicator;
    View bottomPanel;
    TextView sendButton;
    ListView contactList;
    protected ContactListAdapter contactAdapter;

    public ActivityContactSelectorBase()
    {
    }

    @Override
    protected int getLayoutResId()
    {
        return R.layout.activity__contacts_selector;
    }

    @Override
    protected String getMainTitleText()
    {
        return "";
    }

    @Override
    protected String getCommonTitleText()
    {
        return "";
    }

    @Override
    protected void onAfterCreate()
    {
        super.onAfterCreate();
        waitingIndicator = findViewById(R.id.waitingIndicator);
        // The indicator stays visible, and the list hidden, until loadContacts succeeds.
        waitingIndicator.setVisibility(View.VISIBLE);
        bottomPanel = findViewById(R.id.bottom);
        sendButton = (TextView)findViewById(R.id.btnSend);
        if(sendButton != null)
            sendButton.setOnClickListener(new ContactSelectorCancelListener(this));
        contactList = (ListView)findViewById(R.id.items);
        contactList.setVisibility(View.INVISIBLE);
        contactList.setOnItemClickListener(new ContactItemClickListener(this));
        // Posting defers the contact load to a later pass of uiHandler's queue, after creation has
        // returned.
        uiHandler.post(new ContactSelectorRefreshTask(this));
    }

    void onContactClicked(AdapterView adapterView, View view, int i, long l)
    {
        try
        {
            // Each click toggles that row's contact in the adapter's selection; failures are only
            // logged, never shown.
            contactAdapter.toggleContact((ContactEntry)adapterView.getItemAtPosition(i));
        }
        catch(Exception ex)
        {
            ru.calbeto.taxi.driver.util.AppLog.logException(ex);
        }
    }

    void loadContacts()
    {
        try
        {
            Vector contacts;
            contacts = new Vector();
            // Phone.CONTENT_URI yields one row per phone number, so a contact with two numbers
            // appears twice; data1 is that row's number and rows are sorted by display name.
            Uri u = android.provider.ContactsContract.CommonDataKinds.Phone.CONTENT_URI;
            String select[] = {
                "display_name", "data1"
            };
            Cursor cursor = getContentResolver().query(u, select, null, null, "display_name");
            int nameIndex = cursor.getColumnIndex("display_name");
            int phoneIndex = cursor.getColumnIndex("data1");
            String colNames[] = cursor.getColumnNames();
            // With no rows the loop is skipped, and the adapter is still built and shown empty.
            if(cursor.moveToFirst())
            {
                do
                {
                    String name = cursor.getString(nameIndex);
                    String phone = cursor.getString(phoneIndex);
                    ContactEntry contact = new ContactEntry(this, name, phone);
                    contacts.add(contact);
                } while(cursor.moveToNext());
            }
            cursor.close();
            // Reached only when the query succeeds; after an exception the indicator stays up and
            // the list stays invisible.
            waitingIndicator.setVisibility(View.GONE);
            contactAdapter = new ContactListAdapter(this);
            contactAdapter.setContacts(contacts);
            contactAdapter.setSelectionListener(new ContactSelectionWatcher(this));
            contactList.setAdapter(contactAdapter);
            contactList.setVisibility(View.VISIBLE);
        }
        catch(Exception e)
        {
            ErrorReporter.showError(this, e);
        }
    }

    protected abstract void onSendRequested();

    protected void sendSms(Vector selected, String message)
    {
        StringBuilder numbers = new StringBuilder();
        // For phones 111 and 222 the address becomes "111;222"; a separator is added only once the
        // builder already holds non-blank text.
        for(int i = 0; i < selected.size(); i++)
        {
            if(!FormatUtils.isBlankString(numbers.toString()))
                numbers.append(";");
            numbers.append(((ContactEntry)selected.elementAt(i)).getPhone());
        }
        Intent smsIntent;
        // API 19 and later address an smsto: URI while earlier versions target the mms-sms MIME
        // type; both carry recipients in the address extra and text in sms_body.
        if(android.os.Build.VERSION.SDK_INT >= 19)
        {
            smsIntent = new Intent("android.intent.action.VIEW");
            smsIntent.setData(Uri.parse("smsto:"));
        } else
        {
            smsIntent = new Intent("android.intent.action.VIEW");
            smsIntent.setType("vnd.android-dir/mms-sms");
        }
        smsIntent.putExtra("address", numbers.toString());
        smsIntent.putExtra("sms_body", message);
        // Request code 1 routes the messaging app's return to onActivityResult, which ignores it.
        startActivityForResult(smsIntent, 1);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data)
    {
        // Results for code 1 are consumed silently; every other code goes to the base class.
        if(requestCode != 1)
            super.onActivityResult(requestCode, resultCode, data);
    }

    final void performSafely()
    {
        try
        {
            // Failures in the subclass hook are shown through ErrorReporter instead of
            // propagating.
            onSendRequested();
        }
        catch(Exception e)
        {
            ru.calbeto.taxi.driver.util.ErrorReporter.showError(this, e);
        }
    }
}
