package com.dormelio.classroom.swing.participant;

import com.dormelio.framework.session.CRParticipant;
import com.dormelio.framework.session.CRRoom;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import javax.swing.AbstractListModel;

/**
 * The entries of the participant list: the participants of the main room, then each breakout
 * room followed, while it is expanded, by its participants. Participants are sorted chairs
 * first, then by name. Change it on the Swing thread only.
 */
public class ParticipantListModel extends AbstractListModel<Object>
{
	private static final Comparator<CRParticipant> ORDER = Comparator
			.comparing((CRParticipant p) -> !p.isChair())
			.thenComparing(CRParticipant::getDisplayName, String.CASE_INSENSITIVE_ORDER);

	private final List<CRParticipant> participants = new ArrayList<CRParticipant>();
	private final Map<CRRoom, Boolean> rooms = new LinkedHashMap<CRRoom, Boolean>();
	private List<Object> entries = new ArrayList<Object>();

	/**
	 * Adds a breakout room.
	 *
	 * @param room the room
	 * @param expanded whether its participants are listed under it
	 */
	public void add(CRRoom room, boolean expanded)
	{
		rooms.put(room, expanded);
		rebuild();
	}

	/**
	 * Adds a participant.
	 */
	public void add(CRParticipant p)
	{
		if (!participants.contains(p))
		{
			participants.add(p);
		}
		rebuild();
	}

	/**
	 * Removes a participant or a room.
	 */
	public void remove(Object entry)
	{
		participants.remove(entry);
		rooms.remove(entry);
		rebuild();
	}

	/**
	 * Shows a change of a participant or a room.
	 *
	 * @param entry the participant or room
	 * @param reorder true if its place in the list may have changed (name, chair or room),
	 *        false if only how it looks
	 */
	public void update(Object entry, boolean reorder)
	{
		if (reorder)
		{
			rebuild();
			return;
		}
		int i = entries.indexOf(entry);
		if (i >= 0)
		{
			fireContentsChanged(this, i, i);
		}
	}

	/**
	 * Tells whether a room's participants are listed under it.
	 */
	public boolean isExpanded(CRRoom room)
	{
		return Boolean.TRUE.equals(rooms.get(room));
	}

	/**
	 * Lists a room's participants under it or not.
	 */
	public void setExpanded(CRRoom room, boolean expanded)
	{
		if (rooms.containsKey(room))
		{
			rooms.put(room, expanded);
			rebuild();
		}
	}

	/**
	 * Returns the number of participants in a room.
	 */
	public int getCount(CRRoom room)
	{
		int n = 0;
		for (CRParticipant p : participants)
		{
			if (p.getRoom() == room)
			{
				n++;
			}
		}
		return n;
	}

	@Override
	public int getSize()
	{
		return entries.size();
	}

	@Override
	public Object getElementAt(int index)
	{
		return entries.get(index);
	}

	private void rebuild()
	{
		List<CRParticipant> sorted = new ArrayList<CRParticipant>(participants);
		sorted.sort(ORDER);
		List<Object> now = new ArrayList<Object>();
		for (CRParticipant p : sorted)
		{
			if (!rooms.containsKey(p.getRoom()))
			{
				now.add(p);
			}
		}
		for (Map.Entry<CRRoom, Boolean> r : rooms.entrySet())
		{
			now.add(r.getKey());
			for (CRParticipant p : sorted)
			{
				if (r.getValue() && p.getRoom() == r.getKey())
				{
					now.add(p);
				}
			}
		}
		int old = entries.size();
		entries = now;
		if (old > now.size())
		{
			fireIntervalRemoved(this, now.size(), old - 1);
		}
		else if (now.size() > old)
		{
			fireIntervalAdded(this, old, now.size() - 1);
		}
		if (Math.min(old, now.size()) > 0)
		{
			fireContentsChanged(this, 0, Math.min(old, now.size()) - 1);
		}
	}
}
