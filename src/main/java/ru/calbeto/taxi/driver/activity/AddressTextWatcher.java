/*
 * Reacts only once an edit is complete: the two earlier callbacks do nothing, and afterTextChanged
 * copies the whole field text into the selector before handing it on.
 */
package ru.calbeto.taxi.driver.activity;

import android.text.Editable;
import android.text.TextWatcher;

/**
 * Passes every change of the search field to the selector, which starts the search after a pause.
 */
class AddressTextWatcher implements TextWatcher {
    final ActivityAddressSelector selector;

    AddressTextWatcher(ActivityAddressSelector selector) {
        this.selector = selector;
    }

    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) {
    }

    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {
    }

    @Override
    public void afterTextChanged(Editable s) {
        // searchText is set before the call, so the selector's handler and its field agree on the
        // text.
        selector.searchText = s.toString();
        selector.onSearchTextChanged(selector.searchText);
    }
}
