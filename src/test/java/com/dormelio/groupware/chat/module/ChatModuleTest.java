/*
 * Tests the chat module through the Swing panels and command engine of real clients, on a fresh
 * harness server for each test. Helpers find components only inside a client's chat panel, drive
 * them on the event thread, and read transcripts and send-to choices. The tests poll with await
 * until messages, choices or dialogs show up, since delivery runs on other threads. Commands are
 * built through the engine and given the client's module and session before they run.
 */
package com.dormelio.groupware.chat.module;

import com.dormelio.classroom.client.ClassroomClient;
import com.dormelio.classroom.client.MessageStatusLine;
import com.dormelio.classroom.client.ProgramHarness;
import com.dormelio.classroom.client.messaging.ExtraInfo;
import com.dormelio.classroom.client.messaging.MessagePublisher;
import com.dormelio.classroom.client.messaging.MessageRouter;
import com.dormelio.classroom.client.messaging.MessageType;
import com.dormelio.classroom.swing.components.WatermarkTextPane;
import com.dormelio.engine.CommandExecutionException;
import com.dormelio.engine.CommandNoPermissionException;
import com.dormelio.engine.CommandParameterException;
import com.dormelio.engine.command.SendChatMessageCommand;
import com.dormelio.framework.session.CRSession;
import com.dormelio.gui.component.MultilineLabel;
import com.dormelio.jinx.Client;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.Timeout;

import java.awt.Component;
import java.awt.Container;
import java.awt.Window;
import java.awt.event.KeyEvent;
import java.text.DateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Set;
import java.util.concurrent.CopyOnWriteArrayList;

import javax.swing.AbstractButton;
import javax.swing.JComboBox;
import javax.swing.JEditorPane;
import javax.swing.JTextArea;
import javax.swing.SwingUtilities;
import javax.swing.event.ListDataEvent;
import javax.swing.event.ListDataListener;

import static com.dormelio.classroom.client.ProgramHarness.await;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertSame;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

/**
 * The chat module of clients started by the program's own class on the conference server
 * stand-in (run under Xvfb).
 */
@Timeout(60)
class ChatModuleTest
{
	private ProgramHarness harness;

	@BeforeEach
	void startServer() throws Exception
	{
		harness = new ProgramHarness();
	}

	@AfterEach
	void stop() throws Exception
	{
		// Shuts the harness down after every test, failed ones included.
		harness.close();
	}

	/** Starts a program and waits until the chat channel is up. */
	private ClassroomClient start(String name) throws Exception
	{
		ClassroomClient c = harness.start(name, null);
		// The Send button's state shows whether the chat channel is up.
		await(() -> find(c, AbstractButton.class, "Send").isEnabled());
		return c;
	}

