package com.dormelio.framework.session;

import com.dormelio.jinx.ClientInfo;

/**
 * A participant of the session: a client of the conference.
 */
public class CRParticipant
{
	private final CRSession session;
	private final ClientInfo client;

	CRParticipant(CRSession session, ClientInfo client)
	{
		this.session = session;
		this.client = client;
	}

	/**
	 * Returns the participant's id (its client address).
	 */
	public short getID()
	{
		return client.getAddress();
	}

	/**
	 * Returns the participant's name.
	 */
	public String getName()
	{
		return client.getName();
	}

	/**
	 * Returns the name to show for the participant.
	 */
	public String getDisplayName()
	{
		return client.getDisplayName();
	}

	/**
	 * Tells whether the participant is a member of the chair.
	 */
	public boolean isChair()
	{
		return session.isChair(this);
	}

	/**
	 * Tells whether the participant is shown to users.
	 */
	public boolean isVisible()
	{
		return client.isVisible();
	}

	/**
	 * Tells whether this is the local participant.
	 */
	public boolean isMe()
	{
		return client.isMe();
	}

	/**
	 * Returns the room the participant is in, or null if it is not known.
	 */
	public CRRoom getRoom()
	{
		return session.getRoom(client.getGroupID());
	}

	/**
	 * Returns the participant's value of an annotation, or null.
	 */
	public Object getAnnotation(String name)
	{
		return session.getAnnotationValue(getID(), name);
	}

	ClientInfo getClient()
	{
		return client;
	}

	@Override
	public String toString()
	{
		return getDisplayName();
	}
}
