package com.dormelio.classroom.swing.participant;

import com.dormelio.framework.session.CRParticipant;
import com.dormelio.framework.session.CRRoom;
import com.dormelio.util.I18n;

import java.awt.event.MouseEvent;
import java.awt.event.MouseMotionAdapter;

/**
 * Pops up a participant's profile (name, role, room) over its entry in the participant list.
 */
public class ProfilePopupClerk
{
	private final I18n i18n = I18n.create(ProfilePopupClerk.class);

	/**
	 * Shows the profiles of the given list's participants as it is hovered.
	 */
	public void setParticipantList(final ParticipantList list)
	{
		list.addMouseMotionListener(new MouseMotionAdapter()
		{
			@Override
			public void mouseMoved(MouseEvent e)
			{
				int i = list.locationToIndex(e.getPoint());
				Object entry = i < 0 || !list.getCellBounds(i, i).contains(e.getPoint()) ? null
						: list.getModel().getElementAt(i);
				list.setToolTipText(entry instanceof CRParticipant ? profile((CRParticipant) entry) : null);
			}
		});
	}

	private String profile(CRParticipant p)
	{
		CRRoom room = p.getRoom();
		return i18n.getString(StringsProperties.PROFILEPOPUPCLERK_PROFILE, p.getDisplayName(),
				i18n.getString(p.isChair() ? StringsProperties.PROFILEPOPUPCLERK_CHAIR
						: StringsProperties.PROFILEPOPUPCLERK_PARTICIPANT),
				room == null ? "" : room.getName());
	}
}
