package com.dormelio.jinx;

import java.util.EventObject;

/**
 * A change of the groups; the source is the {@link ClientList}.
 */
public class ClientGroupEvent extends EventObject
{
	private final ClientGroup group;
	private final ClientGroup previous;
	private final ClientInfo client;

	/**
	 * Creates the event.
	 *
	 * @param source the client list
	 * @param group the group concerned (the new group of a client that moved)
	 * @param previous the group a client moved from, else null
	 * @param client the client that moved, else null
	 */
	public ClientGroupEvent(ClientList source, ClientGroup group, ClientGroup previous, ClientInfo client)
	{
		super(source);
		this.group = group;
		this.previous = previous;
		this.client = client;
	}

	/**
	 * Returns the group concerned.
	 */
	public ClientGroup getGroup()
	{
		return group;
	}

	/**
	 * Returns the group a client moved from.
	 */
	public ClientGroup getPreviousGroup()
	{
		return previous;
	}

	/**
	 * Returns the client that moved.
	 */
	public ClientInfo getClient()
	{
		return client;
	}
}
