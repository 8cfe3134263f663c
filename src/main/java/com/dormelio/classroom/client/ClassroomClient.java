/*
 * Builds the classroom client program. The constructor creates one Guice injector over the
 * program's and the modules' bindings, takes the session, message router, command engine and
 * branding bundle from it, then builds and shows the main window on the Swing event thread.
 * connect joins a server directly or over an HTTP, SOCKS or TLS route; until then the window is
 * shown but not connected. Closing the window by any path disposes it, and its windowClosed
 * listener disconnects the client. main checks the arguments, connects, and ends the process with
 * a status code.
 */
package com.dormelio.classroom.client;

import com.dormelio.classroom.client.messaging.MessageRouter;
import com.dormelio.classroom.swing.participant.ParticipantListPanel;
import com.dormelio.engine.CommandEngine;
import com.dormelio.engine.command.SendChatMessageCommand;
import com.dormelio.framework.session.CRSession;
import com.dormelio.groupware.audio.module.AudioMenu;
import com.dormelio.groupware.breakout.module.BreakoutMenus;
import com.dormelio.groupware.chat.module.ChatGuiceBindings;
import com.dormelio.groupware.chat.module.ChatModule;
import com.dormelio.groupware.chat.module.ChatPermissionDelegate;
import com.dormelio.groupware.chat.module.ChatTerminal;
import com.dormelio.groupware.notes.module.NotesPanel;
import com.dormelio.groupware.player.module.PlayerGuiceBindings;
import com.dormelio.groupware.player.module.PlayerPanel;
import com.dormelio.groupware.polling.module.PollingPanel;
import com.dormelio.groupware.telephony.module.TelephonyGuiceBindings;
import com.dormelio.groupware.telephony.module.TelephonyModule;
import com.dormelio.groupware.transfer.module.TransferBean;
import com.dormelio.groupware.transfer.module.TransferGuiceBindings;
import com.dormelio.groupware.video.VideoViewer;
import com.dormelio.groupware.whiteboard.module.WhiteboardGuiceBindings;
import com.dormelio.groupware.whiteboard.module.WhiteboardModule;
import com.dormelio.gui.net.DlgProxyAuthDataProvider;
import com.dormelio.gui.net.SSLTargetQueryDlg;
import com.dormelio.jinx.Client;
import com.dormelio.net.Endpoint;
import com.dormelio.net.EndpointCaller;
import com.dormelio.net.EndpointSecurity;
import com.dormelio.net.ProxyAuthDataStore;
import com.dormelio.util.I18n;
import com.dormelio.util.PropertiesEnum;
import com.dormelio.util.SwingRunnerSupport;
import com.dormelio.util.log.LogSupport;
import com.google.inject.Guice;
import com.google.inject.Injector;
import com.google.inject.PrivateModule;

import java.awt.BorderLayout;
import java.awt.Desktop;
import java.awt.Dimension;
import java.awt.Image;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;
import java.io.IOException;
import java.net.InetAddress;
import java.net.URI;

import javax.swing.ImageIcon;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JMenu;
import javax.swing.JMenuBar;
import javax.swing.JMenuItem;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JTabbedPane;
import javax.swing.WindowConstants;

/**
 * The classroom client program: one Guice injector, one conference client, the session over it,
 * the message router and command engine, and the main window with the participant list beside
 * the modules' tabs. Start it with {@code host port name [--tunnel http|socks|tls]}.
 */
public class ClassroomClient
{
	private final I18n i18n = I18n.create(ClassroomClient.class);
	/**
	 * Made before the injector so ClientGuiceBindings binds this same instance for every module.
	 */
	private final Client client = new Client();
	private final Injector injector;
	private final CRSession session;
	private final MessageRouter messageRouter;
	private final CommandEngine commandEngine;
	private final I18n branding;
	private final String name;
	/**
	 * The window fields are set by createWindow on the event thread; the constructor waits for it,
	 * so they are set once construction returns.
	 */
	private JFrame frame;
	private JMenuBar menuBar;
	private JTabbedPane modules;
	private ParticipantListPanel participantList;

