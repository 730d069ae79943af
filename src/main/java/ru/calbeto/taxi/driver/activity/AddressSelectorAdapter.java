/*
 * An AddressListAdapter built from a context and an inflater that also keeps a reference to its
 * ActivityAddressSelector; it adds no behaviour of its own.
 */
package ru.calbeto.taxi.driver.activity;

import android.content.Context;
import android.view.LayoutInflater;

import ru.calbeto.taxi.driver.adapters.AddressListAdapter;

class AddressSelectorAdapter extends AddressListAdapter {

    final ActivityAddressSelector selector;

    AddressSelectorAdapter(ActivityAddressSelector selector, Context context, LayoutInflater inflater) {
        super(context, inflater);

        this.selector = selector;
    }

}
