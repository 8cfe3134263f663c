package com.dormelio.groupware.module;

import com.dormelio.jinx.Channel;
import com.dormelio.jinx.ChannelDataEvent;
import com.dormelio.jinx.ChannelDataListener;
import com.dormelio.jinx.ChannelListener;
import com.dormelio.jinx.Client;
import com.dormelio.jinx.ClientList;
import com.dormelio.jinx.JinxChannelException;
import com.dormelio.jinx.JinxProtocol;
import com.dormelio.util.log.LogSupport;

import java.beans.PropertyChangeListener;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/**
 * A module's terminal to the conference: on the module's {@link Client} it acquires the channels
 * of the module's protocol, listens to the protocol's properties, and sends the module's data.
 */
public class JinxTerminal
{
	/** The client, or null */
	protected Client client = null;
	/** The client's list, or null */
	protected ClientList clients = null;

	private JinxProtocol protocol = null;
	private ChannelListener channelListener = null;
	private ChannelDataListener dataListener = null;
	private PropertyChangeListener propertyListener = null;
	private boolean wanted = false;
	private boolean listening = false;
	private final List<Channel> channels = new ArrayList<Channel>();

	/**
	 * Sets the module's protocol.
	 */
	public void setProtocol(JinxProtocol protocol)
	{
		this.protocol = protocol;
	}

	/**
	 * Sets the protocol and the listeners, and acquires the protocol's channels on the client.
	 *
	 * @param proto the protocol
	 * @param cl told when a channel goes up or down
	 * @param dl gets the data of the channels
	 * @param pl told of changes to the protocol's properties, or null
	 */
	public synchronized void setProtocolAndListeners(JinxProtocol proto, ChannelListener cl, ChannelDataListener dl,
			PropertyChangeListener pl)
	{
		release();
		protocol = proto;
		propertyListener = pl;
		createChannels(cl, dl);
	}

	/**
	 * Acquires the protocol's channels with the given listeners, now or once a client is set.
	 */
	public synchronized void createChannels(ChannelListener cl, ChannelDataListener dl)
	{
		releaseChannels();
		channelListener = cl;
		dataListener = dl;
		wanted = true;
		acquire();
	}

	/**
	 * Moves the terminal to another client (or none).
	 */
	public synchronized void setClient(Client c)
	{
		if (c == client)
		{
			return;
		}
		release();
		client = c;
		clients = c == null ? null : c.getClientList();
		acquire();
	}

	/**
	 * Sends data on the first channel, logging any failure.
	 */
	public void fireChannelData(ChannelDataEvent e)
	{
		fireChannelData(0, e, true, (byte) 0);
	}

	/**
	 * Sends data on one of the protocol's channels; without that channel the data is dropped.
	 *
	 * @param which the index of the channel in the protocol's definition order
	 * @param e the data
	 * @param catchExceptions true to log a failure instead of throwing it
	 * @param urgency the urgency of the data
	 */
	public void fireChannelData(int which, ChannelDataEvent e, boolean catchExceptions, byte urgency)
	{
		Channel c;
		synchronized (this)
		{
			c = which < channels.size() ? channels.get(which) : null;
		}
		if (c == null)
		{
			e.dispose();
			return;
		}
		try
		{
			c.onChannelData(e, urgency);
		}
		catch (RuntimeException ex)
		{
			if (!catchExceptions)
			{
				throw ex;
			}
			LogSupport.exception(this, "fireChannelData", ex, true);
		}
	}

	private void acquire()
	{
		if (client == null || protocol == null)
		{
			return;
		}
		if (wanted && channels.isEmpty())
		{
			for (Map.Entry<String, Byte> ch : protocol.getChannels().entrySet())
			{
				try
				{
					Channel c = client.acquireChannel(ch.getKey(), ch.getValue(), channelListener, dataListener);
					c.setProtocol(protocol);
					channels.add(c);
				}
				catch (JinxChannelException ex)
				{
					channels.add(null);
					LogSupport.exception(this, "acquire", ex, true);
				}
			}
		}
		listen(true);
	}

	private void release()
	{
		listen(false);
		releaseChannels();
	}

	private void releaseChannels()
	{
		for (Channel c : channels)
		{
			if (c != null)
			{
				c.getConnection().releaseChannel(c);
			}
		}
		channels.clear();
	}

	private void listen(boolean add)
	{
		if (clients == null || protocol == null || propertyListener == null || listening == add)
		{
			return;
		}
		listening = add;
		for (Map.Entry<String, Byte> p : protocol.getProperties().entrySet())
		{
			String name = p.getKey();
			byte scope = p.getValue();
			if (scope == 0 && add)
			{
				clients.addClientPropertyChangeListener(name, propertyListener);
			}
			else if (scope == 0)
			{
				clients.removeClientPropertyChangeListener(name, propertyListener);
			}
			else if (scope == 2 && add)
			{
				clients.addGroupPropertyChangeListener(name, propertyListener);
			}
			else if (scope == 2)
			{
				clients.removeGroupPropertyChangeListener(name, propertyListener);
			}
			else if (add)
			{
				clients.addPropertyChangeListener(name, propertyListener);
			}
			else
			{
				clients.removePropertyChangeListener(name, propertyListener);
			}
		}
	}
}