	/**
	 * Creates the program's objects and its main window, shown but not yet connected.
	 *
	 * @param name the display name of this participant
	 */
	public ClassroomClient(String name) throws InterruptedException
	{
		this.name = name;
		// Only the exposed keys are visible outside this private module; every other binding from
		// ChatGuiceBindings stays inside it.
		injector = Guice.createInjector(new ClientGuiceBindings(client), new PrivateModule()
		{
			@Override
			protected void configure()
			{
				// the chat's I18n stays the chat's; the whiteboard binds its own
				install(new ChatGuiceBindings());
				bind(ChatModule.class);
				bind(ChatTerminal.class);
				expose(ChatModule.class);
				expose(ChatTerminal.class);
				expose(SendChatMessageCommand.class);
			}
		}, new TelephonyGuiceBindings(), new TransferGuiceBindings(), new PlayerGuiceBindings(), new WhiteboardGuiceBindings());
		session = injector.getInstance(CRSession.class);
		session.addPermissionDelegate(new ChatPermissionDelegate());
		messageRouter = injector.getInstance(MessageRouter.class);
		commandEngine = injector.getInstance(CommandEngine.class);
		branding = injector.getInstance(BrandingI18nProvider.class).get();
		// Blocks until the window is built and shown.
		SwingRunnerSupport.invokeAndWait(this::createWindow);
	}

	private void createWindow()
	{
		String appName = branding.getString(BrandingI18nProvider.Values.APP_NAME);
		frame = new JFrame(i18n.getString(StringsProperties.CLASSROOMCLIENT_TITLE, appName, name));
		Image icon = branding.getImage(BrandingI18nProvider.Values.SYS_ICON);
		// The icon is set only when the bundle gives a real image; the logo and About image use
		// the same check.
		if (!branding.isDummyImage(icon))
		{
			frame.setIconImage(icon);
		}
		// Closing disposes rather than exits, so the windowClosed listener below runs and
		// disconnects the client; main adds another that ends the process.
		frame.setDefaultCloseOperation(WindowConstants.DISPOSE_ON_CLOSE);
		frame.addWindowListener(new WindowAdapter()
		{
			@Override
			public void windowClosed(WindowEvent e)
			{
				client.disconnect();
			}
		});

		menuBar = new JMenuBar();
		JMenu file = new JMenu(i18n.getString(StringsProperties.CLASSROOMCLIENT_FILE_MENU));
		JMenuItem exit = new JMenuItem(i18n.getString(StringsProperties.CLASSROOMCLIENT_EXIT));
		// Exit takes the same path as the close box: dispose, then windowClosed.
		exit.addActionListener(e -> frame.dispose());
		file.add(exit);
		menuBar.add(file);
		// Bar order: File, telephony, transfer, audio, Help, then the whiteboard menu added
		// further down.
		menuBar.add(injector.getInstance(TelephonyModule.class).createMenu(frame));
		// The same TransferBean gives both this menu and its tab below.
		TransferBean transfer = injector.getInstance(TransferBean.class);
		menuBar.add(transfer.createMenu());
		menuBar.add(new AudioMenu(frame, client));
		JMenu help = new JMenu(i18n.getString(StringsProperties.CLASSROOMCLIENT_HELP_MENU));
		// Each Help item pairs a label from this class's strings with a URL from the branding
		// bundle.
		addDocumentation(help, StringsProperties.CLASSROOMCLIENT_ESSENTIALS_PARTICIPANTS,
				BrandingI18nProvider.Values.ESSENTIALS_PARTICIPANTS_URL);
		addDocumentation(help, StringsProperties.CLASSROOMCLIENT_ESSENTIALS_MODERATORS,
				BrandingI18nProvider.Values.ESSENTIALS_MODERATOR_URL);
		addDocumentation(help, StringsProperties.CLASSROOMCLIENT_PARTICIPANTS_ACCESSIBILITY,
				BrandingI18nProvider.Values.PARTICIPANTS_ACCESSIBILITY_GUIDE_URL);
		addDocumentation(help, StringsProperties.CLASSROOMCLIENT_MODERATORS_ACCESSIBILITY,
				BrandingI18nProvider.Values.MODERATORS_ACCESSIBILITY_GUIDE_URL);
		addDocumentation(help, StringsProperties.CLASSROOMCLIENT_ADDITIONAL_DOCUMENTATION,
				BrandingI18nProvider.Values.ADDITIONAL_DOCUMENTATION_URL);
		help.addSeparator();
		JMenuItem about = new JMenuItem(i18n.getString(StringsProperties.CLASSROOMCLIENT_ABOUT, appName));
		about.addActionListener(e -> showAbout());
		help.add(about);
		menuBar.add(help);
		frame.setJMenuBar(menuBar);

		JPanel side = new JPanel(new BorderLayout());
		Image logo = branding.getImage(BrandingI18nProvider.Values.BRANDING_LOGO);
		if (!branding.isDummyImage(logo))
		{
			side.add(new JLabel(new ImageIcon(logo)), BorderLayout.NORTH);
		}
		participantList = injector.getInstance(ParticipantListPanel.class);
		side.add(participantList, BorderLayout.CENTER);
		injector.getInstance(BreakoutMenus.class).addTo(participantList);
		side.setPreferredSize(new Dimension(240, 480));
		// Tabs in order: chat, transfer, notes, polling, player, whiteboard, web tour, video.
		modules = new JTabbedPane();
		ChatModule chat = injector.getInstance(ChatModule.class);
		modules.addTab(chat.getDisplayNameOfModule(), chat.getPanel());
		modules.addTab(transfer.getTitle(), transfer);
		NotesPanel notes = injector.getInstance(NotesPanel.class);
		modules.addTab(notes.getTitle(), notes);
		PollingPanel polling = injector.getInstance(PollingPanel.class);
		modules.addTab(polling.getTitle(), polling);
		PlayerPanel player = injector.getInstance(PlayerPanel.class);
		modules.addTab(player.getTitle(), player);
		WhiteboardModule whiteboard = injector.getInstance(WhiteboardModule.class);
		modules.addTab(whiteboard.getTitle(), whiteboard.getWhiteboardBean().getComponent());
		// Added after Help, so the whiteboard menu is last in the bar.
		menuBar.add(whiteboard.createMenu());
		// Built directly, not through the injector; its constructor starts the browser pane during
		// this event-thread call.
		WebTourPanel webTour = new WebTourPanel();
		modules.addTab(webTour.getTitle(), webTour);
		modules.addTab(i18n.getString(StringsProperties.CLASSROOMCLIENT_VIDEO), injector.getInstance(VideoViewer.class));
		// pack uses these preferred sizes: 240 for the side column plus 640 for the tabs gives
		// content about 880 wide and 480 high, before the menu bar and status line.
		modules.setPreferredSize(new Dimension(640, 480));
		frame.getContentPane().add(side, BorderLayout.WEST);
		frame.getContentPane().add(modules, BorderLayout.CENTER);
		// Shows each message the router passes on; the router drops those of unregistered
		// publishers.
		MessageStatusLine status = new MessageStatusLine();
		messageRouter.addListener(status);
		frame.getContentPane().add(status, BorderLayout.SOUTH);
		frame.pack();
		frame.setLocationByPlatform(true);
		frame.setVisible(true);
	}

