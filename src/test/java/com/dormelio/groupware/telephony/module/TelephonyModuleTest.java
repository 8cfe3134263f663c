/*
 * Tests the telephony module with a chair and a participant connected to a locally started
 * conference server that hosts a telephony bridge. Setup waits until the chair holds the chair
 * role, teleconferencing is available and the participant knows the chair. The tests configure the
 * teleconference through the ConfigureTeleconference command, the menu form and the connection
 * dialogs. A DialogDriver answers the dialogs, with one handler per dialog in the order they open.
 * State is read back from the module and from the client list's Telephony properties.
 */
package com.dormelio.groupware.telephony.module;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.dormelio.classroom.client.ClassroomClient;
import com.dormelio.classroom.client.ProgramHarness;
import com.dormelio.engine.CommandContextException;
import com.dormelio.engine.CommandEngine;
import com.dormelio.engine.CommandNoPermissionException;
import com.dormelio.engine.CommandParameterException;
import com.dormelio.engine.command.ConfigureTeleconferenceCommand;
import com.dormelio.groupware.audio.module.AudioModule;
import com.dormelio.gui.DialogDriver;
import com.dormelio.jinx.Channel;
import com.dormelio.jinx.ChannelDataEvent;
import com.dormelio.jinx.Client;
import com.dormelio.jinx.JinxWire;
import com.dormelio.stubs.server.ConferenceServer;
import com.dormelio.stubs.server.TelephonyBridge;

import java.awt.Container;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;
import java.util.function.BooleanSupplier;

import javax.swing.JMenu;
import javax.swing.JMenuBar;
import javax.swing.JMenuItem;
import javax.swing.JPanel;
import javax.swing.JTextField;
import javax.swing.JTextPane;
import javax.swing.SwingUtilities;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.Timeout;

/**
 * A chair and a participant, started by the program, with the telephony bridge stand-in
 * hosted by the conference server stand-in (run under Xvfb).
 */
@Timeout(60)
class TelephonyModuleTest
{
	/**
	 * Created anew for each test; teardown closes the participant, then the chair, then the
	 * server.
	 */
	private ConferenceServer server;
	private TelephonyBridge bridge;
	private ClassroomClient chair;
	private ClassroomClient participant;

	@BeforeEach
	void start() throws Exception
	{
		server = new ConferenceServer(0);
		server.start();
		bridge = new TelephonyBridge();
		// The bridge is hosted before either client connects.
		server.host(bridge);
		chair = new ClassroomClient("Chair");
		chair.connect("localhost", server.getPort(), null);
		participant = new ClassroomClient("Pat");
		participant.connect("localhost", server.getPort(), null);
		// Tests start only when the chair role, teleconference availability and the participant's
		// view of the chair are all in place.
		await(() -> chair.getSession().getMe().isChair() && module(chair).isSessionTeleconferencingAvailable()
			&& participant.getSession().getParticipantByName("Chair") != null);
	}

	@AfterEach
	void stop() throws Exception
	{
		participant.close();
		chair.close();
		server.close();
	}

	private static TelephonyModule module(ClassroomClient c)
	{
		// Each client has its own injector, so this returns that client's module.
		return c.getInjector().getInstance(TelephonyModule.class);
	}

	/**
	 * Builds the command without executing it. The same number is set as participant and moderator
	 * number, and null or empty arguments are passed on as given.
	 */
	private static ConfigureTeleconferenceCommand configure(ClassroomClient c, String number, String pin,
		String session)
		throws Exception
	{
		ConfigureTeleconferenceCommand cmd = (ConfigureTeleconferenceCommand) c.getCommandEngine()
			.create("ConfigureTeleconference");
		cmd.setParticipantNumber(number);
		cmd.setParticipantPIN(pin);
		cmd.setModeratorNumber(number);
		cmd.setSessionNumberOrSIP(session);
		return cmd;
	}

