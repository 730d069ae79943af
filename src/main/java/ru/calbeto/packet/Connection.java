/*
 * Runs one TCP link at a time under stateLock, moving state from closed to connecting to connected
 * and back. connect starts the writer thread once and a fresh thread per attempt; that thread
 * connects and then becomes the reader, which fills received, and takePacket drains it on the
 * caller's thread. Outgoing packets go through sendQueue, which the writer drains only while
 * connected. Every path that ends a link goes through closeSocket, whose socket comparison lets
 * only the first closer report the loss. close sets shutdown, which stops connects and the writer
 * for good.
 */
package ru.calbeto.packet;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.Socket;
import java.net.SocketTimeoutException;
import java.util.Vector;

import ru.calbeto.net.ConnectionListener;
import ru.calbeto.net.PingListener;
import ru.calbeto.packet2.Packet;
import ru.calbeto.packet2.PacketFactory;
import ru.calbeto.packet2.PacketListener;
import ru.calbeto.packet2.ProtocolException;
import ru.calbeto.taxi.driver.DefaultValues;
import ru.calbeto.taxi.driver.util.AppLog;
import ru.calbeto.taxi.driver.util.ByteUtils2;

/**
 * TCP connection to the dispatch server.
 * <p>
 * The address is "host:port". Frames go both ways in the layout of {@link Packet}: start byte 42
 * ('*') with the total frame length in 2 bytes, or 43 ('+') with it in 4 bytes, then the 2-byte
 * type code and the fields. A reader thread cuts the stream into frames and queues them;
 * {@link #takePacket()} turns the first one into a packet through the {@link PacketFactory}.
 * Outgoing packets wait in a send queue that a writer thread drains while the socket is open.
 */
public class Connection
{
	/**
	 * On expiry the connect throws SocketTimeoutException, which leads to onConnectionTimeout and
	 * then onConnectingFailed.
	 */
	static final int CONNECT_TIMEOUT = 15000;
	/** Read timeout; each time it runs out the ping listener is asked whether the server is alive. */
	static final int READ_TIMEOUT = 1000;
	/** The pause before a failed reconnect goes on with the next server. */
	static final int RETRY_DELAY = 1500;

	/**
	 * isClosed and isActive are both true while connecting, because they test different states.
	 */
	static final int STATE_CLOSED = 0;
	static final int STATE_CONNECTING = 1;
	static final int STATE_CONNECTED = 2;

	protected final PacketFactory factory;
	protected final ConnectionListener listener;
	protected final PingListener ping;

	/**
	 * Guards state, attempt, socket and output together; unlocked reads of state and socket rely
	 * on them being volatile.
	 */
	final Object stateLock = new Object();
	volatile int state = STATE_CLOSED;
	volatile boolean shutdown = false;
	volatile Socket socket;
	/**
	 * Read and written only under stateLock, so it always matches socket.
	 */
	OutputStream output;
	/** Counts connect() calls, so that a late attempt cut short by disconnect() does not take over. */
	int attempt = 0;

	/** Frames read from the server, each a whole frame, header included. */
	final Vector received = new Vector();
	/** PacketSender entries waiting for the socket. */
	final Vector sendQueue = new Vector();
	/**
	 * Guarded by the sendQueue lock; it is null when no writer runs.
	 */
	Thread writerThread;

	public Connection(PacketFactory factory, ConnectionListener listener, PingListener ping)
	{
		this.factory = factory;
		this.listener = listener;
		this.ping = ping;
	}

	/**
	 * Opens the socket to address ("host:port") on a new thread, which then reads the frames. Does
	 * nothing while a connection is open or being opened.
	 */
	public void connect(final String address, final boolean initial)
	{
		// The attempt number this thread must still own when the socket opens.
		final int current;
		synchronized (stateLock)
		{
			if (shutdown || state != STATE_CLOSED)
				return;
			state = STATE_CONNECTING;
			current = ++attempt;
		}
		// Does nothing when a writer already runs, so it is safe to call on every connect.
		startWriter();
		new Thread(new Runnable()
		{
			@Override
			public void run()
			{
				connectAndRead(address, initial, current);
			}
		}, "Соединение с сервером").start();
	}

