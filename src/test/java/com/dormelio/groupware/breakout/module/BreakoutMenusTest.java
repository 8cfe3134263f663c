/*
 * Drives the chair's participant-list menus in three clients on one harness server. menu() selects
 * an entry and clicks a menu item later on the event thread; answer() waits for the dialog that
 * opens and closes it with a value. After each step the test polls until the lists match, and the
 * log handler collects the host's request trace for the final comparison.
 */
package com.dormelio.groupware.breakout.module;

import com.dormelio.classroom.client.ClassroomClient;
import com.dormelio.classroom.client.ProgramHarness;
import com.dormelio.framework.session.CRParticipant;
import com.dormelio.framework.session.CRRoom;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.Timeout;

import java.awt.Component;
import java.awt.Window;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.logging.Handler;
import java.util.logging.LogRecord;
import java.util.logging.Logger;

import javax.swing.JDialog;
import javax.swing.JList;
import javax.swing.JMenuItem;
import javax.swing.JOptionPane;
import javax.swing.JPopupMenu;
import javax.swing.SwingUtilities;

import static com.dormelio.classroom.client.ProgramHarness.await;
import static com.dormelio.classroom.client.ProgramHarness.find;
import static com.dormelio.classroom.client.ProgramHarness.names;
import static org.junit.jupiter.api.Assertions.assertEquals;

/**
 * The chair's breakout room menus against the server stand-in's breakout host (run under Xvfb).
 */
@Timeout(90)
class BreakoutMenusTest
{
	/**
	 * Records from loggers under this name reach the handler, as long as they propagate to their
	 * parents.
	 */
	private final Logger log = Logger.getLogger("com.dormelio");
	/**
	 * Log records arrive on other threads, so the trace is a list that allows concurrent adds.
	 */
	private final List<String> trace = new CopyOnWriteArrayList<String>();
	private final Handler handler = new Handler()
	{
		public void publish(LogRecord r)
		{
			// Only records from onChannelData count as the host's trace.
			if ("onChannelData".equals(r.getSourceMethodName()))
			{
				trace.add(r.getMessage());
			}
		}

		public void flush()
		{
		}

		public void close()
		{
		}
	};
	private ProgramHarness harness;

	@BeforeEach
	void startServer() throws Exception
	{
		// Attached before the server starts, so no request goes untraced.
		log.addHandler(handler);
		harness = new ProgramHarness();
	}

	@AfterEach
	void stop() throws Exception
	{
		harness.close();
		// Detached so that later tests do not collect into this list.
		log.removeHandler(handler);
	}

