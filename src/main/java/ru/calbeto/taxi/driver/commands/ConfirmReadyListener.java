/*
 * Sends a click on the ready button to rejectOffer, which sends the bonus value as its command.
 */
package ru.calbeto.taxi.driver.commands;

import android.view.View;

class ConfirmReadyListener implements View.OnClickListener {

    final AuctionConfirmationFragment f;

    ConfirmReadyListener(AuctionConfirmationFragment f) {
        this.f = f;
    }

    @Override
    public void onClick(View view) {
        this.f.rejectOffer();
    }
}
