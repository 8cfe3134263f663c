package com.dormelio.classroom.swing;

import com.dormelio.framework.session.CRParticipant;
import com.dormelio.framework.session.CRRoom;

import java.util.List;

/**
 * Is told of the user's gestures on participants in the participant list.
 */
public interface ParticipantGestureListener
{
	/**
	 * Called after participants were dragged onto a room (the main room for the list's header).
	 */
	void participantsDropped(List<CRParticipant> participants, CRRoom room);

	/**
	 * Called when the user opens a participant (double-click, or "send private message"), to
	 * talk to it privately.
	 */
	void participantActivated(CRParticipant participant);
}
