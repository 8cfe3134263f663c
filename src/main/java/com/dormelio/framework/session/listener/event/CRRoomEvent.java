package com.dormelio.framework.session.listener.event;

import com.dormelio.framework.session.CRRoom;

import java.util.EventObject;

/**
 * A room was created, deleted or renamed; the source is the session.
 */
public class CRRoomEvent extends EventObject
{
	private final CRRoom room;

	/**
	 * Creates the event.
	 */
	public CRRoomEvent(Object source, CRRoom room)
	{
		super(source);
		this.room = room;
	}

	/**
	 * Returns the room.
	 */
	public CRRoom getRoom()
	{
		return room;
	}
}