	/**
	 * Public and private messages typed into the panel reach the right transcripts; an
	 * empty message is refused and a long one cut, received ones are stamped with the server's
	 * time. Until a length is set, a terminal sends the whole text.
	 */
	@Test
	void publicAndPrivateMessagesBothWays() throws Exception
	{
		ClassroomClient alice = start("Alice");
		ClassroomClient bob = start("Bob");
		ClassroomClient carol = start("Carol");
		// Waits until Alice and Bob list each other before anything is sent.
		await(() -> choices(bob).contains("Alice") && choices(alice).contains("Bob"));

		// The item text for everyone is All followed by a space.
		type(alice, "All ", "hello all");
		// The sender's own transcript shows Me in place of the name.
		await(() -> transcript(bob).contains("Alice (Public): hello all")
				&& transcript(carol).contains("Alice (Public): hello all")
				&& transcript(alice).contains("Me (Public): hello all"));
		type(bob, "Alice", "hi alice");
		await(() -> transcript(alice).contains("Bob (Private): hi alice"));
		type(alice, "Bob", "   ");
		// A blank message is refused and stays in the input pane.
		assertEquals("   ", onEdt(() -> find(alice, WatermarkTextPane.class, null).getText()));
		char[] longText = new char[2500];
		Arrays.fill(longText, 'x');
		type(alice, "Bob", new String(longText));
		// Of 2500 characters only the first 2000 arrive, ended by a newline.
		await(() -> transcript(bob).contains("(Private): " + new String(longText, 0, 2000) + "\n"));
		assertFalse(transcript(carol).contains("hi alice") || transcript(carol).contains("xxx"));
		// Three lines, so the blank message added none.
		assertEquals(3, transcript(bob).split("\n").length);
		DateFormat time = DateFormat.getTimeInstance(DateFormat.SHORT);
		long now = System.currentTimeMillis();
		// The stamp is in the short time format; the minute before is accepted too, in case a
		// minute turned between receipt and check.
		assertTrue(List.of("[" + time.format(now) + "]", "[" + time.format(now - 60000) + "]")
				.contains(transcript(bob).substring(0, transcript(bob).indexOf(']') + 1)), transcript(bob));

		// Alice's terminal gets a new client, so its messages come from Dave; the channels are
		// created on that client before it connects.
		ChatTerminal terminal = alice.getInjector().getInstance(ChatTerminal.class);
		Client dave = new Client();
		terminal.setClient(dave);
		terminal.createChannels();
		dave.connect("localhost", harness.server.getPort(), "Dave");
		await(terminal::isConnected);
		// The error handler throws, so a failed send fails the test.
		terminal.send(new ToAll(), "unlimited", false, new ErrorHandlerThrowExceptionImpl());
		await(() -> transcript(bob).contains("Dave (Public): unlimited"));
		dave.disconnect();
	}

	/**
	 * The "send to" choices start at All and follow joins, leaves, room moves and the chair;
	 * a selected participant who moves away falls back to All.
	 */
	@Test
	void sendToChoicesFollowTheSession() throws Exception
	{
		ClassroomClient alice = start("Alice");
		ClassroomClient bob = start("Bob");
		SendToModel model = model(bob);
		// As a non-chair Bob has no All Rooms item, and Alice follows as the only other
		// participant.
		await(() -> choices(bob).equals(List.of("All ", "Moderators ", "Alice")));
		assertEquals("All ", model.getSelectedItem());
		SendToModel fresh = bob.getInjector().getInstance(SendToModel.class);
		// A model just taken from the injector starts on its to-all item.
		assertEquals(fresh.getToAll(), fresh.getSelectedItem());
		await(() -> choices(alice).equals(List.of("All Rooms ", "All ", "Moderators ", "Bob")));
		// Events come from the event thread while the test reads, hence a concurrent list.
		List<Object> sources = new CopyOnWriteArrayList<Object>();
		model.addListDataListener(new ListDataListener()
		{
			public void intervalAdded(ListDataEvent e)
			{
			}

			public void intervalRemoved(ListDataEvent e)
			{
			}

			// Only contents changes are kept: a selection change is expected to come as one, with
			// the model as its source.
			public void contentsChanged(ListDataEvent e)
			{
				sources.add(e.getSource());
			}
		});

		ClassroomClient carol = start("Carol");
		await(() -> choices(bob).contains("Carol") && choices(alice).contains("Carol"));
		model.setSelectedItem("Carol");
		await(() -> !sources.isEmpty());
		assertSame(model, sources.get(0));

		alice.getClient().createGroup("Room A");
		// The new room is expected under id 1.
		await(() -> alice.getSession().getRoom((short) 1) != null);
		CRSession s = alice.getSession();
		s.moveToRoom(s.getParticipantByName("Carol"), s.getRoom((short) 1));
		// With Carol in another room she leaves Bob's choices, and his selection of her falls back
		// to All.
		await(() -> !choices(bob).contains("Carol") && "All ".equals(model.getSelectedItem()));
		// The chair keeps listing her.
		assertTrue(choices(alice).contains("Carol"));

		// Closing Carol's client removes her from the chair's choices too.
		harness.close(carol);
		await(() -> !choices(alice).contains("Carol"));

		// Giving the chair to Bob swaps the lists, so All Rooms now shows only for him.
		alice.getClient().getClientList().setProperty("chair",
				new short[] { bob.getClient().getClientList().getMyAddress() });
		await(() -> choices(bob).equals(List.of("All Rooms ", "All ", "Moderators ", "Alice"))
				&& choices(alice).equals(List.of("All ", "Moderators ", "Bob")));
	}

