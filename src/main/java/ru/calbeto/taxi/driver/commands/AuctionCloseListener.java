/*
 * On a close click, this only posts a code-67 message with the auction title; unlike
 * acceptAuction, it sends no packet through ServiceProxy.
 */
package ru.calbeto.taxi.driver.commands;

import android.view.View;
import ru.calbeto.event.Message2;
import ru.calbeto.event.MessageSender;

class AuctionCloseListener implements View.OnClickListener {

    final AuctionFragment fragment;

    AuctionCloseListener(AuctionFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onClick(View view) {
        MessageSender.send(new Message2(67, this.fragment.auction.getTitle()));
    }
}
