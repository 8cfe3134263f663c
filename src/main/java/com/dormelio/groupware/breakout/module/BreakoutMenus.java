/*
 * Puts the chair's breakout commands into the participant list's two popup menus and sends each
 * one as a breakout channel message. init is run by injection and must come before any command,
 * because the actions use the client, session and terminal it sets. An item's action reads the
 * selection of the JList its menu opened on, and send fills a ChannelDataEvent through a Payload
 * writer and fires it. One list holds all the items and the separator, and a shared popup listener
 * shows them only to the chair.
 */
package com.dormelio.groupware.breakout.module;

import com.dormelio.classroom.swing.participant.ParticipantListPanel;
import com.dormelio.framework.session.CRParticipant;
import com.dormelio.framework.session.CRRoom;
import com.dormelio.framework.session.CRSession;
import com.dormelio.groupware.breakout.BreakoutProtocol;
import com.dormelio.groupware.module.JinxTerminal;
import com.dormelio.gui.ModalDialog;
import com.dormelio.jinx.ChannelDataEvent;
import com.dormelio.jinx.ChannelDataListener;
import com.dormelio.jinx.Client;
import com.dormelio.jinx.provider.ClientProvider;
import com.dormelio.util.I18n;
import com.google.inject.Inject;

import java.awt.Component;
import java.io.DataOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.function.Consumer;

import javax.swing.JComponent;
import javax.swing.JList;
import javax.swing.JMenuItem;
import javax.swing.JOptionPane;
import javax.swing.JPopupMenu;
import javax.swing.event.PopupMenuEvent;
import javax.swing.event.PopupMenuListener;

/**
 * The chair's breakout room commands in the participant list: on a participant, a new room for
 * the selected participants; on a room, join, rename or delete it, bring everybody back to the
 * main room, or redistribute the participants. Each sends a breakout message to the server;
 * the error the server answers is shown.
 */
public class BreakoutMenus implements ChannelDataListener
{
	private final I18n i18n = I18n.create(BreakoutMenus.class);
	private final BreakoutProtocol protocol = new BreakoutProtocol();
	private final JinxTerminal terminal = new JinxTerminal();
	/**
	 * Holds every item and the separator that addTo adds, across both menus, so the popup listener
	 * can show or hide them together.
	 */
	private final List<JComponent> items = new ArrayList<JComponent>();
	private Client client;
	private CRSession session;
	private Component parent;

	/** Writes the data of a message. */
	private interface Payload
	{
		void write(DataOutputStream out) throws IOException;
	}

	/**
	 * Opens the breakout channel on the program's client.
	 */
	@Inject
	public void init(ClientProvider cp, CRSession crs)
	{
		client = cp.get();
		session = crs;
		terminal.setClient(client);
		// The breakout protocol and this listener are handed to the terminal; the server's answers
		// reach onChannelData.
		terminal.setProtocolAndListeners(protocol, null, this, null);
	}

