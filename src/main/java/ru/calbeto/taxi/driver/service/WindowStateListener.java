/*
 * A PacketListener that ignores each packet and its offline flag and only triggers
 * MessageSender.sendOffline, whatever packet arrives.
 */
package ru.calbeto.taxi.driver.service;

import ru.calbeto.event.MessageSender;
import ru.calbeto.packet2.Packet;
import ru.calbeto.packet2.PacketListener;

class WindowStateListener implements PacketListener{
	final TaxiService service;
	
	WindowStateListener(TaxiService service){
		this.service = service;
	}

	@Override
	public void onPacket(Packet packet, boolean isOffline) {
		MessageSender.sendOffline();
	}	
}
