/*
 * Sends a click on the prompt-price container to acceptAuction, which sends the current price and
 * time selections.
 */
package ru.calbeto.taxi.driver.commands;

import android.view.View;

class AuctionPriceListener implements View.OnClickListener {

    final AuctionFragment fragment;

    AuctionPriceListener(AuctionFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onClick(View view) {
        this.fragment.acceptAuction();
    }
}