	/**
	 * The item is disabled where the desktop cannot browse; else a click opens the branding URL,
	 * read once here, in the default browser and logs any IOException.
	 */
	private void addDocumentation(JMenu menu, PropertiesEnum label, PropertiesEnum url)
	{
		JMenuItem item = new JMenuItem(i18n.getString(label));
		String target = branding.getString(url);
		item.setEnabled(Desktop.isDesktopSupported() && Desktop.getDesktop().isSupported(Desktop.Action.BROWSE));
		item.addActionListener(e ->
		{
			try
			{
				Desktop.getDesktop().browse(URI.create(target));
			}
			catch (IOException ex)
			{
				LogSupport.exception(this, "addDocumentation", ex, true);
			}
		});
		menu.add(item);
	}

	private void showAbout()
	{
		// The message is the application and edition names joined by a space, the title the About
		// string; a dummy image passes a null icon, so JOptionPane uses its standard information
		// icon.
		Image image = branding.getImage(BrandingI18nProvider.Values.ABOUT_IMAGE);
		JOptionPane.showMessageDialog(frame,
				branding.getString(BrandingI18nProvider.Values.APP_NAME) + " "
						+ branding.getString(BrandingI18nProvider.Values.EDITION_NAME),
				i18n.getString(StringsProperties.CLASSROOMCLIENT_ABOUT,
						branding.getString(BrandingI18nProvider.Values.APP_NAME)),
				JOptionPane.INFORMATION_MESSAGE, branding.isDummyImage(image) ? null : new ImageIcon(image));
	}

