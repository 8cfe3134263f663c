package com.dormelio.classroom.swing.participant;

import com.dormelio.framework.session.CRRoom;
import com.dormelio.framework.session.CRSession;

/**
 * Takes participants dragged from the participant list onto its header (the main room's title)
 * and, for a chair, moves them back into the main room.
 */
public class ParticipantHeaderTransferHandler extends ParticipantListTransferHandler
{
	/**
	 * Creates the handler.
	 */
	public ParticipantHeaderTransferHandler(CRSession session)
	{
		super(session);
	}

	@Override
	CRRoom target(TransferSupport support)
	{
		return session.getRoom((short) 0);
	}
}
