package com.dormelio.groupware.chat.module;

import com.dormelio.classroom.client.messaging.ModulePublisherInfo;
import com.dormelio.classroom.swing.components.WatermarkTextPane;
import com.dormelio.framework.imps.Imps;
import com.dormelio.framework.session.CRParticipant;
import com.dormelio.framework.session.CRSession;
import com.dormelio.framework.session.listener.CRPermissionChangeListener;
import com.dormelio.framework.session.listener.event.CRPermissionChangeEvent;
import com.dormelio.groupware.ChairProtocol;
import com.dormelio.groupware.chat.Chat;
import com.dormelio.groupware.imps.SessionTimeAPI;
import com.dormelio.jinx.Client;
import com.dormelio.jinx.ClientList;
import com.dormelio.util.I18n;
import com.dormelio.util.SwingRunner;
import com.google.inject.Inject;
import com.google.inject.Provider;
import com.google.inject.Singleton;

import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.Frame;
import java.awt.event.ActionEvent;
import java.awt.event.KeyEvent;
import java.text.DateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import javax.swing.AbstractAction;
import javax.swing.Icon;
import javax.swing.JButton;
import javax.swing.JComboBox;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTextArea;
import javax.swing.KeyStroke;
import javax.swing.SwingUtilities;

/**
 * The chat module: its panel (transcript, "send to" choice, input and send, and the announcement
 * composer for a chair), its terminal on the chat channel and its publisher to the message router.
 * Private chat is restricted while chat is denied by default: participants granted chat one by
 * one may then write privately to the moderators only.
 */
@Singleton
public class ChatModule implements ChatTerminalListener, ModulePublisherInfo, SessionTimeAPI
{
	/** The permission to chat */
	private static final String PERMISSION = "ChatPermission";
	/** The longest text sent; longer texts are cut */
	private static final int MAX_MESSAGE_LENGTH = 2000;

	private final I18n i18n;
	private final Client client;
	private final ClientList clients;
	private final CRSession session;
	private final SendToModel sendToModel;
	private final ChairProtocol chairProtocol;
	private final ErrorHandler errorHandler;
	private final SwingRunner swingRunner;
	private final Provider<ChatTerminal> terminalProvider;
	private final Provider<ChatPublisher> publisherProvider;
	private ChatTerminal terminal;
	private ChatPublisher publisher;
	private ErrorHandler guiErrorHandler;
	private volatile boolean allowed = true;
	private volatile long serverOffset;
	private JPanel panel;
	private JTextArea transcript;
	private WatermarkTextPane input;
	private JButton send;
	private JButton announce;

	/**
	 * Creates the module and makes it the one the send command uses.
	 */
	@Inject
	public ChatModule(I18n i18n, Client client, CRSession session, SendToModel sendToModel, ChairProtocol chairProtocol,
			ErrorHandler errorHandler, SwingRunner swingRunner, Provider<ChatTerminal> terminalProvider,
			Provider<ChatPublisher> publisherProvider, Imps imps)
	{
		this.i18n = i18n;
		this.client = client;
		this.clients = client.getClientList();
		this.session = session;
		this.sendToModel = sendToModel;
		this.chairProtocol = chairProtocol;
		this.errorHandler = errorHandler;
		this.swingRunner = swingRunner;
		this.terminalProvider = terminalProvider;
		this.publisherProvider = publisherProvider;
		SendChatMessageCmd cmd = new SendChatMessageCmd();
		cmd.setChatModule(this);
		cmd.setSession(session);
		sendToModel.setClient(client);
		imps.register(SessionTimeAPI.class, this);
	}

	/**
	 * Returns the module's panel, creating it and opening the chat channel the first time.
	 */
	public synchronized Component getPanel()
	{
		if (panel != null)
		{
			return panel;
		}
		publisher = publisherProvider.get();
		terminal = terminalProvider.get();
		terminal.setMaxMsgLength(MAX_MESSAGE_LENGTH);
		guiErrorHandler = new ErrorHandlerGuiImpl(() -> (Frame) SwingUtilities.getWindowAncestor(panel));

		transcript = new JTextArea(12, 30);
		transcript.setEditable(false);
		transcript.setLineWrap(true);
		transcript.setWrapStyleWord(true);
		input = new WatermarkTextPane();
		input.setWatermarkText(i18n.getString(StringsProperties.CHATMODULE_WATERMARK));
		input.getInputMap().put(KeyStroke.getKeyStroke(KeyEvent.VK_ENTER, 0), "send-chat");
		input.getActionMap().put("send-chat", new AbstractAction()
		{
			@Override
			public void actionPerformed(ActionEvent e)
			{
				if (allowed)
				{
					sendInput();
				}
			}
		});
		send = new JButton(i18n.getString(StringsProperties.CHATMODULE_SEND_BUTTON));
		send.addActionListener(e -> sendInput());
		send.setEnabled(false);
		announce = new JButton(i18n.getString(StringsProperties.CHATMODULE_ANNOUNCE_BUTTON));
		announce.addActionListener(e -> composeAnnouncement());
		announce.setVisible(false);

		JPanel buttons = new JPanel(new BorderLayout());
		buttons.add(send, BorderLayout.NORTH);
		buttons.add(announce, BorderLayout.SOUTH);
		JPanel entry = new JPanel(new BorderLayout(4, 4));
		entry.add(new JComboBox<Object>(sendToModel), BorderLayout.NORTH);
		entry.add(new JScrollPane(input), BorderLayout.CENTER);
		entry.add(buttons, BorderLayout.EAST);
		panel = new JPanel(new BorderLayout(4, 4));
		panel.add(new JScrollPane(transcript), BorderLayout.CENTER);
		panel.add(entry, BorderLayout.SOUTH);

		clients.addPropertyChangeListener("chair", e -> swingRunner.invokeLater(this::updateChair));
		// A client whose chat channel opens joins the "send to" choices, which updateEnabled rebuilds.
		clients.addClientPropertyChangeListener("directMessagingChatActive", e -> updateEnabled());
		session.addPermissionChangeListener(PERMISSION, new CRPermissionChangeListener()
		{
			@Override
			public void onPermissionValueChange(CRPermissionChangeEvent e)
			{
				updateEnabled();
			}

			@Override
			public void onPermissionDefaultChange(CRPermissionChangeEvent e)
			{
				updateEnabled();
			}
		});
		terminal.setClient(client);
		terminal.createChannels();
		updateChair();
		return panel;
	}