	/**
	 * The chair creates, joins, renames and deletes a room, brings everybody back and
	 * redistributes them; every participant list follows, the host traces each request, and a
	 * room name that exists is refused with the server's error.
	 */
	@Test
	void chairManagesBreakoutRooms() throws Exception
	{
		ClassroomClient alice = harness.start("Alice", null);
		ClassroomClient bob = harness.start("Bob", null);
		ClassroomClient carol = harness.start("Carol", null);
		await(() -> names(alice).size() == 3 && names(bob).size() == 3);
		// Alice's connection address prefixes each of her trace lines.
		short a = alice.getClient().getConnection().getAddress();

		menu(alice, false, "Carol", "New room...");
		answer("Blue", JOptionPane.OK_OPTION);
		// Only the chair's list shows Carol under the new room; Bob sees the room but not Carol.
		await(() -> names(alice).equals(List.of("Alice", "Bob", "Blue", "Carol"))
				&& names(bob).equals(List.of("Alice", "Bob", "Blue")));
		menu(alice, true, "Blue", "Join");
		await(() -> names(alice).equals(List.of("Bob", "Blue", "Alice", "Carol"))
				&& names(carol).equals(List.of("Bob", "Blue")));
		menu(alice, true, "Blue", "Rename...");
		answer("Green", JOptionPane.OK_OPTION);
		await(() -> names(bob).equals(List.of("Bob", "Green")));

		menu(alice, false, "Bob", "New room...");
		answer("Green", JOptionPane.OK_OPTION);
		// A second room named Green is refused, and the error dialog's message is read as it is
		// closed.
		assertEquals("A Room named \"Green\" already exists.", answer(null, JOptionPane.OK_OPTION));

		menu(alice, true, "Green", "Everybody back to the main room");
		await(() -> names(bob).equals(List.of("Alice", "Bob", "Carol", "Green")));
		menu(alice, true, "Green", "Redistribute participants...");
		// Answering No leaves the moderators out, which the trace records as except moderators.
		answer(null, JOptionPane.NO_OPTION);
		await(() -> names(alice).equals(List.of("Alice", "Green", "Bob", "Carol"))
				&& names(bob).equals(List.of("Alice", "Green")));
		menu(alice, true, "Green", "Delete");
		await(() -> names(alice).equals(List.of("Alice", "Bob", "Carol"))
				&& names(carol).equals(List.of("Alice", "Bob", "Carol")));

		short b = bob.getClient().getConnection().getAddress();
		short c = carol.getClient().getConnection().getAddress();
		// The refused Green request is still traced, with Bob's address; rooms are addressed by
		// number 1.
		assertEquals(List.of(a + ": CreateRoom - Blue (permanent," + c + ")", a + ": JoinRoom - 1: " + a,
				a + ": RenameRoom - 1 -> 'Green'", a + ": CreateRoom - Green (permanent," + b + ")", a + ": Rejoin",
				a + ": Redistribute - except moderators", a + ": DeleteRoom - 1"), trace);
	}

	/** Picks an entry of the participant list and a command of its menu, as the right button would. */
	private static void menu(ClassroomClient c, boolean room, String entry, String item) throws Exception
	{
		SwingUtilities.invokeAndWait(() ->
		{
			JList<?> list = list(c);
			for (int i = 0; i < list.getModel().getSize(); i++)
			{
				if (name(list.getModel().getElementAt(i)).equals(entry))
				{
					// When several entries have the name, the last one is selected; if none has
					// it, the selection stays as it was.
					list.setSelectedIndex(i);
				}
			}
			JPopupMenu menu = room ? c.getParticipantList().getRoomMenu() : c.getParticipantList().getParticipantMenu();
			// The menu's invoker is the list, as after a right click.
			menu.setInvoker(list);
			for (Component k : menu.getComponents())
			{
				if (k instanceof JMenuItem && item.equals(((JMenuItem) k).getText()))
				{
					// Clicked later, since the command may open a modal dialog that would block
					// this invokeAndWait.
					SwingUtilities.invokeLater(((JMenuItem) k)::doClick);
				}
			}
		});
	}

	/** Answers the dialog that opens and returns its message. */
	private static Object answer(Object input, int option) throws Exception
	{
		JOptionPane[] pane = new JOptionPane[1];
		// Polls until a showing dialog exists; its content pane's first component is taken as the
		// option pane, and the last showing dialog wins.
		await(() ->
		{
			for (Window w : Window.getWindows())
			{
				if (w instanceof JDialog && w.isShowing())
				{
					pane[0] = (JOptionPane) ((JDialog) w).getContentPane().getComponent(0);
				}
			}
			return pane[0] != null;
		});
		SwingUtilities.invokeAndWait(() ->
		{
			// Message dialogs take no input, so null leaves the input value untouched.
			if (input != null)
			{
				pane[0].setInputValue(input);
			}
			// Setting the value closes a dialog made by JOptionPane and makes its show call return
			// that option.
			pane[0].setValue(option);
		});
		return pane[0].getMessage();
	}

	private static String name(Object entry)
	{
		// Entries are participants or rooms; anything else fails the cast.
		return entry instanceof CRParticipant ? ((CRParticipant) entry).getName() : ((CRRoom) entry).getName();
	}

	private static JList<?> list(ClassroomClient c)
	{
		// The first JList inside the participant list, with no text to match.
		return find(c.getParticipantList(), JList.class, null);
	}
}
