package com.dormelio.jinx;

import com.dormelio.util.DebugFlag;
import com.dormelio.util.log.LogSupport;

/**
 * A named channel of a {@link Connection}: data sent on it reaches the clients that hold a
 * channel of the same name, and data they send to this client reaches its listener.
 */
public class Channel
{
	/** Traces every message sent and received, described by the channel's protocol */
	static final DebugFlag TRACE = DebugFlag.get("jinx.trace");

	private final Connection connection;
	private final String name;
	private final byte priority;
	private final ChannelListener listener;
	private final ChannelDataListener dataListener;
	private volatile JinxProtocol protocol;
	private volatile short id = -1;

	Channel(Connection connection, String name, byte priority, ChannelListener listener, ChannelDataListener dataListener)
	{
		this.connection = connection;
		this.name = name;
		this.priority = priority;
		this.listener = listener;
		this.dataListener = dataListener;
	}

	/**
	 * Returns the channel name.
	 */
	public String getName()
	{
		return name;
	}

	byte getPriority()
	{
		return priority;
	}

	short getId()
	{
		return id;
	}

	/**
	 * Returns the connection that holds the channel.
	 */
	public Connection getConnection()
	{
		return connection;
	}

	/**
	 * Tells whether the server has opened the channel.
	 */
	public boolean isUp()
	{
		return id >= 0;
	}

	/**
	 * Sets the protocol that describes the channel's messages when tracing.
	 */
	public void setProtocol(JinxProtocol protocol)
	{
		this.protocol = protocol;
	}

	/**
	 * Sends an event to its destination and disposes it. Events are sent in the order given;
	 * while the channel is down they are dropped.
	 *
	 * @param e the event
	 * @param urgency the urgency of the event
	 */
	public void onChannelData(ChannelDataEvent e, byte urgency)
	{
		try
		{
			short chnl = id;
			if (chnl >= 0)
			{
				trace("send to " + e.getDestination(), e);
				connection.sendData(chnl, e);
			}
		}
		finally
		{
			e.dispose();
		}
	}

	/**
	 * Hands an event that arrived to the data listener, then disposes it.
	 */
	void deliver(ChannelDataEvent e)
	{
		try
		{
			trace("received from " + e.getSourceAddress(), e);
			if (dataListener != null)
			{
				dataListener.onChannelData(e);
			}
		}
		catch (Throwable t)
		{
			LogSupport.exception(this, "deliver", t, true);
		}
		finally
		{
			e.dispose();
		}
	}

	void setUp(short id)
	{
		this.id = id;
		fire(ChannelEvent.UP);
	}

	void setDown()
	{
		if (id >= 0)
		{
			id = -1;
			fire(ChannelEvent.DOWN);
		}
	}

	private void fire(int state)
	{
		if (listener != null)
		{
			try
			{
				listener.channelStateChanged(new ChannelEvent(this, state));
			}
			catch (Throwable t)
			{
				LogSupport.exception(this, "fire", t, true);
			}
		}
	}

	private void trace(String what, ChannelDataEvent e)
	{
		if (TRACE.show())
		{
			JinxProtocol p = protocol;
			String text = p == null ? "command " + e.getCommand() : p.messageToString(e.getCommand(), e.read());
			LogSupport.message(this, "trace", name + ": " + what + ": " + text);
		}
	}
}
