package com.dormelio.jinx;

import java.util.HashMap;
import java.util.Map;

/**
 * One client of the session, as listed in a {@link ClientList}.
 */
public class ClientInfo
{
	private final ClientList list;
	private final short address;
	private final String name;
	private final boolean visible;
	private volatile short groupID;
	private final Map<String, Object> props = new HashMap<String, Object>();

	ClientInfo(ClientList list, short address, String name, boolean visible, short groupID)
	{
		this.list = list;
		this.address = address;
		this.name = name;
		this.visible = visible;
		this.groupID = groupID;
	}

	/**
	 * Returns the client's address in the session.
	 */
	public short getAddress()
	{
		return address;
	}

	/**
	 * Returns the client's name.
	 */
	public String getName()
	{
		return name;
	}

	/**
	 * Returns the name to show for the client (its name).
	 */
	public String getDisplayName()
	{
		return name;
	}

	/**
	 * Tells whether this is the local client.
	 */
	public boolean isMe()
	{
		return address == list.getMyAddress();
	}

	/**
	 * Tells whether the client is shown to users; the server's own responders are not.
	 */
	public boolean isVisible()
	{
		return visible;
	}

	/**
	 * Returns the id of the client's group (0 is the main room).
	 */
	public short getGroupID()
	{
		return groupID;
	}

	void setGroupID(short groupID)
	{
		this.groupID = groupID;
	}

	/**
	 * Returns the client list that holds this client.
	 */
	public ClientList getClientList()
	{
		return list;
	}

	/**
	 * Returns a property of the client, or null.
	 */
	public Object getProperty(String key)
	{
		synchronized (props)
		{
			return props.get(key);
		}
	}

	/**
	 * Returns a property of the client, or the given default if it has none.
	 */
	@SuppressWarnings("unchecked")
	public <T> T getProperty(String key, T def)
	{
		Object v = getProperty(key);
		return v == null ? def : (T) v;
	}

	/**
	 * Sets a property of the client for the whole session.
	 */
	public void setProperty(String key, Object value)
	{
		list.requestProperty(JinxWire.SCOPE_CLIENT, address, key, value);
	}

	/**
	 * Stores a property value and returns the old one.
	 */
	Object putProperty(String key, Object value)
	{
		synchronized (props)
		{
			return value == null ? props.remove(key) : props.put(key, value);
		}
	}
}
