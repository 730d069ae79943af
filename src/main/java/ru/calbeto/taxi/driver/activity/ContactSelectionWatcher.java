/*
 * Keeps the contact selector's bottom panel and send button in step with the selection. With no
 * contacts the panel is hidden and the button shows the plain send label. Otherwise the panel is
 * shown and the count goes into the label; for example, three selected entries format the string
 * with 3.
 */
package ru.calbeto.taxi.driver.activity;

import android.view.View;

import java.util.Vector;

import ru.calbeto.taxi.driver.maxima.org1230.disp5.R;
import ru.calbeto.taxi.driver.util.ErrorReporter;

class ContactSelectionWatcher implements ContactSelectionListener {

    final ActivityContactSelectorBase activity;

    ContactSelectionWatcher(ActivityContactSelectorBase activity) {
        this.activity = activity;
    }

    @Override
    public void onSelectionChanged(Vector contacts) {
        try {
            // A null Vector is handled the same way as an empty one.
            if(contacts == null || contacts.size() == 0) {
                activity.bottomPanel.setVisibility(View.GONE);

                activity.sendButton.setText(activity.getString(R.string.references__send_sms));
            }
            else {
                activity.bottomPanel.setVisibility(View.VISIBLE);

                activity.sendButton.setText(activity.getString(R.string.references__send_sms_n, contacts.size()));
            }
        } catch (Exception e) {
            ErrorReporter.logException(e);
        }
    }
}
