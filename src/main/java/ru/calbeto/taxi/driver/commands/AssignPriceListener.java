/*
 * Sends a click on the prompt-price container to acceptBid, which does nothing once the fragment
 * has already sent.
 */
package ru.calbeto.taxi.driver.commands;

import android.view.View;

class AssignPriceListener implements View.OnClickListener {

    final AssignOrderFragment fragment;

    AssignPriceListener(AssignOrderFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onClick(View view) {
        this.fragment.acceptBid();
    }
}
