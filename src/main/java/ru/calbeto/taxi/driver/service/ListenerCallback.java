/*
 * Forwards each packet result to a ConnectionListener, passing willSend as the argument of
 * onConnectionChanged. The packet itself is ignored.
 */
package ru.calbeto.taxi.driver.service;

import ru.calbeto.messaging.ConnectionListener;
import ru.calbeto.packet2.Packet;
import ru.calbeto.packet2.PacketListener;

/**
 * Callback, передающий результат отправки пакета слушателю.
 */
class ListenerCallback implements PacketListener {
    @SuppressWarnings("unused")
    private final TaxiService service;
    private final ConnectionListener callback;

    ListenerCallback(TaxiService service, ConnectionListener callback) {
        this.service = service;
        this.callback = callback;
    }

    @Override
    public void onPacket(Packet p, boolean willSend) {
        // A null listener is allowed and makes this callback do nothing.
        if (callback != null) {
            callback.onConnectionChanged(willSend);
        }
    }
}