	/**
	 * The send command routes keywords and names, and refuses what it must: no text, an
	 * announcement by a non-chair, an unknown name, no permission, a restricted private chat.
	 */
	@Test
	void sendCommandWithKeywordsAndNames() throws Exception
	{
		ClassroomClient alice = start("Alice");
		ClassroomClient bob = start("Bob");
		ClassroomClient carol = start("Carol");
		await(() -> choices(alice).containsAll(List.of("Bob", "Carol")));

		// Keywords come first, then every participant by name, the sender included.
		assertEquals(List.of("this_room", "all_rooms", "announcement", "moderators", "Alice", "Bob", "Carol"),
				Arrays.stream(command(alice, "x").getAvailableRecipients()).map(r -> r.getName()).toList());
		// Several recipients go in one command.
		command(alice, "to both", "Bob", "Carol").execute();
		command(alice, "to the room", "this_room").execute();
		command(bob, "to the chair", "moderators").execute();
		command(alice, "chair to chair", "moderators").execute();
		await(() -> transcript(carol).contains("Alice (Private): to both")
				&& transcript(bob).contains("Alice (Public): to the room")
				&& transcript(alice).contains("Bob (Private): to the chair")
				&& transcript(alice).contains("Me (Private): chair to chair"));
		// A message to the moderators reaches the chair, not Carol.
		assertFalse(transcript(carol).contains("to the chair"));

		// Whitespace-only text is a parameter error.
		assertThrows(CommandParameterException.class, () -> command(alice, " ", "this_room").execute());
		SendChatMessageCommand announce = command(bob, "news", "announcement");
		announce.setAnnouncing(true);
		// Only the chair may announce, so Bob is refused for lack of permission.
		assertThrows(CommandNoPermissionException.class, announce::execute);
		// A name nobody has fails as an execution error.
		assertThrows(CommandExecutionException.class, () -> command(alice, "hi", "Nobody").execute());

		CRSession s = alice.getSession();
		s.setPermissionDefault("ChatPermission", false);
		// Chat off by default and on only for Bob makes private chat restricted.
		s.setPermissionValue("ChatPermission", s.getParticipantByName("Bob").getID(), true);
		await(() -> bob.getInjector().getInstance(ChatModule.class).isPrivateChatRestricted()
				&& bob.getSession().getPermissionValue("ChatPermission", bob.getSession().getMe().getID()));
		// Under the restriction Bob may not write privately to Carol, though he may write to the
		// chair below.
		assertThrows(CommandExecutionException.class, () -> command(bob, "psst", "Carol").execute());
		// Carol, without the permission, is refused outright.
		assertThrows(CommandNoPermissionException.class, () -> command(carol, "hi", "Alice").execute());
		await(() -> !find(carol, AbstractButton.class, "Send").isEnabled());
		WatermarkTextPane input = find(carol, WatermarkTextPane.class, null);
		SwingUtilities.invokeAndWait(() ->
		{
			input.setText("enter while denied");
			// Pressing Enter in the input while Send is disabled must not send, and the text stays
			// in the pane.
			input.dispatchEvent(new KeyEvent(input, KeyEvent.KEY_PRESSED, 0, 0, KeyEvent.VK_ENTER, '\n'));
		});
		// Waiting for this later message gives the denied text time to have arrived, had it been
		// sent.
		command(bob, "restricted but to the chair", "Alice").execute();
		await(() -> transcript(alice).contains("Bob (Private): restricted but to the chair"));
		assertFalse(transcript(alice).contains("enter while denied"));
		assertEquals("enter while denied", onEdt(input::getText));
	}

