package com.dormelio.groupware.chat.module;

import com.dormelio.framework.session.CRParticipant;
import com.dormelio.groupware.chat.Address;
import com.dormelio.groupware.chat.Chat;

import java.util.List;

/**
 * Chosen participants.
 */
public class ToParticipants implements ToSelection
{
	private final List<CRParticipant> to;

	/**
	 * @param to the participants; the list is kept, not copied
	 */
	public ToParticipants(List<CRParticipant> to)
	{
		this.to = to;
	}

	/**
	 * Returns the participants (the list itself).
	 */
	public List<CRParticipant> getToList()
	{
		return to;
	}

	@Override
	public void address(Chat msg)
	{
		for (CRParticipant p : to)
		{
			msg.addRecipient(new Address(Address.PARTICIPANT, p.getName()));
		}
	}
}
