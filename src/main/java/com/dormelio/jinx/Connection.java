package com.dormelio.jinx;

import com.dormelio.net.Endpoint;
import com.dormelio.util.log.LogSupport;

import java.io.DataInputStream;
import java.io.FilterOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * The link of a client to the conference server over an {@link Endpoint}: it keeps the
 * {@link ClientList} up to date and carries the data of its channels. Channels may be acquired
 * before the link is up; they go up once the server has opened them, and down when the link
 * ends. Events are delivered on the connection's reader thread.
 */
public class Connection
{
	/** Longest wait for the server's initial state, in milliseconds */
	private static final int HANDSHAKE_TIMEOUT = 30000;
	/** Writes of at least this many bytes take long enough for the link, not the call, to set the time */
	private static final int MEASURED_WRITE = 512;

	private final ClientList clients = new ClientList(this);
	private final Map<String, Channel> channels = new LinkedHashMap<String, Channel>();
	private volatile Endpoint endpoint;
	private volatile JinxWire.Sender sender;
	private DataInputStream in;
	private Thread reader;
	private volatile long connectedAt;
	private volatile Meter meter;

	Connection()
	{
	}

	/**
	 * Returns the local client's address, 0 while not connected.
	 */
	public short getAddress()
	{
		return clients.getMyAddress();
	}

	/**
	 * Returns the session's client list.
	 */
	public ClientList getClientList()
	{
		return clients;
	}

	/**
	 * Returns the transmit speed of the link in bits per second, measured from the large writes
	 * to it and the time they took; negative while none has been made.
	 */
	public int getMaxXmitSpeed()
	{
		Meter m = meter;
		return m == null || m.nanos == 0 ? -1 : (int) Math.min(Integer.MAX_VALUE, m.bytes * 8e9 / m.nanos);
	}

	/**
	 * Tells whether the link to the server is up.
	 */
	public boolean isConnected()
	{
		return sender != null;
	}

	long getConnectedMillis()
	{
		return isConnected() ? System.currentTimeMillis() - connectedAt : 0;
	}

	/**
	 * Acquires a channel of the given name. It goes up when the server has opened it.
	 *
	 * @param name the channel name
	 * @param priority the channel priority
	 * @param cl told when the channel goes up or down, or null
	 * @param dl gets the data that arrives, or null
	 * @throws JinxChannelException if this connection already holds a channel of that name
	 */
	public Channel acquireChannel(String name, byte priority, ChannelListener cl, ChannelDataListener dl)
			throws JinxChannelException
	{
		Channel c = new Channel(this, name, priority, cl, dl);
		synchronized (channels)
		{
			if (channels.containsKey(name))
			{
				throw new JinxChannelException("Channel already acquired: " + name);
			}
			channels.put(name, c);
		}
		if (isConnected())
		{
			sendOpen(c);
		}
		return c;
	}

	/**
	 * Gives a channel back; it goes down if it was up.
	 */
	public void releaseChannel(Channel c)
	{
		synchronized (channels)
		{
			if (channels.get(c.getName()) != c)
			{
				return;
			}
			channels.remove(c.getName());
		}
		short id = c.getId();
		if (id >= 0 && isConnected())
		{
			JinxWire.Frame f = new JinxWire.Frame(JinxWire.CHANNEL_CLOSE);
			write(f, id);
			send(f);
		}
		c.setDown();
	}

	/**
	 * Opens the link over an endpoint and waits for the session's state.
	 */
	synchronized void open(Endpoint ep, String name, boolean hosted) throws IOException
	{
		if (isConnected())
		{
			throw new IOException("Already connected");
		}
		endpoint = ep;
		JinxWire.Sender s = null;
		try
		{
			in = new DataInputStream(ep.getInputStream());
			meter = new Meter(ep.getOutputStream());
			s = new JinxWire.Sender(meter, "jinx sender");
			JinxWire.Frame hello = new JinxWire.Frame(JinxWire.HELLO);
			hello.writeUTF(name);
			hello.writeBoolean(hosted);
			s.send(hello);
			ep.setSoTimeout(HANDSHAKE_TIMEOUT);
			while (true)
			{
				DataInputStream f = JinxWire.read(in);
				if (f.readByte() == JinxWire.READY)
				{
					break;
				}
				f.reset();
				handle(f);
			}
			ep.setSoTimeout(0);
			connectedAt = System.currentTimeMillis();
			sender = s;
		}
		catch (IOException ex)
		{
			if (s != null)
			{
				s.close();
			}
			ep.closeForce();
			endpoint = null;
			clients.clear();
			throw ex;
		}
		reader = new Thread(this::read, "jinx reader " + name);
		reader.setDaemon(true);
		reader.start();
		List<Channel> open;
		synchronized (channels)
		{
			open = new ArrayList<Channel>(channels.values());
		}
		for (Channel c : open)
		{
			sendOpen(c);
		}
	}

	/**
	 * Ends the link and waits for the reader to finish.
	 */
	void close()
	{
		Thread t;
		synchronized (this)
		{
			Endpoint ep = endpoint;
			if (ep != null)
			{
				ep.closeForce();
			}
			t = reader;
		}
		if (t != null && t != Thread.currentThread())
		{
			try
			{
				t.join(5000);
			}
			catch (InterruptedException ex)
			{
				Thread.currentThread().interrupt();
			}
		}
	}