	/**
	 * Connects, publishes the socket, and then reads on the same thread. Failures are reported
	 * only while this attempt is still current.
	 */
	void connectAndRead(String address, boolean initial, int current)
	{
		Socket s;
		listener.onBeginConnecting(address);
		try
		{
			if (address == null)
				throw new IOException("Не задан адрес сервера");
			// The last colon splits the address, so ":5000" is rejected and a non-numeric port
			// fails in parseInt and is handled like any connect failure.
			int colon = address.lastIndexOf(':');
			if (colon <= 0)
				throw new IOException("Неверный адрес сервера: " + address);
			String host = address.substring(0, colon).trim();
			int port = Integer.parseInt(address.substring(colon + 1).trim());
			s = new Socket();
			s.connect(new InetSocketAddress(host, port), CONNECT_TIMEOUT);
			// A short read timeout lets readFully check the ping listener about once a second.
			s.setSoTimeout(READ_TIMEOUT);
			s.setTcpNoDelay(true);
			// A superseded attempt neither publishes its socket nor reports anything.
			synchronized (stateLock)
			{
				if (state != STATE_CONNECTING || attempt != current)
				{
					// disconnect() came while connecting
					s.close();
					return;
				}
				socket = s;
				output = s.getOutputStream();
				state = STATE_CONNECTED;
			}
		} catch (Exception e)
		{
			synchronized (stateLock)
			{
				// A disconnect during the attempt already moved the state, so this failure stays
				// silent.
				if (state != STATE_CONNECTING || attempt != current)
					return;
				state = STATE_CLOSED;
			}
			AppLog.logWarning("Не удалось подключиться к " + address + ": " + e);
			if (e instanceof SocketTimeoutException)
				listener.onConnectionTimeout();
			listener.onConnectingFailed(e.getMessage() != null ? e.getMessage() : e.toString());
			// A first connect goes on with the next server of the list through the caller's
			// watchdog; a reconnect tries the next server itself, every RETRY_DELAY.
			if (initial && !shutdown)
			{
				listener.rotateServers();
				listener.connectToNextAddress(address);
			} else if (!shutdown)
			{
				pause(RETRY_DELAY);
				listener.rotateServers();
				listener.reconnectIfNeeded();
			}
			return;
		}

		// The server's silence is counted from the moment of connection.
		ping.resetPing();
		listener.onConnectionSuccess(address);
		// Wakes a writer waiting up to 500 ms, so queued packets go out at once.
		synchronized (sendQueue)
		{
			sendQueue.notifyAll();
		}
		readFrames(s);
	}

	/**
	 * Reads frames until the socket closes. The frame is queued whole, header included, as
	 * PacketFactory.parse expects.
	 */
	void readFrames(Socket s)
	{
		try
		{
			InputStream input = s.getInputStream();
			byte[] marker = new byte[1];
			while (true)
			{
				// Reading one byte first lets an end of stream between frames be told apart from a
				// broken frame.
				if (!readFully(s, input, marker, 0, 1))
				{
					// the server closed the link: connect again
					if (closeSocket(s))
					{
						listener.onConnectionClosed();
						listener.reconnectIfNeeded();
					}
					return;
				}
				int headerSize;
				if (marker[0] == 42)
					headerSize = 3;
				else if (marker[0] == 43)
					headerSize = 5;
				else
				{
					badFrame(s);
					return;
				}
				byte[] header = new byte[headerSize];
				header[0] = marker[0];
				if (!readFully(s, input, header, 1, headerSize - 1))
				{
					if (closeSocket(s))
					{
						listener.onConnectionClosed();
						listener.reconnectIfNeeded();
					}
					return;
				}
				// Example: start byte 42 with length 7 gives a 7-byte frame of 3 header bytes, 2
				// type bytes and 2 field bytes; the minimum is 5 for start byte 42 and 7 for start
				// byte 43.
				long length = headerSize == 3 ? ByteUtils2.readShort(header, 1)
						: ByteUtils2.readInt(header, 1) & 0xFFFFFFFFL;
				// the shortest frame is the marker, the length and the type
				if (length < headerSize + 2 || length > Integer.MAX_VALUE)
				{
					badFrame(s);
					return;
				}
				byte[] frame = new byte[(int) length];
				System.arraycopy(header, 0, frame, 0, headerSize);
				if (!readFully(s, input, frame, headerSize, frame.length - headerSize))
				{
					if (closeSocket(s))
					{
						listener.onConnectionClosed();
						listener.reconnectIfNeeded();
					}
					return;
				}
				// Only whole frames count as signs of life.
				ping.resetPing();
				// Logs the type code, read from the two bytes after the header, and the frame
				// size.
				if (DefaultValues.isDisabled())
					AppLog.logDebug("<~ кадр " + ByteUtils2.readShort(frame, headerSize) + ", " + frame.length + " байт");
				synchronized (received)
				{
					received.addElement(frame);
				}
			}
		} catch (PingTimeoutException e)
		{
			// The result of closeSocket is ignored here, so onDisconnectedByPing is called even if
			// another thread closed the socket first; no reconnect is requested on this path.
			closeSocket(s);
			ping.onDisconnectedByPing();
		} catch (IOException e)
		{
			// an IOException after disconnect() is the closed socket itself
			if (closeSocket(s))
			{
				listener.onSocketIOException(e);
				listener.onConnectionLost();
				listener.reconnectIfNeeded();
			}
		}
	}

