/*
 * Publishes each packet result as a ResponseMessage tagged with the packetId given at
 * construction. The failure flag is the inverse of willSend.
 */
package ru.calbeto.taxi.driver.service;

import ru.calbeto.event.MessageSender;
import ru.calbeto.event.ResponseMessage;
import ru.calbeto.packet2.Packet;
import ru.calbeto.packet2.PacketListener;

/**
 * Callback, публикующий результат отправки пакета.
 */
class ResultCallback implements PacketListener {
    @SuppressWarnings("unused")
    private final TaxiService service;
    private final long packetId;

    ResultCallback(TaxiService service, long packetId) {
        this.service = service;
        this.packetId = packetId;
    }

    @Override
    public void onPacket(Packet p, boolean willSend) {
        // sendOffline runs before the response is sent, on every result.
        MessageSender.sendOffline();
        MessageSender.send(new ResponseMessage(packetId, p, !willSend, ""));
    }
}
