package ru.calbeto.packet;

import ru.calbeto.packet2.ProtocolException;

/**
 * Обработчик ошибок, возникающих внутри {@link PacketProcessor}
 *
 */
public interface ErrorHandler
{

	/**
	 * @param x
	 *          ошибка, которая произошла внутри
	 */
	void onError(Throwable x);

	/**
	 * Ошибка при получении пакета из очереди
	 */
	void onPacketError(ProtocolException e);
}