	/**
	 * Adds the commands to the menus of a participant list; they show for the chair only.
	 */
	public void addTo(ParticipantListPanel panel)
	{
		parent = panel;
		JPopupMenu participants = panel.getParticipantMenu();
		add(participants, StringsProperties.BREAKOUTMENUS_NEW_ROOM, list ->
		{
			String name = JOptionPane.showInputDialog(parent, i18n.getString(StringsProperties.BREAKOUTMENUS_ROOM_NAME));
			// showInputDialog returns null on cancel; a null or blank name sends nothing, and any
			// other name is sent trimmed.
			if (name != null && !name.trim().isEmpty())
			{
				send(BreakoutProtocol.CREATE_ROOM, out ->
				{
					out.writeUTF(name.trim());
					out.writeBoolean(false);
					// The IDs come from the participants selected in the list that the menu was
					// opened on.
					writeIDs(out, list.getSelectedValuesList());
				});
			}
		});
		JPopupMenu rooms = panel.getRoomMenu();
		items.add(new JPopupMenu.Separator());
		// The separator just added is the last element of items, so it hides along with the room
		// commands for anyone who is not the chair.
		rooms.add(items.get(items.size() - 1));
		add(rooms, StringsProperties.BREAKOUTMENUS_JOIN, list -> send(BreakoutProtocol.JOIN_ROOM, out ->
		{
			out.writeShort(room(list).getID());
			// Only the local participant joins: the ID list holds just session.getMe().
			writeIDs(out, List.of(session.getMe()));
		}));
		add(rooms, StringsProperties.BREAKOUTMENUS_RENAME, list ->
		{
			CRRoom room = room(list);
			String name = (String) JOptionPane.showInputDialog(parent,
					i18n.getString(StringsProperties.BREAKOUTMENUS_ROOM_NAME), null, JOptionPane.QUESTION_MESSAGE, null,
					null, room.getName());
			if (name != null && !name.trim().isEmpty())
			{
				send(BreakoutProtocol.RENAME_ROOM, out ->
				{
					out.writeShort(room.getID());
					out.writeUTF(name.trim());
				});
			}
		});
		add(rooms, StringsProperties.BREAKOUTMENUS_DELETE,
				list -> send(BreakoutProtocol.DELETE_ROOM, out -> out.writeShort(room(list).getID())));
		add(rooms, StringsProperties.BREAKOUTMENUS_REJOIN, list -> send(BreakoutProtocol.REJOIN, out ->
		{
		}));
		add(rooms, StringsProperties.BREAKOUTMENUS_REDISTRIBUTE, list ->
		{
			int answer = JOptionPane.showConfirmDialog(parent,
					i18n.getString(StringsProperties.BREAKOUTMENUS_INCLUDE_MODERATORS), null,
					JOptionPane.YES_NO_CANCEL_OPTION);
			// Cancel, or closing the dialog, sends nothing; Yes writes true and No writes false.
			if (answer == JOptionPane.YES_OPTION || answer == JOptionPane.NO_OPTION)
			{
				send(BreakoutProtocol.REDISTRIBUTE, out -> out.writeBoolean(answer == JOptionPane.YES_OPTION));
			}
		});
		PopupMenuListener chairOnly = new PopupMenuListener()
		{
			@Override
			public void popupMenuWillBecomeVisible(PopupMenuEvent e)
			{
				// This is checked each time a menu opens, so a change of chair applies without
				// rebuilding the menus.
				boolean chair = session.isChair(session.getMe());
				for (JComponent item : items)
				{
					item.setVisible(chair);
				}
			}

			@Override
			public void popupMenuWillBecomeInvisible(PopupMenuEvent e)
			{
			}

			@Override
			public void popupMenuCanceled(PopupMenuEvent e)
			{
			}
		};
		participants.addPopupMenuListener(chairOnly);
		rooms.addPopupMenuListener(chairOnly);
	}

	/**
	 * Shows the error that the server answers.
	 */
	public void onChannelData(ChannelDataEvent e)
	{
		if (e.getCommand() == BreakoutProtocol.ERROR)
		{
			ModalDialog.showMessageDialogAsync(0, parent, BreakoutProtocol.getErrorMsg(e, client.getClientList()),
					i18n.getString(StringsProperties.BREAKOUTMENUS_ERROR_TITLE), JOptionPane.ERROR_MESSAGE);
		}
	}

	private void add(JPopupMenu menu, StringsProperties label, Consumer<JList<?>> action)
	{
		JMenuItem item = new JMenuItem(i18n.getString(label));
		// The menu's invoker is cast to JList, so these menus must be shown on a list.
		item.addActionListener(e -> action.accept((JList<?>) menu.getInvoker()));
		items.add(item);
		menu.add(item);
	}

	private static CRRoom room(JList<?> list)
	{
		return (CRRoom) list.getSelectedValue();
	}

	private static void writeIDs(DataOutputStream out, List<?> participants) throws IOException
	{
		// The count is written as a short before the IDs; for two participants with IDs 7 and 9,
		// the payload gets 2, 7, 9.
		out.writeShort(participants.size());
		for (Object p : participants)
		{
			out.writeShort(((CRParticipant) p).getID());
		}
	}

	private void send(byte command, Payload payload)
	{
		ChannelDataEvent e = ChannelDataEvent.getInstance(this, (short) 0, command);
		// The try closes the stream before the event is fired, so the payload is complete when it
		// is sent.
		try (DataOutputStream out = e.write())
		{
			payload.write(out);
		}
		catch (IOException ex)
		{
			// An IOException is rethrown unchecked, so the Payload lambdas need no handling of
			// their own.
			throw new IllegalStateException(ex);
		}
		terminal.fireChannelData(e);
	}
}
