package com.dormelio.framework.session.listener.event;

import com.dormelio.framework.session.CRParticipant;

import java.util.EventObject;

/**
 * A participant joined, left, was renamed or moved; the source is the session.
 */
public class CRParticipantEvent extends EventObject
{
	private final CRParticipant participant;

	/**
	 * Creates the event.
	 */
	public CRParticipantEvent(Object source, CRParticipant participant)
	{
		super(source);
		this.participant = participant;
	}

	/**
	 * Returns the participant.
	 */
	public CRParticipant getParticipant()
	{
		return participant;
	}
}
