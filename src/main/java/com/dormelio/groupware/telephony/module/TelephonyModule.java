package com.dormelio.groupware.telephony.module;

import com.dormelio.engine.CommandEngine;
import com.dormelio.engine.CommandExecutionException;
import com.dormelio.engine.command.ConfigureTeleconferenceCommand;
import com.dormelio.jinx.Channel;
import com.dormelio.jinx.ChannelDataEvent;
import com.dormelio.jinx.ChannelDataListener;
import com.dormelio.jinx.ChannelEvent;
import com.dormelio.jinx.ChannelListener;
import com.dormelio.jinx.Client;
import com.dormelio.jinx.ClientList;
import com.dormelio.jinx.JinxChannelException;
import com.dormelio.util.I18n;
import com.dormelio.util.log.LogSupport;
import com.google.inject.Inject;
import com.google.inject.Singleton;

import java.awt.Component;
import java.awt.GridLayout;
import java.io.DataInputStream;
import java.io.IOException;

import javax.swing.JLabel;
import javax.swing.JMenu;
import javax.swing.JMenuItem;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JTextField;
import javax.swing.SwingUtilities;

/**
 * The session teleconference: keeps its configuration in session properties, asks the
 * telephony bridge (the server, address 0) on the "telephony" channel to connect or disconnect,
 * and shows the configuration form and the connection dialogs. The bridge publishes
 * "Telephony.available" and "Telephony.connected".
 */
