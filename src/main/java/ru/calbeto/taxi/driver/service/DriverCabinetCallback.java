/*
 * Packet listener that acts only when willSend is false. It then sends a Message2 with code 78 and
 * the driver cabinet communication error string from the service's resources.
 */
package ru.calbeto.taxi.driver.service;

import ru.calbeto.event.Message2;
import ru.calbeto.event.MessageSender;
import ru.calbeto.packet2.Packet;
import ru.calbeto.packet2.PacketListener;
import ru.calbeto.taxi.driver.maxima.org1230.disp5.R;

class DriverCabinetCallback implements PacketListener {
    private final TaxiService service;

    DriverCabinetCallback(TaxiService service) {
        this.service = service;
    }

    @Override
    public void onPacket(Packet p, boolean willSend) {
        if (!willSend) {
            MessageSender.send(new Message2(78, service.getString(R.string.error_communication__get_driver_cabinet_info)));
        }
    }
}
