package com.dormelio.groupware;

import com.dormelio.jinx.Client;
import com.dormelio.jinx.ClientList;
import com.dormelio.jinx.JinxProtocolAdapter;

/**
 * The chair of a session is the session property "chair", the addresses (a short[]) of the
 * clients who moderate it; the server makes the first client of the session its chair.
 */
public class ChairProtocol extends JinxProtocolAdapter
{
	/** The session property that holds the chair */
	public static final String CHAIR_PROPERTY = "chair";

	/**
	 * Creates the protocol.
	 */
	public ChairProtocol()
	{
		defineProperty(CHAIR_PROPERTY, (byte) 1, null);
	}

	/**
	 * Returns the current chair of a session.
	 */
	public Chair fetchChair(ClientList clients)
	{
		return getChair(clients);
	}

	/**
	 * Returns the current chair of a session.
	 */
	public static Chair getChair(ClientList clients)
	{
		return toChair(clients, clients == null ? null : clients.getProperty(CHAIR_PROPERTY));
	}

	/**
	 * Returns the chair that a value of the "chair" property names.
	 *
	 * @param client the client whose session it is
	 * @param value the property value
	 */
	public Chair makeChair(Client client, Object value)
	{
		return toChair(client == null ? null : client.getClientList(), value);
	}

	private static Chair toChair(ClientList clients, Object value)
	{
		return new Chair(clients, value instanceof short[] ? (short[]) value : new short[0]);
	}
}
