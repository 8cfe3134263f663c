package com.dormelio.framework.session.listener;

import com.dormelio.framework.session.listener.event.CRParticipantEvent;

/**
 * Is told when participants join, leave, are renamed or move to another room; each method does
 * nothing until overridden.
 */
public class CRParticipantAdapter
{
	/**
	 * Called after a participant joined the session.
	 */
	public void onParticipantAdded(CRParticipantEvent e)
	{
	}

	/**
	 * Called after a participant left the session.
	 */
	public void onParticipantRemoved(CRParticipantEvent e)
	{
	}

	/**
	 * Called after a participant was renamed.
	 */
	public void onParticipantRenamed(CRParticipantEvent e)
	{
	}

	/**
	 * Called after a participant moved to another room.
	 */
	public void onParticipantJoinedRoom(CRParticipantEvent e)
	{
	}
}
