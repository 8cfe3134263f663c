package com.dormelio.classroom.client;

import com.dormelio.framework.session.CRParticipant;
import com.dormelio.framework.session.CRRoom;
import com.dormelio.groupware.imps.ParticipantSelectionAPI;
import com.google.inject.Singleton;

import java.util.ArrayList;
import java.util.List;

/**
 * The program's participant selection: what the user last selected in the participant list,
 * for the modules that act on the selected participants or rooms.
 */
@Singleton
public class ParticipantSelection implements ParticipantSelectionAPI
{
	private volatile List<CRParticipant> participants = new ArrayList<CRParticipant>();
	private volatile List<CRRoom> rooms = new ArrayList<CRRoom>();

	@Override
	public void setSelectedParticipants(List<CRParticipant> participants)
	{
		this.participants = new ArrayList<CRParticipant>(participants);
	}

	@Override
	public void setSelectedRooms(List<CRRoom> rooms)
	{
		this.rooms = new ArrayList<CRRoom>(rooms);
	}

	/**
	 * Returns the selected participants.
	 */
	public List<CRParticipant> getSelectedParticipants()
	{
		return participants;
	}

	/**
	 * Returns the selected rooms.
	 */
	public List<CRRoom> getSelectedRooms()
	{
		return rooms;
	}
}
