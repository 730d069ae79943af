/*
 * Dialog listener created by StatusCallback.onSelect: on a connected report it stores the selected
 * CommandData as the controller's paymentRequest, then replays the callback's stateCode through
 * onCommand.
 */
package ru.calbeto.taxi.driver.app.taxometer;

import ru.calbeto.messaging.ConnectionListener;
import ru.calbeto.taxi.driver.util.CommandData;

class ConfirmCallback implements ConnectionListener {
    final StatusCallback parent;
    final CommandData state;

    ConfirmCallback(StatusCallback parent, CommandData state) {
        this.parent = parent;
        this.state = state;
    }

    @Override
    public void onConnectionChanged(boolean connected) {
        // A false report is ignored, so no command goes out.
        if (connected) {
            this.parent.owner.paymentRequest = state;
            this.parent.owner.onCommand(this.parent.stateCode);
        }
    }
}
