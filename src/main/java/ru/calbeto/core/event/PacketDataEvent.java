package ru.calbeto.core.event;

import ru.calbeto.event.Message2;

/**
 * Hands the data of a server request (the logs request, packet type 92) to the screens; the
 * command is the packet's type code.
 */
public class PacketDataEvent extends Message2 {

    public PacketDataEvent(Object data) {
        super(92, data);
    }
}
