package com.dormelio.classroom.swing.participant;

import com.dormelio.classroom.swing.ParticipantGestureListener;
import com.dormelio.framework.session.CRParticipant;
import com.dormelio.framework.session.CRRoom;
import com.dormelio.util.I18n;

import java.awt.Component;
import java.awt.Font;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import javax.swing.BorderFactory;
import javax.swing.DefaultListCellRenderer;
import javax.swing.JList;
import javax.swing.JMenuItem;
import javax.swing.JPopupMenu;
import javax.swing.SwingUtilities;

/**
 * The list of participants and breakout rooms. A double-click on a participant opens it (to talk
 * privately, where that is allowed), on a room expands or collapses it; the right button shows
 * the participant or room menu.
 */
public class ParticipantList extends JList<Object>
{
	private final I18n i18n = I18n.create(ParticipantList.class);
	private final List<ParticipantGestureListener> gestureListeners =
			new CopyOnWriteArrayList<ParticipantGestureListener>();
	private final JPopupMenu participantMenu = new JPopupMenu();
	private final JPopupMenu roomMenu = new JPopupMenu();
	private final JMenuItem privateItem;
	private final JMenuItem expandItem;
	private boolean canSendPrivate = true;

	/**
	 * Creates an empty list.
	 */
	public ParticipantList()
	{
		super(new ParticipantListModel());
		setCellRenderer(new Renderer());

		privateItem = new JMenuItem(i18n.getString(StringsProperties.PARTICIPANTLIST_PRIVATE_MESSAGE));
		privateItem.addActionListener(e -> activate(getSelectedValue()));
		participantMenu.add(privateItem);
		expandItem = new JMenuItem();
		expandItem.addActionListener(e -> toggle(getSelectedValue()));
		roomMenu.add(expandItem);

		addMouseListener(new MouseAdapter()
		{
			@Override
			public void mousePressed(MouseEvent e)
			{
				popup(e);
			}

			@Override
			public void mouseReleased(MouseEvent e)
			{
				popup(e);
			}

			@Override
			public void mouseClicked(MouseEvent e)
			{
				if (SwingUtilities.isLeftMouseButton(e) && e.getClickCount() == 2)
				{
					Object entry = entryAt(e);
					activate(entry);
					toggle(entry);
				}
			}
		});
	}

	private Object entryAt(MouseEvent e)
	{
		int i = locationToIndex(e.getPoint());
		return i < 0 || !getCellBounds(i, i).contains(e.getPoint()) ? null : getModel().getElementAt(i);
	}

	private void popup(MouseEvent e)
	{
		if (!e.isPopupTrigger())
		{
			return;
		}
		Object entry = entryAt(e);
		if (entry == null)
		{
			return;
		}
		setSelectedValue(entry, false);
		if (entry instanceof CRParticipant)
		{
			privateItem.setEnabled(canActivate(entry));
			participantMenu.show(this, e.getX(), e.getY());
		}
		else
		{
			expandItem.setText(i18n.getString(((ParticipantListModel) getModel()).isExpanded((CRRoom) entry)
					? StringsProperties.PARTICIPANTLIST_COLLAPSE : StringsProperties.PARTICIPANTLIST_EXPAND));
			roomMenu.show(this, e.getX(), e.getY());
		}
	}

	private boolean canActivate(Object entry)
	{
		return canSendPrivate && entry instanceof CRParticipant && !((CRParticipant) entry).isMe();
	}

	private void activate(Object entry)
	{
		if (canActivate(entry))
		{
			for (ParticipantGestureListener l : gestureListeners)
			{
				l.participantActivated((CRParticipant) entry);
			}
		}
	}

	private void toggle(Object entry)
	{
		if (entry instanceof CRRoom)
		{
			ParticipantListModel m = (ParticipantListModel) getModel();
			m.setExpanded((CRRoom) entry, !m.isExpanded((CRRoom) entry));
		}
	}

	/**
	 * Returns the menu shown on a participant.
	 */
	public JPopupMenu getParticipantMenu()
	{
		return participantMenu;
	}

	/**
	 * Returns the menu shown on a room.
	 */
	public JPopupMenu getRoomMenu()
	{
		return roomMenu;
	}

	/**
	 * Allows or forbids opening a participant to talk privately.
	 */
	public void setCanSendPrivate(boolean canSendPrivate)
	{
		this.canSendPrivate = canSendPrivate;
	}

	/**
	 * Adds a listener of the user's gestures on participants.
	 */
	public void addParticipantGestureListener(ParticipantGestureListener l)
	{
		gestureListeners.add(l);
	}

	/**
	 * Removes a listener of the user's gestures.
	 */
	public void removeParticipantGestureListener(ParticipantGestureListener l)
	{
		gestureListeners.remove(l);
	}

	/**
	 * Shows a participant by name, marked as chair, with a raised hand and its poll answer; a
	 * room by name, in bold, with its number of participants.
	 */
	private final class Renderer extends DefaultListCellRenderer
	{
		@Override
		public Component getListCellRendererComponent(JList<?> list, Object value, int index,
				boolean selected, boolean focus)
		{
			String text;
			boolean room = value instanceof CRRoom;
			if (room)
			{
				CRRoom r = (CRRoom) value;
				text = i18n.getString(StringsProperties.PARTICIPANTLIST_ROOM, r.getName(),
						String.valueOf(((ParticipantListModel) getModel()).getCount(r)));
			}
			else
			{
				CRParticipant p = (CRParticipant) value;
				text = p.getDisplayName();
				if (p.isChair())
				{
					text = i18n.getString(StringsProperties.PARTICIPANTLIST_CHAIR, text);
				}
				if (Boolean.TRUE.equals(p.getAnnotation("HandRaiseAnnotation")))
				{
					text = i18n.getString(StringsProperties.PARTICIPANTLIST_HAND_RAISED, text);
				}
				Object poll = p.getAnnotation("PollingAnnotation");
				if (poll != null && !" ".equals(poll.toString()))
				{
					text = i18n.getString(StringsProperties.PARTICIPANTLIST_POLL_ANSWER, text, poll);
				}
			}
			super.getListCellRendererComponent(list, text, index, selected, focus);
			if (room)
			{
				setFont(getFont().deriveFont(Font.BOLD));
			}
			else if (((CRParticipant) value).getRoom() != null && !((CRParticipant) value).getRoom().isMain())
			{
				// A participant listed under its breakout room is indented.
				setBorder(BorderFactory.createEmptyBorder(1, 16, 1, 1));
			}
			return this;
		}
	}
}
