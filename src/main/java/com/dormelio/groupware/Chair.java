package com.dormelio.groupware;

import com.dormelio.jinx.ClientInfo;
import com.dormelio.jinx.ClientList;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

/**
 * The chair of a session: the addresses of the clients who moderate it.
 */
public class Chair
{
	private final ClientList clients;
	private final short[] members;

	/**
	 * Creates a chair.
	 *
	 * @param clients the client list the addresses belong to, or null
	 * @param members the addresses of the chair members
	 */
	public Chair(ClientList clients, short[] members)
	{
		this.clients = clients;
		this.members = members;
	}

	/**
	 * Returns the chair members as {@link ClientInfo}s; a member missing from the client list
	 * is null.
	 */
	public Iterator<ClientInfo> iterator()
	{
		List<ClientInfo> list = new ArrayList<ClientInfo>();
		for (short a : members)
		{
			list.add(clients == null ? null : clients.get(a));
		}
		return list.iterator();
	}

	/**
	 * Tells whether an address is a member of the chair.
	 */
	public boolean contains(short address)
	{
		for (short a : members)
		{
			if (a == address)
			{
				return true;
			}
		}
		return false;
	}

	/**
	 * Tells whether the local client is a member of the chair.
	 */
	public boolean isMe()
	{
		return clients != null && clients.getMyAddress() != 0 && contains(clients.getMyAddress());
	}
}
