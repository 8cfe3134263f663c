package com.dormelio.jinx;

import java.util.EventObject;

/**
 * A client joined or left; the source is the {@link ClientList}.
 */
public class ClientEvent extends EventObject
{
	private final ClientInfo client;

	/**
	 * Creates the event.
	 */
	public ClientEvent(ClientList source, ClientInfo client)
	{
		super(source);
		this.client = client;
	}

	/**
	 * Returns the address of the client.
	 */
	public short getAddress()
	{
		return client.getAddress();
	}

	/**
	 * Returns the name of the client.
	 */
	public String getName()
	{
		return client.getName();
	}

	/**
	 * Tells whether the client is this one.
	 */
	public boolean isMe()
	{
		return client.isMe();
	}
}
