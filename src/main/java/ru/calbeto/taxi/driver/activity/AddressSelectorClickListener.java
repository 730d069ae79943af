/*
 * Click listener that keeps the ActivityAddressSelector it was built with and calls clearSearch on
 * it for every click.
 */
package ru.calbeto.taxi.driver.activity;

import android.view.View;

class AddressSelectorClickListener implements android.view.View.OnClickListener {
    final ActivityAddressSelector selector;

    AddressSelectorClickListener(ActivityAddressSelector activityAddressSelector) {
        this.selector = activityAddressSelector;
    }

    @Override
    public void onClick(View v) {
        selector.clearSearch();
    }
}