	/**
	 * Joins the session on a conference server.
	 *
	 * @param host the server host
	 * @param port the server port
	 * @param tunnel null to connect directly, else "http" (the server's HTTP tunnel, through the
	 *        HTTP proxy of the http.proxyHost and http.proxyPort system properties when set), "socks"
	 *        (through the SOCKS proxy of the socksProxyHost and socksProxyPort system
	 *        properties, default localhost:1080) or "tls" (a secured connection)
	 */
	public void connect(String host, int port, String tunnel) throws IOException
	{
		// main passes null when no --tunnel is given.
		if (tunnel == null)
		{
			client.connect(host, port, name);
		}
		else if (tunnel.equalsIgnoreCase("http"))
		{
			// Without http.proxyHost the tunnel goes to the server itself. Example: host srv, port
			// 4000, nothing set connects to srv:4000; proxyHost px with no proxyPort connects to
			// px:80.
			String proxy = System.getProperty("http.proxyHost");
			// Proxy credentials come from a dialog over the main window; the provider is set
			// before the connect call that may need it.
			ProxyAuthDataStore.setProvider(new DlgProxyAuthDataProvider(frame));
			client.connect(host, port, proxy == null ? host : proxy,
					proxy == null ? port : Integer.getInteger("http.proxyPort", 80), "Http", null, name);
		}
		else if (tunnel.equalsIgnoreCase("socks"))
		{
			// Defaults to localhost:1080 when the system properties are unset.
			client.connect(host, port, System.getProperty("socksProxyHost", "localhost"),
					Integer.getInteger("socksProxyPort", 1080), "Socks", null, name);
		}
		else if (tunnel.equalsIgnoreCase("tls"))
		{
			// Wraps a direct connection to the host; verifyDestination is given a dialog over the
			// main window before the secured endpoint goes to the client.
			Endpoint ep = EndpointSecurity.secureClient(EndpointCaller.direct(InetAddress.getByName(host), port),
					host, port);
			EndpointSecurity.verifyDestination(ep, host, new SSLTargetQueryDlg(frame));
			client.connect(ep, name, false);
		}
		else
		{
			// Names match without regard to case; any other fails with the usage text, which main
			// catches as a RuntimeException.
			throw new IllegalArgumentException(i18n.getString(StringsProperties.CLASSROOMCLIENT_USAGE));
		}
	}

	/**
	 * Leaves the session and closes the main window.
	 */
	public void close() throws InterruptedException
	{
		// Disposes on the event thread and waits, then disconnects; the dispose also fires the
		// windowClosed listeners added in createWindow and main.
		SwingRunnerSupport.invokeAndWait(frame::dispose);
		client.disconnect();
	}

	/**
	 * Returns the menu bar of the main window, for the modules' menus.
	 */
	public JMenuBar getMenuBar()
	{
		return menuBar;
	}

	/**
	 * Returns the main window.
	 */
	public JFrame getFrame()
	{
		return frame;
	}

	/**
	 * Returns the participant list panel.
	 */
	public ParticipantListPanel getParticipantList()
	{
		return participantList;
	}

	/**
	 * Returns the program's injector.
	 */
	public Injector getInjector()
	{
		return injector;
	}

	/**
	 * Returns the conference client.
	 */
	public Client getClient()
	{
		return client;
	}

	/**
	 * Returns the session.
	 */
	public CRSession getSession()
	{
		return session;
	}

	/**
	 * Returns the program's message router.
	 */
	public MessageRouter getMessageRouter()
	{
		return messageRouter;
	}

	/**
	 * Returns the program's command engine.
	 */
	public CommandEngine getCommandEngine()
	{
		return commandEngine;
	}

	/**
	 * Starts the program: {@code host port name [--tunnel http|socks|tls]}. It ends when the
	 * main window is closed.
	 */
	public static void main(String[] args) throws Exception
	{
		// Three arguments, or five with --tunnel fourth. Example: srv 4000 Ann --tunnel tls
		// tunnels by tls; four arguments, or five whose fourth is not --tunnel, print the usage.
		boolean tunnelled = args.length == 5 && args[3].equals("--tunnel");
		if (args.length != 3 && !tunnelled)
		{
			System.err.println(I18n.create(ClassroomClient.class).getString(StringsProperties.CLASSROOMCLIENT_USAGE));
			// Status 2 for bad usage, 1 for a failed connect, 0 when the window closes.
			System.exit(2);
		}
		// Built and shown before connecting, so the error dialog has a parent.
		ClassroomClient program = new ClassroomClient(args[2]);
		program.getFrame().addWindowListener(new WindowAdapter()
		{
			@Override
			public void windowClosed(WindowEvent e)
			{
				System.exit(0);
			}
		});
		try
		{
			// The port is parsed inside the try, so a non-numeric port lands in the
			// RuntimeException branch like a bad tunnel name.
			program.connect(args[0], Integer.parseInt(args[1]), tunnelled ? args[4] : null);
		}
		catch (IOException | RuntimeException ex)
		{
			LogSupport.exception(ClassroomClient.class, "main", ex, false);
			// Names host:port as typed and the exception's message; the exit follows once the
			// modal dialog is dismissed.
			JOptionPane.showMessageDialog(program.getFrame(), program.i18n.getString(
					StringsProperties.CLASSROOMCLIENT_CONNECT_FAILED, args[0] + ":" + args[1], ex.getMessage()),
					program.getFrame().getTitle(), JOptionPane.ERROR_MESSAGE);
			System.exit(1);
		}
	}
}