	/**
	 * Bad numbers, PINs and addresses are refused (a dial string only when the session asks
	 * for plain dial checks); the chair configures a SIP address, connects and disconnects; the
	 * participant sees the state and may do neither.
	 */
	@Test
	void configureConnectDisconnect() throws Exception
	{
		CommandEngine engine = chair.getCommandEngine();
		// Connecting before anything is configured is a context error.
		assertThrows(CommandContextException.class, () -> engine.execute("ConnectTeleconference"));
		// Refused by parameter: the number "555-CALL", the PIN "12a" and the session "room at
		// host". The participant is refused permission, and nothing is set up.
		assertThrows(CommandParameterException.class, () -> configure(chair, "555-CALL", "", "").execute());
		assertThrows(CommandParameterException.class, () -> configure(chair, "+1 (555) 010-0200", "12a", "").execute());
		assertThrows(CommandParameterException.class, () -> configure(chair, null, null, "room at host").execute());
		assertThrows(CommandNoPermissionException.class,
			() -> configure(participant, null, null, "sip:room@localhost").execute());
		assertFalse(module(chair).isSessionTeleconferenceSetUp());

		// "555 0100 x12" is refused at first. Once the chair sets numberValidation to 0 and reads
		// it back (the read falls back to 1 while unset), the same number is accepted.
		assertThrows(CommandParameterException.class, () -> configure(chair, "555 0100 x12", "", "").execute());
		chair.getClient().getClientList().setProperty("Telephony.numberValidation", 0);
		await(() -> chair.getClient().getClientList().getProperty("Telephony.numberValidation", 1) == 0);
		configure(chair, "555 0100 x12", "1234", "sip:room@localhost").execute();
		await(() -> module(participant).isSessionTeleconferenceSetUp() && module(chair).isSessionTeleconferenceSetUp());
		// The participant reads the configuration as client-list properties. sessionTelephone
		// comes back as "" rather than the "?" fallback, since only a SIP address was given.
		assertEquals("555 0100 x12", participant.getClient().getClientList().getProperty("Telephony.participantTelephone", ""));
		assertEquals("sip:room@localhost", participant.getClient().getClientList().getProperty("Telephony.sessionSIP", ""));
		assertEquals("", participant.getClient().getClientList().getProperty("Telephony.sessionTelephone", "?"));
		// Disconnecting while not connected is a context error.
		assertThrows(CommandContextException.class, () -> engine.execute("DisconnectTeleconference"));

		engine.execute("ConnectTeleconference");
		// Connecting takes both modules out of the disconnected state.
		await(() -> !module(participant).isDisconnected() && !module(chair).isDisconnected());
		// Session audio goes through the bridge's queues, and its telephone side comes back
		Client ear = new Client();
		ear.connect("localhost", server.getPort(), "Ear");
		BlockingQueue<short[]> phone = new LinkedBlockingQueue<short[]>();
		// Acquires the audio channel at priority 2 and keeps only frames from source address 0,
		// decoded into samples.
		Channel audio = ear.acquireChannel(AudioModule.CHANNEL, (byte) 2, null, e ->
		{
			if (e.getSourceAddress() == 0)
			{
				phone.add(ProgramHarness.samples(e));
			}
		});
		await(audio::isUp);
		// The four bytes 0, 7, -1, -2, read as two big-endian 16-bit values, give 7 and -2, which
		// are the samples expected back.
		audio.onChannelData(ChannelDataEvent.getInstance(audio, JinxWire.TO_OTHERS, AudioModule.FRAME,
			new byte[] {0, 7, -1, -2}), (byte) 1);
		assertArrayEquals(new short[] {7, -2}, phone.poll(5, TimeUnit.SECONDS));
		ear.disconnect();
		// While connected, a second connect is a context error, and the participant has no
		// permission to disconnect.
		assertThrows(CommandContextException.class, () -> engine.execute("ConnectTeleconference"));
		assertThrows(CommandNoPermissionException.class,
			() -> participant.getCommandEngine().execute("DisconnectTeleconference"));
		// The chair's disconnect must bring the participant's module back to disconnected.
		engine.execute("DisconnectTeleconference");
		await(() -> module(participant).isDisconnected());
	}