	/**
	 * Reports the lost link when this thread is the first closer, but does not request a reconnect
	 * itself.
	 */
	void badFrame(Socket s)
	{
		AppLog.logError("Неверный кадр от сервера");
		listener.onIncorrectDataPacket();
		if (closeSocket(s))
			listener.onConnectionLost();
	}

	/**
	 * Reads len bytes. Gives false at the end of the stream. Each read timeout asks the ping
	 * listener whether the server is still alive.
	 */
	boolean readFully(Socket s, InputStream input, byte[] buffer, int offset, int len) throws IOException
	{
		while (len > 0)
		{
			int count;
			try
			{
				count = input.read(buffer, offset, len);
			} catch (SocketTimeoutException e)
			{
				// Another thread replaced or closed the socket; the resulting IOException makes
				// closeSocket in readFrames return false, so nothing is reported twice.
				if (socket != s)
					throw new IOException("Соединение закрыто");
				if (!ping.isConnectionAlive())
					throw new PingTimeoutException();
				continue;
			}
			// A short read only advances offset and len, and the loop reads the rest.
			if (count < 0)
				return false;
			offset += count;
			len -= count;
		}
		return true;
	}

	static void pause(long millis)
	{
		try
		{
			Thread.sleep(millis);
		} catch (InterruptedException e)
		{
			// Restores the interrupt flag so that later code on the thread can still see it.
			Thread.currentThread().interrupt();
		}
	}

	static class PingTimeoutException extends IOException
	{
		PingTimeoutException()
		{
			super("Сервер не отвечает");
		}
	}

	/**
	 * Closes s if it is still the current socket. Returns true if it was.
	 */
	boolean closeSocket(Socket s)
	{
		synchronized (stateLock)
		{
			// A stale or already closed socket leaves the current connection untouched.
			if (socket != s)
				return false;
			socket = null;
			output = null;
			// Set before the socket is closed, so connect may start again at once.
			state = STATE_CLOSED;
		}
		try
		{
			s.close();
		} catch (IOException e)
		{
			AppLog.logException(e);
		}
		return true;
	}

	/**
	 * Closes the socket; the send queue is kept for the next connect.
	 */
	public void disconnect()
	{
		Socket s;
		synchronized (stateLock)
		{
			s = socket;
			// While connecting there is no socket yet; setting state to closed makes the
			// connecting thread's recheck drop the socket it opens.
			if (s == null)
			{
				state = STATE_CLOSED;
				return;
			}
		}
		closeSocket(s);
	}

	/**
	 * Closes the socket for good: the threads end and no later connect opens it again.
	 */
	public void close()
	{
		// Set first, so the failure handling in connectAndRead neither rotates servers nor
		// retries.
		shutdown = true;
		disconnect();
		synchronized (sendQueue)
		{
			// Queued packets are dropped without calling their callbacks; notifyAll wakes the
			// writer so it sees shutdown and ends.
			sendQueue.removeAllElements();
			sendQueue.notifyAll();
		}
	}

	/** Open or being opened. */
	public boolean isActive()
	{
		return state != STATE_CLOSED;
	}

	public boolean isConnecting()
	{
		return state == STATE_CONNECTING;
	}

	public boolean isClosed()
	{
		// Also true while connecting.
		return state != STATE_CONNECTED;
	}

	/** The socket is open: the connection has settled. */
	public boolean isStale()
	{
		// Same test as a connected socket.
		return state == STATE_CONNECTED;
	}

	/** A connect attempt is under way. */
	public boolean isRetrying()
	{
		// Same test as isConnecting.
		return state == STATE_CONNECTING;
	}

	public void send(Packet packet)
	{
		send(packet, null);
	}

