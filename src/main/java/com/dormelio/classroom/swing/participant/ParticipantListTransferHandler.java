package com.dormelio.classroom.swing.participant;

import com.dormelio.classroom.swing.ParticipantGestureListener;
import com.dormelio.framework.session.CRParticipant;
import com.dormelio.framework.session.CRRoom;
import com.dormelio.framework.session.CRSession;

import java.awt.datatransfer.DataFlavor;
import java.awt.datatransfer.StringSelection;
import java.awt.datatransfer.Transferable;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import javax.swing.JComponent;
import javax.swing.JList;
import javax.swing.TransferHandler;

/**
 * Drags participants out of the participant list (as their ids) and, for a chair, drops them
 * onto a room entry, or onto a participant of a room, which moves them into that room.
 */
public class ParticipantListTransferHandler extends TransferHandler
{
	/** The session the dragged ids belong to */
	final CRSession session;
	private final List<ParticipantGestureListener> gestureListeners =
			new CopyOnWriteArrayList<ParticipantGestureListener>();

	/**
	 * Creates the handler.
	 */
	public ParticipantListTransferHandler(CRSession session)
	{
		this.session = session;
	}

	/**
	 * Adds a listener told of the drops.
	 */
	public void addParticipantGestureListener(ParticipantGestureListener l)
	{
		gestureListeners.add(l);
	}

	/**
	 * Removes a listener of the drops.
	 */
	public void removeParticipantGestureListener(ParticipantGestureListener l)
	{
		gestureListeners.remove(l);
	}

	@Override
	public int getSourceActions(JComponent c)
	{
		return MOVE;
	}

	@Override
	protected Transferable createTransferable(JComponent c)
	{
		StringBuilder ids = new StringBuilder();
		for (Object o : ((JList<?>) c).getSelectedValuesList())
		{
			if (o instanceof CRParticipant)
			{
				ids.append(ids.length() == 0 ? "" : ",").append(((CRParticipant) o).getID());
			}
		}
		return ids.length() == 0 ? null : new StringSelection(ids.toString());
	}

	@Override
	public boolean canImport(TransferSupport support)
	{
		return support.isDrop() && target(support) != null && canDrop(support);
	}

	@Override
	public boolean importData(TransferSupport support)
	{
		return canImport(support) && drop(support, target(support));
	}

	/**
	 * Returns the room dropped on, or null.
	 */
	CRRoom target(TransferSupport support)
	{
		if (!(support.getDropLocation() instanceof JList.DropLocation))
		{
			return null;
		}
		int i = ((JList.DropLocation) support.getDropLocation()).getIndex();
		JList<?> list = (JList<?>) support.getComponent();
		Object entry = i < 0 || i >= list.getModel().getSize() ? null : list.getModel().getElementAt(i);
		return entry instanceof CRRoom ? (CRRoom) entry
				: entry instanceof CRParticipant ? ((CRParticipant) entry).getRoom() : null;
	}

	/**
	 * Tells whether participant ids are dropped by a chair.
	 */
	boolean canDrop(TransferSupport support)
	{
		return support.isDataFlavorSupported(DataFlavor.stringFlavor) && session.isChair(session.getMe());
	}

	/**
	 * Moves the dropped participants into a room and tells the listeners.
	 */
	boolean drop(TransferSupport support, CRRoom room)
	{
		List<CRParticipant> ps = new ArrayList<CRParticipant>();
		try
		{
			String ids = (String) support.getTransferable().getTransferData(DataFlavor.stringFlavor);
			for (String id : ids.split(","))
			{
				CRParticipant p = session.getParticipantById(Short.parseShort(id));
				if (p != null)
				{
					ps.add(p);
				}
			}
		}
		catch (Exception ex)
		{
			return false;
		}
		for (CRParticipant p : ps)
		{
			session.moveToRoom(p, room);
		}
		for (ParticipantGestureListener l : gestureListeners)
		{
			l.participantsDropped(ps, room);
		}
		return !ps.isEmpty();
	}
}
