/*
 * Background loop that drains packets from a Connection and offers each one to the registered
 * PacketHandlers in order until one accepts it. run repeats until stop sets stopped. After each
 * drain it sleeps 500 ms, and it waits another 500 ms first when there are neither handlers nor
 * queued packets. Queue read errors go to ErrorHandler.onPacketError, other throwables go to
 * onError when queue is set, and the loop then continues.
 */
package ru.calbeto.packet;

import java.util.Vector;

import ru.calbeto.packet2.Packet;
import ru.calbeto.packet2.ProtocolException;
import ru.calbeto.taxi.driver.DefaultValues;
import ru.calbeto.taxi.driver.util.AppLog;
import ru.calbeto.taxi.driver.util.ErrorReporter;

public class PacketProcessor implements Runnable
{
	/**
	 * Shared across instances; stop interrupts it, under lock, to cut a wait or sleep short.
	 */
	static volatile Thread processorThread;
	static Object lock = new Object();

	protected boolean stopped = false;
	public static boolean disabled;
	protected Connection queue;
	protected ErrorHandler errorHandler;
	Object queueLock = new Object();

	/**
	 * Registration order is dispatch order.
	 */
	Vector handlers = new Vector();

	public PacketProcessor(Connection queue, ErrorHandler errorHandler)
	{
		this.queue = queue;
		this.errorHandler = errorHandler;
	}

	public void setErrorHandler(ErrorHandler errorHandler)
	{
		this.errorHandler = errorHandler;
	}

	public void stop()
	{
		stopped = true;
		synchronized (lock)
		{
			if (processorThread != null)
				processorThread.interrupt();
		}
	}

	/**
	 * contains compares with equals, so a handler added twice is kept once.
	 */
	public void addHandler(PacketHandler handler)
	{
		synchronized (queueLock)
		{
			if (!handlers.contains(handler))
				handlers.add(handler);
		}
	}

	Object waitLock = new Object();

	@Override
	public void run()
	{
		if (DefaultValues.isDisabled())
			AppLog.logDebug("Запускаем AppPacketProcessor");

		while (!stopped)
		{
			try
			{
				Vector handlersCopy = new Vector();

				synchronized (queueLock)
				{
					for (Object handler : handlers)
					{
						handlersCopy.add(handler);
					}
				}

				if (handlersCopy.size() == 0 && queue.getQueueSize() == 0)
					try
					{
						synchronized (waitLock)
						{
							waitLock.wait(500L);
						}
					} catch (InterruptedException ie)
					{
						// An interrupt skips this round and re-checks stopped.
						continue;
					}

				while (queue.getQueueSize() > 0)
				{
					Packet packet = null;
					try
					{
						if (queue.getQueueSize() > 0)
						{
							packet = queue.takePacket();
						}
					} catch (ProtocolException e)
					{
						errorHandler.onPacketError(e);
					}

					// Null follows a ProtocolException or a null takePacket result; the loop moves
					// on to the next queued packet.
					if (packet == null)
					{
						AppLog.logDebugIfEnabled("packet is null");
						continue;
					}

					// The packet already taken is not dispatched; the exception reaches the outer
					// catch, which calls onError, and the loop goes on.
					if (disabled)
						throw new Exception("Установлен флаг disable - пакет не обрабатываем");

					if (DefaultValues.isDisabled())
						AppLog.logInfo("<~: " + packet.describe());

					// обработчики вызываются по очереди, пока один из них не примет пакет
					for (Object handler : handlers)
					{
						if (((PacketHandler) handler).handle(packet))
							break;
					}
				}

				try
				{
					Thread.sleep(500L);
				} catch (InterruptedException ie)
				{
					AppLog.logException(ie);
				}
			} catch (Throwable err)
			{
				err.printStackTrace();
				if (queue != null)
					errorHandler.onError(err);
				if (DefaultValues.isDisabled())
					ErrorReporter.reportError("Ошибка при обработке пакет", err);
			}
		}
	}
}
