/*
 * Packet listener that acts only when willSend is false. It then sends a Message2 with code 76
 * carrying the route info communication error string from the service's resources.
 */
package ru.calbeto.taxi.driver.service;

import ru.calbeto.event.Message2;
import ru.calbeto.event.MessageSender;
import ru.calbeto.packet2.Packet;
import ru.calbeto.packet2.PacketListener;
import ru.calbeto.taxi.driver.maxima.org1230.disp5.R;

class RouteInfoCallback implements PacketListener {
    private final TaxiService service;

    RouteInfoCallback(TaxiService service) {
        this.service = service;
    }

    @Override
    public void onPacket(Packet p, boolean willSend) {
        if (!willSend) {
            MessageSender.send(new Message2(76, service.getString(R.string.error_communication__get_route_info)));
        }
    }
}
