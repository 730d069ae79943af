/*
 * When run, sends one packet through the service, optionally starting a long-operation timeout
 * first.
 */
package ru.calbeto.taxi.driver.service;

import ru.calbeto.packet2.Packet;
import ru.calbeto.packet2.PacketListener;
import ru.calbeto.taxi.driver.util.ErrorReporter;

/**
 * Runnable для отправки пакета.
 */
class PacketSender implements Runnable {
    private final TaxiService service;
    private final Packet packet;
    private final String tag;
    private final boolean retry;
    private final PacketListener listener;
    /**
     * Starts equal to tag and is never changed here. The timeout receives this value, not tag.
     */
    private String pendingTag;

    PacketSender(TaxiService service, String tag, boolean retry, Packet packet, PacketListener listener) {
        this.service = service;
        this.tag = tag;
        this.retry = retry;
        this.packet = packet;
        this.listener = listener;
        pendingTag = tag;
    }

    @Override
    public void run() {
        try {
            if (retry) {
                // With retry set, the timeout is started before the send, so it also covers the
                // send itself.
                service.startLongOperationTimeout(pendingTag);
            }
            // A null listener makes the service itself the listener for the result.
            service.sendPacket(packet, listener == null ? service : listener);
        } catch (Exception e) {
            // The message includes packet.getTypeCode(), so packet must not be null here.
            ErrorReporter.reportError("Не удалось отправить пакет с id=" + packet.getTypeCode(), e);
        }
    }
}
