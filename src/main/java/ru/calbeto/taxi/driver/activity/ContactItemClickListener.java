/*
 * Passes every click on a list item unchanged to ActivityContactSelectorBase.onContactClicked, so
 * the activity decides what a click on a contact row does.
 */
package ru.calbeto.taxi.driver.activity;

import android.view.View;
import android.widget.AdapterView;

class ContactItemClickListener implements AdapterView.OnItemClickListener {

    final ActivityContactSelectorBase activity;

    ContactItemClickListener(ActivityContactSelectorBase activity) {
        this.activity = activity;
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        activity.onContactClicked(parent, view, position, id);
    }
}