	/**
	 * Queues the packet; high-priority packets go before the others. With no open socket the
	 * listener is told, and the packet waits for the next connection.
	 */
	public void send(Packet packet, PacketListener callback)
	{
		PacketSender sender = new PacketSender(this, packet, callback);
		synchronized (sendQueue)
		{
			// Inserted after the last high-priority entry, so high-priority packets keep their
			// order: [H1, N1, N2] plus H2 gives [H1, H2, N1, N2].
			if (packet.highPriority)
			{
				int index = 0;
				while (index < sendQueue.size() && ((PacketSender) sendQueue.elementAt(index)).packet.highPriority)
					index++;
				sendQueue.insertElementAt(sender, index);
			} else
				sendQueue.addElement(sender);
			sendQueue.notifyAll();
		}
		// The packet is already queued; this only reports the missing link and asks for a
		// reconnect.
		if (state != STATE_CONNECTED)
		{
			listener.onNoConnectionForPacketSend(packet);
			listener.reconnectIfNeeded();
		}
	}

	/**
	 * Writes the packet to the socket now. A packet that needs confirmation and fails to go out
	 * is queued again.
	 */
	public void sendPacket(Packet packet, PacketListener callback)
	{
		byte[] frame;
		try
		{
			// A packet that cannot be serialized is never requeued; its callback gets false.
			frame = packet.serialize();
		} catch (ProtocolException e)
		{
			listener.onErrorOnSendPacket(e, packet, false);
			if (callback != null)
				callback.onPacket(packet, false);
			return;
		}
		Socket s;
		OutputStream out;
		// The socket and stream are taken together under the lock, but the write happens outside
		// it.
		synchronized (stateLock)
		{
			s = socket;
			out = output;
		}
		// Requeued at the front for the next connection without calling the callback.
		if (out == null)
		{
			requeue(packet, callback);
			listener.onNoConnectionForPacketSend(packet);
			return;
		}
		try
		{
			// Locking the stream keeps frames from concurrent sendPacket calls from interleaving.
			synchronized (out)
			{
				out.write(frame);
				out.flush();
			}
			if (DefaultValues.isDisabled())
				AppLog.logInfo("~>: " + packet.describe());
		} catch (IOException e)
		{
			boolean retry = packet.needsConfirmation;
			if (retry)
				requeue(packet, callback);
			// The reader then gets an IOException, but its closeSocket returns false, so this loss
			// is reported only through onErrorOnSendPacket.
			closeSocket(s);
			listener.onErrorOnSendPacket(e, packet, retry);
			if (!retry && callback != null)
				callback.onPacket(packet, false);
			return;
		}
		// A written and flushed frame counts as confirmed; no answer from the server is awaited.
		listener.onPacketConfirmed(packet);
		if (callback != null)
			callback.onPacket(packet, true);
	}

	void requeue(Packet packet, PacketListener callback)
	{
		synchronized (sendQueue)
		{
			// Goes to the head, ahead of high-priority packets, so the failed packet is sent first
			// on the next pass.
			sendQueue.insertElementAt(new PacketSender(this, packet, callback), 0);
		}
	}

	void startWriter()
	{
		synchronized (sendQueue)
		{
			if (writerThread != null)
				return;
			writerThread = new Thread(new Runnable()
			{
				@Override
				public void run()
				{
					writeLoop();
				}
			}, "Отправка пакетов на сервер");
			writerThread.start();
		}
	}

	/**
	 * Takes the queued packets one by one while the socket is open.
	 */
	void writeLoop()
	{
		while (!shutdown)
		{
			PacketSender sender;
			synchronized (sendQueue)
			{
				// The wait is bounded, so shutdown is seen even without a notify.
				if (sendQueue.isEmpty() || state != STATE_CONNECTED)
				{
					try
					{
						sendQueue.wait(500L);
					} catch (InterruptedException e)
					{
						return;
					}
					continue;
				}
				sender = (PacketSender) sendQueue.firstElement();
				// Removed before running, so a failed send re-enters as a new entry through
				// requeue.
				sendQueue.removeElementAt(0);
			}
			// Runs outside the lock, so send is not blocked during a slow write.
			sender.run();
		}
		synchronized (sendQueue)
		{
			writerThread = null;
		}
	}

	/** The number of received frames not taken yet. */
	public int getQueueSize()
	{
		synchronized (received)
		{
			return received.size();
		}
	}

	/**
	 * Takes the first received frame and parses it. Gives null when none waits, or when the type
	 * code is not supported.
	 */
	public Packet takePacket() throws ProtocolException
	{
		byte[] frame;
		synchronized (received)
		{
			if (received.isEmpty())
				return null;
			frame = (byte[]) received.firstElement();
			received.removeElementAt(0);
		}
		// Parsed outside the lock; the frame is already removed, so a frame that raises
		// ProtocolException is not tried again.
		return factory.parse(frame);
	}
}
