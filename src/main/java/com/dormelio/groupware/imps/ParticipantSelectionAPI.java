package com.dormelio.groupware.imps;

import com.dormelio.framework.session.CRParticipant;
import com.dormelio.framework.session.CRRoom;

import java.util.List;

/**
 * Where the participant list publishes what the user has selected in it.
 */
public interface ParticipantSelectionAPI
{
	/**
	 * Publishes the selected participants (empty for none).
	 */
	void setSelectedParticipants(List<CRParticipant> participants);

	/**
	 * Publishes the selected rooms (empty for none).
	 */
	void setSelectedRooms(List<CRRoom> rooms);
}