@Singleton
public class TelephonyModule
	implements ChannelListener, ChannelDataListener
{
	/** The channel shared with the bridge */
	public static final String CHANNEL = "telephony";
	/** To the bridge: connect the configured session telephone */
	public static final byte CONNECT = 1;
	/** To the bridge: hang up */
	public static final byte DISCONNECT = 2;
	/** From the bridge: connecting failed (reason, detail) */
	public static final byte FAILED = 3;
	/** From the bridge: the telephone side hung up (reason) */
	public static final byte REMOTE_DISCONNECT = 4;
	/** To the bridge: announce the session again on the telephone line */
	public static final byte ANNOUNCE = 5;
	/** Session property the bridge sets while it is present */
	public static final String AVAILABLE = "Telephony.available";
	/** Session property the bridge sets while the teleconference is connected */
	public static final String CONNECTED = "Telephony.connected";
	/** Session properties of the configuration, in the order of setUpSessionTeleconference */
	public static final String[] CONFIGURATION = {"Telephony.participantTelephone",
		"Telephony.participantPIN", "Telephony.moderatorTelephone", "Telephony.moderatorPIN",
		"Telephony.sessionTelephone", "Telephony.sessionSIP", "Telephony.sessionPIN"};

	private final I18n i18n = I18n.create(this);
	private final ConnectionDialogs dialogs = new ConnectionDialogs();
	private final Client client;
	private final CommandEngine engine;
	private final Channel channel;
	private Component parent;

	/**
	 * Acquires the telephony channel.
	 *
	 * @param client the conference client
	 * @param engine runs the connect and disconnect commands of the menu
	 */
	@Inject
	public TelephonyModule(Client client, CommandEngine engine) throws JinxChannelException
	{
		this.client = client;
		this.engine = engine;
		channel = client.acquireChannel(CHANNEL, (byte) 2, this, this);
	}

	private ClientList clients()
	{
		return client.getClientList();
	}

	/**
	 * Returns the teleconference menu for the main window.
	 *
	 * @param parent the parent of the dialogs
	 */
	public JMenu createMenu(Component parent)
	{
		this.parent = parent;
		JMenu menu = new JMenu(i18n.getString(StringsProperties.TELEPHONYMODULE_MENU));
		JMenuItem configure = new JMenuItem(i18n.getString(StringsProperties.TELEPHONYMODULE_CONFIGURE));
		configure.addActionListener(e -> configure());
		menu.add(configure);
		JMenuItem connect = new JMenuItem(i18n.getString(StringsProperties.TELEPHONYMODULE_CONNECT));
		connect.addActionListener(e ->
		{
			if (dialogs.showConnectionConfirmationDialog(parent, clients(), a -> send(ANNOUNCE)))
			{
				run("ConnectTeleconference");
			}
		});
		menu.add(connect);
		JMenuItem disconnect = new JMenuItem(i18n.getString(StringsProperties.TELEPHONYMODULE_DISCONNECT));
		disconnect.addActionListener(e ->
		{
			if (dialogs.showConfirmDisconnectDialog(parent, clients()))
			{
				run("DisconnectTeleconference");
			}
		});
		menu.add(disconnect);
		return menu;
	}

	/**
	 * Shows the configuration form, filled with the session's configuration, until its values
	 * pass the configure command's checks or it is cancelled; the command tells what is wrong.
	 */
	private void configure()
	{
		StringsProperties[] labels = {StringsProperties.TELEPHONYMODULE_PARTICIPANTNUMBER,
			StringsProperties.TELEPHONYMODULE_PARTICIPANTPIN, StringsProperties.TELEPHONYMODULE_MODERATORNUMBER,
			StringsProperties.TELEPHONYMODULE_MODERATORPIN, StringsProperties.TELEPHONYMODULE_SESSIONNUMBERORSIP,
			StringsProperties.TELEPHONYMODULE_SESSIONPIN};
		String session = clients().getProperty(CONFIGURATION[4], "");
		String[] values = {clients().getProperty(CONFIGURATION[0], ""), clients().getProperty(CONFIGURATION[1], ""),
			clients().getProperty(CONFIGURATION[2], ""), clients().getProperty(CONFIGURATION[3], ""),
			session.isEmpty() ? clients().getProperty(CONFIGURATION[5], "") : session,
			clients().getProperty(CONFIGURATION[6], "")};
		JPanel form = new JPanel(new GridLayout(0, 2, 6, 6));
		JTextField[] fields = new JTextField[labels.length];
		for (int i = 0; i < labels.length; i++)
		{
			fields[i] = new JTextField(values[i], 20);
			form.add(new JLabel(i18n.getString(labels[i])));
			form.add(fields[i]);
		}
		while (JOptionPane.showConfirmDialog(parent, form, i18n.getString(StringsProperties.TELEPHONYMODULE_MENU),
			JOptionPane.OK_CANCEL_OPTION, JOptionPane.PLAIN_MESSAGE) == JOptionPane.OK_OPTION)
		{
			try
			{
				ConfigureTeleconferenceCommand cmd = (ConfigureTeleconferenceCommand) engine.create(
					"ConfigureTeleconference");
				cmd.setParticipantNumber(fields[0].getText());
				cmd.setParticipantPIN(fields[1].getText());
				cmd.setModeratorNumber(fields[2].getText());
				cmd.setModeratorPIN(fields[3].getText());
				cmd.setSessionNumberOrSIP(fields[4].getText());
				cmd.setSessionPIN(fields[5].getText());
				cmd.execute();
				return;
			}
			catch (CommandExecutionException ex)
			{
				JOptionPane.showMessageDialog(parent, ex.getLocalizedMessage());
			}
		}
	}

	private void run(String command)
	{
		try
		{
			engine.execute(command);
		}
		catch (CommandExecutionException ex)
		{
			JOptionPane.showMessageDialog(parent, ex.getLocalizedMessage());
		}
	}

	/**
	 * Tells whether the session has a telephony bridge.
	 */
	public boolean isSessionTeleconferencingAvailable()
	{
		return clients().getProperty(AVAILABLE, false);
	}

	/**
	 * Tells whether a session telephone number or SIP address is configured.
	 */
	public boolean isSessionTeleconferenceSetUp()
	{
		return !clients().getProperty(CONFIGURATION[4], "").isEmpty()
			|| !clients().getProperty(CONFIGURATION[5], "").isEmpty();
	}

	/**
	 * Tells whether the teleconference is disconnected.
	 */
	public boolean isDisconnected()
	{
		return !clients().getProperty(CONNECTED, false);
	}

	/**
	 * Sets the configuration for the whole session; each value may be "".
	 */
	public void setUpSessionTeleconference(String participantNumber, String participantPIN,
		String moderatorNumber, String moderatorPIN, String sessionNumber, String sessionSIP, String sessionPIN)
	{
		String[] values = {participantNumber, participantPIN, moderatorNumber, moderatorPIN, sessionNumber,
			sessionSIP, sessionPIN};
		for (int i = 0; i < values.length; i++)
		{
			clients().setProperty(CONFIGURATION[i], values[i]);
		}
	}

	/**
	 * Asks the bridge to connect the teleconference.
	 */
	public void sendConnect()
	{
		send(CONNECT);
	}

	/**
	 * Asks the bridge to hang up.
	 */
	public void disconnect()
	{
		dialogs.hideAllDialogs();
		send(DISCONNECT);
	}

	private void send(byte command)
	{
		channel.onChannelData(ChannelDataEvent.getInstance(this, (short) 0, command), (byte) 0);
	}

	/**
	 * Closes the dialogs when the channel goes down.
	 */
	public void channelStateChanged(ChannelEvent e)
	{
		if (e.getState() == ChannelEvent.DOWN)
		{
			SwingUtilities.invokeLater(dialogs::hideAllDialogs);
		}
	}

	/**
	 * Shows the bridge's failure and hang-up reports; each offers to connect again.
	 */
	public void onChannelData(ChannelDataEvent e)
	{
		try
		{
			DataInputStream in = e.read();
			if (e.getCommand() == FAILED)
			{
				String reason = in.readUTF();
				String detail = in.readUTF();
				SwingUtilities.invokeLater(() ->
				{
					if (dialogs.showConnectionFailedDialog(parent, clients(), reason, detail))
					{
						sendConnect();
					}
				});
			}
			else if (e.getCommand() == REMOTE_DISCONNECT)
			{
				String reason = in.readUTF();
				SwingUtilities.invokeLater(() ->
				{
					if (dialogs.showRemoteDisconnectDialog(parent, clients(), reason))
					{
						sendConnect();
					}
				});
			}
		}
		catch (IOException ex)
		{
			LogSupport.exception(this, "onChannelData", ex, true);
		}
	}
}
