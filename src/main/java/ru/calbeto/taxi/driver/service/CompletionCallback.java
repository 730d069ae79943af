/*
 * Adapts a Task to PacketListener, so the task runs when a packet result arrives. The service
 * reference is stored but never read.
 */
package ru.calbeto.taxi.driver.service;

import ru.calbeto.callback.Task;
import ru.calbeto.packet2.Packet;
import ru.calbeto.packet2.PacketListener;

/**
 * Callback, выполняющий задачу по завершении отправки пакета.
 */
class CompletionCallback implements PacketListener {
    @SuppressWarnings("unused")
    private final TaxiService service;
    private final Task listener;

    CompletionCallback(TaxiService service, Task listener) {
        this.service = service;
        this.listener = listener;
    }

    @Override
    public void onPacket(Packet p, boolean willSend) {
        // Neither p nor willSend is checked, so the task runs for either willSend value.
        listener.execute();
    }
}