	/**
	 * The chair composes an announcement; the others get it in a popup.
	 */
	@Test
	void announcements() throws Exception
	{
		ClassroomClient alice = start("Alice");
		ClassroomClient bob = start("Bob");
		// The Announce button shows for the chair only.
		await(() -> find(alice, AbstractButton.class, "Announce...").isVisible());
		assertFalse(onEdt(() -> find(bob, AbstractButton.class, "Announce...").isVisible()));

		// Clicked later on the event thread, since the composer may be modal and would block
		// invokeAndWait.
		SwingUtilities.invokeLater(() -> ((AbstractButton) find(alice, AbstractButton.class, "Announce...")).doClick());
		await(() -> dialog(SendAnnouncementDialog.class) != null);
		Window composer = onEdt(() -> dialog(SendAnnouncementDialog.class));
		AbstractButton send = ProgramHarness.find(composer, AbstractButton.class, "Send");
		// Send stays disabled until the editor holds text.
		assertFalse(onEdt(send::isEnabled));
		SwingUtilities.invokeAndWait(() -> ProgramHarness.find(composer, JEditorPane.class, null).setText("Break at ten"));
		assertTrue(onEdt(send::isEnabled));
		SwingUtilities.invokeAndWait(send::doClick);

		await(() -> dialog(AnnouncementDisplayDialog.class) != null);
		Window shown = onEdt(() -> dialog(AnnouncementDisplayDialog.class));
		// Bob's popup is owned by his main frame.
		assertSame(bob.getFrame(), shown.getOwner());
		assertEquals("Break at ten", onEdt(() -> ProgramHarness.find(shown, MultilineLabel.class, null).getText()));
		// The sender's transcript records the announcement as a public message.
		await(() -> transcript(alice).contains("Me (Public): Break at ten"));
	}

	/**
	 * The publisher's messages reach the program's router, typed, headed and stamped with the
	 * session time, and show in the main window's status line as their formats say.
	 */
	@Test
	void publisherMessagesReachTheRouter() throws Exception
	{
		ClassroomClient alice = start("Alice");
		ClassroomClient bob = start("Bob");
		await(() -> choices(alice).contains("Bob"));
		List<String> routed = new CopyOnWriteArrayList<String>();
		bob.getMessageRouter().addListener(new MessageRouter.Listener()
		{
			public void messageRouted(MessagePublisher from, String text, ExtraInfo extra, MessageType type,
					long timestamp, boolean fromMe)
			{
				// Each routed message becomes one line: type, header, text, whether it came from
				// this client, and whether its stamp is within five seconds of now.
				routed.add(type + "|" + (extra == null ? "" : extra.getHeader()) + "|" + text + "|" + fromMe + "|"
						+ (Math.abs(timestamp - System.currentTimeMillis()) < 5000));
			}
		});

		command(alice, "public", "this_room").execute();
		command(bob, "private", "Alice").execute();
		SendChatMessageCommand announce = command(alice, "notice", "announcement");
		announce.setAnnouncing(true);
		announce.execute();
		MessageStatusLine status = ProgramHarness.find(bob.getFrame().getContentPane(), MessageStatusLine.class, null);
		// Waits until Bob's status line shows the announcement after its time stamp.
		await(() -> status.getText().endsWith("] Alice says (announcement): notice"));
		DateFormat time = DateFormat.getTimeInstance(DateFormat.SHORT);
		long now = System.currentTimeMillis();
		// An announcement shows in bold, stamped in the current or previous minute.
		assertTrue(onEdt(() -> status.getFont().isBold() && (status.getText().startsWith("[" + time.format(now) + "]")
				|| status.getText().startsWith("[" + time.format(now - 60000) + "]"))), status.getText());
		CRSession s = alice.getSession();
		// Taking Bob's permission away routes a fourth, chat-disabled message.
		s.setPermissionValue("ChatPermission", s.getParticipantByName("Bob").getID(), false);
		await(() -> routed.size() == 4);
		// Compared as a set, since arrival order is not fixed; only the chat-disabled notice has
		// no header and a stamp more than five seconds from the clock.
		assertEquals(Set.of("public-msg-recd|Alice says (public message)|public|false|true",
				"private-msg-sent|Me says (private message)|private|true|true",
				"announcement-received|Alice says (announcement)|notice|false|true",
				"chat-disabled||Chat has been disabled.|false|false"), Set.copyOf(routed));
		// The notice then replaces the status text, with no stamp.
		await(() -> status.getText().equals("Chat has been disabled."));
	}