	/**
	 * The menu's confirm-connect dialog (reannounce keeps it open), the bridge hanging up
	 * (reconnect), the menu's confirm-disconnect dialog, and the connection-failed dialog.
	 */
	@Test
	void connectionDialogs() throws Exception
	{
		// Configures a plain telephone number as the session. The failure dialog later in this
		// test must show "+1 555 0100".
		configure(chair, "", "", "+1 555 0100").execute();
		await(() -> module(chair).isSessionTeleconferenceSetUp());
		List<String> texts = Collections.synchronizedList(new ArrayList<String>());
		// One handler per dialog in opening order: confirm connect, hang-up, confirm disconnect.
		// Each records its text pane's text.
		try (DialogDriver driver = new DialogDriver(d ->
		{
			texts.add(DialogDriver.find(d, JTextPane.class).getText());
			// Reannounce must leave the dialog showing; Connect is pressed afterwards.
			DialogDriver.press(d, "Reannounce");
			assertTrue(d.isShowing());
			DialogDriver.press(d, "Connect");
		}, d ->
		{
			texts.add(DialogDriver.find(d, JTextPane.class).getText());
			DialogDriver.press(d, "Reconnect");
		}, d ->
		{
			texts.add(DialogDriver.find(d, JTextPane.class).getText());
			DialogDriver.press(d, "Disconnect");
		}))
		{
			// invokeLater lets the test thread keep polling while the driver handles the dialog
			// the click opens.
			SwingUtilities.invokeLater(menuItem(chair, "Connect...")::doClick);
			await(() -> !module(participant).isDisconnected());
			// The hang-up reason "Line dropped" appears in the second dialog, and its Reconnect
			// must bring the participant back to connected.
			bridge.hangUp("Line dropped");
			await(() -> texts.size() == 2);
			await(() -> !module(participant).isDisconnected());
			SwingUtilities.invokeLater(menuItem(chair, "Disconnect...")::doClick);
			await(() -> texts.size() == 3);
			await(() -> module(participant).isDisconnected());
		}
		assertTrue(texts.get(0).contains("Session"), texts.get(0));
		assertTrue(texts.get(1).contains("Line dropped"), texts.get(1));

		// Calls the failure dialog directly. Close makes it return false, and its text must
		// contain the configured number and the second detail line.
		ConnectionDialogs dialogs = new ConnectionDialogs();
		boolean[] retry = {true};
		try (DialogDriver driver = new DialogDriver(d ->
		{
			texts.add(DialogDriver.find(d, JTextPane.class).getText());
			DialogDriver.press(d, "Close");
		}))
		{
			SwingUtilities.invokeAndWait(() -> retry[0] = dialogs.showConnectionFailedDialog(chair.getFrame(),
				chair.getClient().getClientList(), "Busy", "line 1\n\nline 2"));
		}
		assertFalse(retry[0]);
		assertTrue(texts.get(3).contains("+1 555 0100") && texts.get(3).contains("line 2"), texts.get(3));
	}

	/** The Configure form answers a bad PIN with the command's message, then configures. */
	@Test
	void configureFromTheMenu() throws Exception
	{
		// Handlers in order: the form with PIN "12a" and a SIP address, the message box, then the
		// form again with PIN "1234".
		try (DialogDriver driver = new DialogDriver(d ->
		{
			JTextField[] fields = fields(d);
			fields[1].setText("12a");
			fields[4].setText("sip:room@localhost");
			DialogDriver.press(d, "OK");
		}, d -> DialogDriver.press(d, "OK"), d ->
		{
			fields(d)[1].setText("1234");
			DialogDriver.press(d, "OK");
		}))
		{
			SwingUtilities.invokeLater(menuItem(chair, "Configure...")::doClick);
			await(() -> module(participant).isSessionTeleconferenceSetUp());
			// The second recorded message is the command's refusal of "12a".
			assertEquals("The participant PIN \"12a\" is not valid.", driver.messages.get(1));
		}
		assertEquals("1234", participant.getClient().getClientList().getProperty("Telephony.participantPIN", ""));
	}

	/**
	 * Takes the first text field's parent as the form and returns its text fields in component
	 * order, so field 1 is the PIN and field 4 the session address.
	 */
	private static JTextField[] fields(Container d)
	{
		JPanel form = (JPanel) DialogDriver.find(d, JTextField.class).getParent();
		return Arrays.stream(form.getComponents()).filter(JTextField.class::isInstance).toArray(JTextField[]::new);
	}

	/**
	 * Searches every menu's items for this exact text and throws if none matches; null entries,
	 * such as separators, are skipped.
	 */
	private static JMenuItem menuItem(ClassroomClient c, String text)
	{
		JMenuBar bar = c.getMenuBar();
		for (int i = 0; i < bar.getMenuCount(); i++)
		{
			JMenu m = bar.getMenu(i);
			for (int j = 0; j < m.getItemCount(); j++)
			{
				if (m.getItem(j) != null && text.equals(m.getItem(j).getText()))
				{
					return m.getItem(j);
				}
			}
		}
		throw new IllegalStateException("No menu item " + text);
	}

	/**
	 * Checks the condition every 50 ms for up to ten seconds. A condition that is already true
	 * passes without checking the deadline.
	 */
	private static void await(BooleanSupplier condition) throws Exception
	{
		long end = System.currentTimeMillis() + 10000;
		while (!condition.getAsBoolean())
		{
			assertTrue(System.currentTimeMillis() < end, "condition not met in time");
			Thread.sleep(50);
		}
	}
}
