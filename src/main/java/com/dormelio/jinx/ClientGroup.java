package com.dormelio.jinx;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

/**
 * A group (room) of clients; group 0 is the main room.
 */
public class ClientGroup
{
	private final ClientList list;
	private final short id;
	private volatile String name;
	private final Map<String, Object> props = new HashMap<String, Object>();

	ClientGroup(ClientList list, short id, String name)
	{
		this.list = list;
		this.id = id;
		this.name = name;
	}

	/**
	 * Returns the group id.
	 */
	public short getID()
	{
		return id;
	}

	/**
	 * Returns the group name.
	 */
	public String getName()
	{
		return name;
	}

	void setName(String name)
	{
		this.name = name;
	}

	/**
	 * Returns the clients in the group.
	 */
	public ClientInfo[] getMembers()
	{
		List<ClientInfo> members = new ArrayList<ClientInfo>();
		for (Iterator<ClientInfo> i = list.iterator(); i.hasNext();)
		{
			ClientInfo ci = i.next();
			if (ci.getGroupID() == id)
			{
				members.add(ci);
			}
		}
		return members.toArray(new ClientInfo[members.size()]);
	}

	/**
	 * Returns a property of the group, or null.
	 */
	public Object getProperty(String key)
	{
		synchronized (props)
		{
			return props.get(key);
		}
	}

	/**
	 * Sets a property of the group for the whole session.
	 */
	public void setProperty(String key, Object value)
	{
		list.requestProperty(JinxWire.SCOPE_GROUP, id, key, value);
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