	private static SendChatMessageCommand command(ClassroomClient c, String text, String... to) throws Exception
	{
		// The engine creates the command by name, and it must be this module's class for the
		// setters below.
		SendChatMessageCmd cmd = (SendChatMessageCmd) c.getCommandEngine().create("SendChatMessage");
		// The module and session of the command are static, made for one program per JVM.
		cmd.setChatModule(c.getInjector().getInstance(ChatModule.class));
		cmd.setSession(c.getSession());
		cmd.setMessage(text);
		// Recipients are keywords such as this_room or participant names, added in order.
		for (String r : to)
		{
			cmd.addRecipient(r);
		}
		return cmd;
	}

	/** Picks a "send to" item, types the text and presses Send. */
	private static void type(ClassroomClient c, String to, String text) throws Exception
	{
		// Selecting, typing and clicking run in one event-thread call, so no other event runs
		// between them.
		SwingUtilities.invokeAndWait(() ->
		{
			model(c).setSelectedItem(to);
			find(c, WatermarkTextPane.class, null).setText(text);
			find(c, AbstractButton.class, "Send").doClick();
		});
	}

	private static SendToModel model(ClassroomClient c)
	{
		// The first combo box in the chat panel holds the send-to model.
		return (SendToModel) find(c, JComboBox.class, null).getModel();
	}

	private static List<String> choices(ClassroomClient c)
	{
		SendToModel m = model(c);
		List<String> items = new ArrayList<String>();
		for (int i = 0; i < m.getSize(); i++)
		{
			// Every item is expected to be a String; anything else fails the cast.
			items.add((String) m.getElementAt(i));
		}
		return items;
	}

	private static String transcript(ClassroomClient c)
	{
		// The transcript is the first text area in the chat panel.
		return find(c, JTextArea.class, null).getText();
	}

	private static Window dialog(Class<?> type)
	{
		// Gives the first showing window of the type, or null while none is showing.
		for (Window w : Window.getWindows())
		{
			if (type.isInstance(w) && w.isShowing())
			{
				return w;
			}
		}
		return null;
	}

	private static <T extends Component> T find(ClassroomClient c, Class<T> type, String text)
	{
		// Searches only inside the panel of the module this client's injector gives.
		return ProgramHarness.find((Container) c.getInjector().getInstance(ChatModule.class).getPanel(), type,
				text);
	}

	/**
	 * Runs the task on the event thread and returns its result; a checked exception is wrapped,
	 * and invokeAndWait then throws it as an InvocationTargetException.
	 */
	private static <T> T onEdt(java.util.concurrent.Callable<T> task) throws Exception
	{
		List<T> out = new ArrayList<T>();
		SwingUtilities.invokeAndWait(() ->
		{
			try
			{
				out.add(task.call());
			}
			catch (Exception ex)
			{
				throw new IllegalStateException(ex);
			}
		});
		// invokeAndWait has returned, so the list holds the one result.
		return out.get(0);
	}
}
