/*
 * On each click, moves the auction's time selection forward by one and shows the new entry's text.
 * The prompt is not refreshed, because it depends only on the price.
 */
package ru.calbeto.taxi.driver.commands;

import android.view.View;
import ru.calbeto.taxi.driver.util.AppLog;

class AuctionMoreTimeListener implements View.OnClickListener {

    final AuctionFragment fragment;

    AuctionMoreTimeListener(AuctionFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onClick(View view) {
        // Exceptions are logged instead of thrown.
        try {
            this.fragment.auction.moveSelection(1);
            this.fragment.timeView.setText(this.fragment.auction.getSelectedItem().text);
        } catch (Exception e) {
            AppLog.logException(e);
        }
    }
}