	/**
	 * Tells whether participants may write privately to the moderators only.
	 */
	public boolean isPrivateChatRestricted()
	{
		return !session.getPermissionDefault(PERMISSION);
	}

	/**
	 * Sends a message for the send command.
	 *
	 * @param tag the recipient as the command named it
	 * @param to the recipients
	 * @param text the text
	 * @param announce true to send it as an announcement
	 * @throws RuntimeException if it was not sent
	 */
	public void sendChat(String tag, ToSelection to, String text, boolean announce)
	{
		if (!terminal.send(to, text, announce, errorHandler))
		{
			throw new IllegalStateException("Chat to " + tag + " not sent");
		}
	}

	private void sendInput()
	{
		if (terminal.send(toSelection(sendToModel.getSelectedItem()), input.getText(), false, guiErrorHandler))
		{
			input.setText("");
		}
	}

	private void composeAnnouncement()
	{
		SendAnnouncementDialog dialog = new SendAnnouncementDialog(panel, null);
		dialog.show();
		if (!dialog.wasCanceled())
		{
			terminal.send(dialog.getToAllRooms() ? new ToAllRooms() : new ToAll(), dialog.getMessageText(), true,
					guiErrorHandler);
		}
		dialog.dispose();
	}

	/**
	 * Returns the recipients that a "send to" item stands for, or null.
	 */
	private ToSelection toSelection(Object item)
	{
		if (item == null)
		{
			return null;
		}
		if (item.equals(sendToModel.getToAllRooms()))
		{
			return new ToAllRooms();
		}
		if (item.equals(sendToModel.getToAll()))
		{
			return new ToAll();
		}
		if (item.equals(sendToModel.getToChairs()))
		{
			return new ToChairs(clients, chairProtocol, null, sendToModel.getToChairs().trim());
		}
		CRParticipant p = session.getParticipantByName((String) item);
		if (p == null)
		{
			return null;
		}
		List<CRParticipant> to = new ArrayList<CRParticipant>();
		to.add(p);
		return new ToParticipants(to);
	}

	private void updateChair()
	{
		announce.setVisible(chairProtocol.fetchChair(clients).isMe());
		updateEnabled();
	}

	/**
	 * Follows the permission to chat and the private chat restriction.
	 */
	private void updateEnabled()
	{
		CRParticipant me = session.getMe();
		boolean now = me == null || session.getPermissionValue(PERMISSION, me.getID());
		if (now != allowed)
		{
			allowed = now;
			publisher.sendEnabledStatusChangeMessage(now);
		}
		sendToModel.setEnabled(!isPrivateChatRestricted(), false);
		swingRunner.invokeLater(() -> send.setEnabled(allowed && terminal.isConnected()));
	}

	/**
	 * Keeps the server's clock for the session time.
	 */
	public void welcome(Date date)
	{
		serverOffset = date.getTime() - System.currentTimeMillis();
	}

	/**
	 * Returns the server's clock as of the chat's WELCOME, the local clock before it.
	 */
	public long getSessionTime()
	{
		return System.currentTimeMillis() + serverOffset;
	}

	/**
	 * Nothing to do: the channel's state follows.
	 */
	public void goodbye(Date date)
	{
	}

	/**
	 * Publishes a message, adds it to the transcript and shows an announcement from another.
	 */
	public void messageRecieved(final Chat msg)
	{
		publisher.sendRouterMessage(msg);
		swingRunner.invokeLater(() ->
		{
			String time = msg.getTimestamp() == null ? "" : DateFormat.getTimeInstance(DateFormat.SHORT).format(msg.getTimestamp());
			String from = msg.isFromMe() ? i18n.getString(StringsProperties.CHATBEAN_ME)
					: msg.getOriginator() == null ? "" : msg.getOriginator().getName();
			String scope = (msg.isPrivate() ? ChatConstants.PRIVATE : ChatConstants.PUBLIC).trim();
			transcript.append(i18n.getString(StringsProperties.CHATMODULE_TRANSCRIPT_LINE, time, from, scope, msg.getText()) + "\n");
			if (msg.isAnnouncement() && !msg.isFromMe())
			{
				new AnnouncementDisplayDialog(panel, msg).show();
			}
		});
	}

	/**
	 * Enables sending while the channel is up.
	 */
	public void connectionChanged(boolean connected)
	{
		swingRunner.invokeLater(() -> send.setEnabled(allowed && connected));
	}

	/**
	 * Returns the module's icon.
	 */
	public Icon getModuleIcon()
	{
		return i18n.getIcon(StringsProperties.CHATMODULE_ICON.propName());
	}

	/**
	 * Returns the module's unique name.
	 */
	public String getNameOfModule()
	{
		return "chat";
	}

	/**
	 * Returns the module's name for the user.
	 */
	public String getDisplayNameOfModule()
	{
		return i18n.getString(StringsProperties.CHATMODULE_NAME);
	}
}