	/**
	 * Reads frames from the server until the link ends, then takes everything down.
	 */
	private void read()
	{
		try
		{
			while (true)
			{
				handle(JinxWire.read(in));
			}
		}
		catch (IOException ex)
		{
			// the link has ended
		}
		finally
		{
			Endpoint ep = endpoint;
			clients.clear();
			JinxWire.Sender s = sender;
			sender = null;
			s.close();
			ep.closeForce();
			List<Channel> all;
			synchronized (channels)
			{
				all = new ArrayList<Channel>(channels.values());
			}
			for (Channel c : all)
			{
				c.setDown();
			}
			synchronized (this)
			{
				if (reader == Thread.currentThread())
				{
					endpoint = null;
					reader = null;
				}
			}
		}
	}

	private void handle(DataInputStream f) throws IOException
	{
		byte type = f.readByte();
		switch (type)
		{
			case JinxWire.WELCOME:
				clients.setMyAddress(f.readShort());
				break;
			case JinxWire.CLIENT_ADD:
				clients.addClient(f.readShort(), f.readUTF(), f.readBoolean(), f.readShort());
				break;
			case JinxWire.CLIENT_REMOVE:
				clients.removeClient(f.readShort());
				break;
			case JinxWire.CLIENT_GROUP:
				clients.moveClient(f.readShort(), f.readShort());
				break;
			case JinxWire.GROUP_SET:
				clients.setGroup(f.readShort(), f.readUTF());
				break;
			case JinxWire.GROUP_DELETE:
				clients.deleteGroup(f.readShort());
				break;
			case JinxWire.PROPERTY:
				clients.applyProperty(f.readByte(), f.readShort(), f.readUTF(), JinxWire.readValue(f));
				break;
			case JinxWire.CHANNEL_UP:
				short id = f.readShort();
				Channel c;
				synchronized (channels)
				{
					c = channels.get(f.readUTF());
				}
				if (c != null && !c.isUp())
				{
					c.setUp(id);
				}
				break;
			case JinxWire.DATA:
				dispatch(f);
				break;
			default:
				LogSupport.error(this, "handle", "Unknown frame type " + type);
				break;
		}
	}

	private void dispatch(DataInputStream f) throws IOException
	{
		short id = f.readShort();
		short from = f.readShort();
		short to = f.readShort();
		byte cmd = f.readByte();
		byte[] data = JinxWire.readBytes(f);
		Channel target = null;
		synchronized (channels)
		{
			for (Channel c : channels.values())
			{
				if (c.getId() == id)
				{
					target = c;
				}
			}
		}
		if (target != null)
		{
			target.deliver(ChannelDataEvent.received(target, from, to, cmd, data, 0, data.length));
		}
	}

	private void sendOpen(Channel c)
	{
		JinxWire.Frame f = new JinxWire.Frame(JinxWire.CHANNEL_OPEN);
		try
		{
			f.writeUTF(c.getName());
			f.writeByte(c.getPriority());
		}
		catch (IOException ex)
		{
			throw new IllegalStateException(ex);
		}
		send(f);
	}

	void sendData(short channel, ChannelDataEvent e)
	{
		byte[] data = e.getData();
		JinxWire.Frame f = new JinxWire.Frame(JinxWire.DATA);
		write(f, channel, getAddress(), e.getDestination());
		try
		{
			f.writeByte(e.getCommand());
			f.writeInt(data.length);
			f.write(data);
		}
		catch (IOException ex)
		{
			throw new IllegalStateException(ex);
		}
		send(f);
	}

	void sendProperty(byte scope, short target, String key, Object value)
	{
		JinxWire.Frame f = new JinxWire.Frame(JinxWire.PROPERTY);
		try
		{
			f.writeByte(scope);
			f.writeShort(target);
			f.writeUTF(key);
			JinxWire.writeValue(f, value);
		}
		catch (IOException ex)
		{
			throw new IllegalArgumentException(ex.getMessage(), ex);
		}
		send(f);
	}

	/**
	 * Writes shorts to a frame.
	 */
	static void write(JinxWire.Frame f, int... shorts)
	{
		try
		{
			for (int s : shorts)
			{
				f.writeShort(s);
			}
		}
		catch (IOException ex)
		{
			throw new IllegalStateException(ex);
		}
	}

	/**
	 * Sends a frame to the server; dropped while not connected.
	 */
	void send(JinxWire.Frame f)
	{
		JinxWire.Sender s = sender;
		if (s != null)
		{
			s.send(f);
		}
	}

	/**
	 * Counts the bytes of the large writes to the link and the time they take.
	 */
	private static final class Meter extends FilterOutputStream
	{
		volatile long bytes = 0;
		volatile long nanos = 0;

		Meter(OutputStream out)
		{
			super(out);
		}

		@Override
		public void write(byte[] b, int off, int len) throws IOException
		{
			long start = System.nanoTime();
			out.write(b, off, len);
			if (len >= MEASURED_WRITE)
			{
				nanos += System.nanoTime() - start;
				bytes += len;
			}
		}
	}
}
