/*
 * A handler returning true stops PacketProcessor from offering the packet to later handlers.
 */
package ru.calbeto.packet;

import ru.calbeto.packet2.Packet;

public interface PacketHandler 
{
	public boolean handle(Packet packet) throws ru.calbeto.packet2.ProtocolException;
}
