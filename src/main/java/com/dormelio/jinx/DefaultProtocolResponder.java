package com.dormelio.jinx;

import com.dormelio.util.log.LogSupport;

import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;
import java.util.List;
import java.util.Map;
import java.util.Vector;

/**
 * A responder that joins the channels of its protocol on a connection with the listeners that a
 * subclass sets. Notable events (such as "recording.index") go to the notable event listeners.
 */
public class DefaultProtocolResponder implements ProtocolResponder
{
	/** The protocol answered */
	private final JinxProtocol protocol;
	/** The connection joined, or null */
	protected Connection connection = null;
	/** The channels joined, in order of joining */
	protected List channels = new Vector();

	private ChannelListener channelListener = null;
	private ChannelDataListener dataListener = null;
	private final List<PropertyChangeListener> notable = new Vector<PropertyChangeListener>();

	/**
	 * Creates a responder for a protocol.
	 */
	public DefaultProtocolResponder(JinxProtocol protocol)
	{
		this.protocol = protocol;
	}

	/**
	 * Sets the listener of the channels' state.
	 */
	public void setChannelListener(ChannelListener l)
	{
		channelListener = l;
	}

	/**
	 * Sets the listener of the channels' data.
	 */
	public void setChannelDataListener(ChannelDataListener l)
	{
		dataListener = l;
	}

	/**
	 * Adds a listener of notable events; each comes as a property change named after the event.
	 */
	public void addNotableEventListener(PropertyChangeListener l)
	{
		notable.add(l);
	}

	/**
	 * Tells the notable event listeners of an event.
	 */
	protected void fireNotableEventListeners(String name, Object value)
	{
		PropertyChangeEvent e = new PropertyChangeEvent(this, name, null, value);
		for (PropertyChangeListener l : notable.toArray(new PropertyChangeListener[0]))
		{
			l.propertyChange(e);
		}
	}

	/**
	 * Returns the joined channel of the given name, or null.
	 */
	public Channel getChannel(String name)
	{
		for (Object c : channels.toArray())
		{
			if (((Channel) c).getName().equals(name))
			{
				return (Channel) c;
			}
		}
		return null;
	}

	/**
	 * Acquires the named channel on the connection with this responder's listeners. Session
	 * properties of the protocol that the session lacks get their defaults.
	 */
	public void join(Connection newConnection, String channel)
	{
		connection = newConnection;
		Byte priority = protocol.getChannels().get(channel);
		try
		{
			Channel c = newConnection.acquireChannel(channel, priority == null ? 0 : priority,
					channelListener, dataListener);
			c.setProtocol(protocol);
			channels.add(c);
		}
		catch (JinxChannelException ex)
		{
			LogSupport.exception(this, "join", ex, true);
		}
		ClientList clients = newConnection.getClientList();
		for (Map.Entry<String, Byte> p : protocol.getProperties().entrySet())
		{
			if (p.getValue() == JinxWire.SCOPE_SESSION && clients.getProperty(p.getKey()) == null)
			{
				clients.setProperty(p.getKey(), protocol.getPropertyDefault(p.getKey()));
			}
		}
	}

	/**
	 * Releases the named channel.
	 */
	public void leave(String channel)
	{
		Channel c = getChannel(channel);
		if (c != null)
		{
			channels.remove(c);
			c.getConnection().releaseChannel(c);
		}
	}
}
