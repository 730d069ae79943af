/*
 * Sends a click on the close button to submitOffer, which does nothing once the fragment has
 * already answered.
 */
package ru.calbeto.taxi.driver.commands;

import android.view.View;

class ConfirmCloseListener implements View.OnClickListener {

    final AuctionConfirmationFragment f;

    ConfirmCloseListener(AuctionConfirmationFragment f) {
        this.f = f;
    }

    @Override
    public void onClick(View view) {
        this.f.submitOffer();
    }
}
