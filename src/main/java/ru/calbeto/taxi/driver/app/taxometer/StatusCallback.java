/*
 * Popup listener that drives the order to a fixed stateCode: onConfirm does so right away with an
 * empty payment request, but only for cashless orders, while onSelect sends online status, opens
 * the payment dialog and leaves the command to a ConfirmCallback holding the selection.
 */
package ru.calbeto.taxi.driver.app.taxometer;

import ru.calbeto.event.MessageSender;
import ru.calbeto.taxi.driver.messages.model.PopupListener;
import ru.calbeto.taxi.driver.util.CommandData;

class StatusCallback implements PopupListener {
    final TaxometerController owner;
    final int stateCode;

    StatusCallback(TaxometerController owner, int stateCode) {
        this.owner = owner;
        this.stateCode = stateCode;
    }

    @Override
    public void onConfirm() {
        if (this.owner.cashless) {
            this.owner.paymentRequest = CommandData.EMPTY;
            this.owner.onCommand(stateCode);
        }
    }

    @Override
    public void onSelect(CommandData state) {
        MessageSender.sendOnline();
        owner.view.showDialog(owner.paymentType, state, owner.orderId, new ConfirmCallback(this, state));
    }
}
