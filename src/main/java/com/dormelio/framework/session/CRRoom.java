package com.dormelio.framework.session;

import com.dormelio.jinx.ClientGroup;

/**
 * A room of the session: a group of the conference. The main room is group 0.
 */
public class CRRoom
{
	private final ClientGroup group;

	CRRoom(ClientGroup group)
	{
		this.group = group;
	}

	/**
	 * Returns the room's id (its group id).
	 */
	public short getID()
	{
		return group.getID();
	}

	/**
	 * Returns the room's name.
	 */
	public String getName()
	{
		return group.getName();
	}

	/**
	 * Tells whether this is the main room.
	 */
	public boolean isMain()
	{
		return group.getID() == 0;
	}

	@Override
	public String toString()
	{
		return getName();
	}
}
