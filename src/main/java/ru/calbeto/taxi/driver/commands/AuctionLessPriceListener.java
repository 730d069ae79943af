/*
 * On each click, moves the auction's price alternative back by one, shows its text and refreshes
 * the prompt wording, which switches to take when the default price is selected.
 */
package ru.calbeto.taxi.driver.commands;

import android.view.View;
import ru.calbeto.taxi.driver.util.AppLog;

class AuctionLessPriceListener implements View.OnClickListener {

    final AuctionFragment fragment;

    AuctionLessPriceListener(AuctionFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onClick(View view) {
        // Any failure is logged instead of thrown.
        try {
            this.fragment.auction.moveAlternative(-1);
            this.fragment.priceView.setText(this.fragment.auction.getSelectedAlternative().text);
            fragment.updatePriceText();
        } catch (Exception e) {
            AppLog.logException(e);
        }
    }
}
