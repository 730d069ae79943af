/*
 * Runnable that sends one packet through a Connection with the given PacketListener. A thrown
 * Exception is reported with the packet's type code and not rethrown, so whatever runs it sees no
 * failure.
 */
package ru.calbeto.packet;

import ru.calbeto.packet2.Packet;
import ru.calbeto.packet2.PacketListener;
import ru.calbeto.taxi.driver.util.ErrorReporter;

/**
 * Отправляет пакет через заданный канал связи
 *
 */
class PacketSender implements Runnable
{
	final Connection transport;
	final Packet packet;
	final PacketListener callback;

	PacketSender(Connection transport, Packet packet, PacketListener callback)
	{
		this.transport = transport;
		this.packet = packet;
		this.callback = callback;
	}

	@Override
	public void run()
	{
		try
		{
			transport.sendPacket(packet, callback);
		}
		catch (Exception ex)
		{
			ErrorReporter.reportError("Не удалось отправить пакет с id=" + packet.getTypeCode(), ex);
		}
	}
}
