/*
 * Click listener that cancels the address selection in the owning selector activity, whichever
 * view was clicked.
 */
package ru.calbeto.taxi.driver.activity;

import android.view.View;

class AddressSelectorClickListener2 implements View.OnClickListener {

    final ActivityAddressSelector selector;

    AddressSelectorClickListener2(ActivityAddressSelector selector) {
        this.selector = selector;
    }

    @Override
    public void onClick(View arg0) {
        selector.cancelSelection();
    }

}
