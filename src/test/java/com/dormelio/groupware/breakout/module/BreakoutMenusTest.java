package com.dormelio.groupware.breakout.module;

import com.dormelio.classroom.client.ClassroomClient;
import com.dormelio.framework.session.CRParticipant;
import com.dormelio.framework.session.CRRoom;
import com.dormelio.stubs.server.ConferenceServer;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.Timeout;

import java.awt.Component;
import java.awt.Container;
import java.awt.Window;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.function.BooleanSupplier;
import java.util.logging.Handler;
import java.util.logging.LogRecord;
import java.util.logging.Logger;

import javax.swing.JDialog;
import javax.swing.JList;
import javax.swing.JMenuItem;
import javax.swing.JOptionPane;
import javax.swing.JPopupMenu;
import javax.swing.ListModel;
import javax.swing.SwingUtilities;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

/**
 * The chair's breakout room menus against the server stand-in's breakout host (run under Xvfb).
 */
@Timeout(90)
class BreakoutMenusTest
{
	private final Logger log = Logger.getLogger("com.dormelio");
	private final List<String> trace = new CopyOnWriteArrayList<String>();
	private final Handler handler = new Handler()
	{
		public void publish(LogRecord r)
		{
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
	private ConferenceServer server;
	private final List<ClassroomClient> programs = new ArrayList<ClassroomClient>();

	@BeforeEach
	void startServer() throws Exception
	{
		log.addHandler(handler);
		server = new ConferenceServer(0);
		server.start();
	}

	@AfterEach
	void stop() throws Exception
	{
		for (ClassroomClient c : programs)
		{
			c.close();
		}
		server.close();
		log.removeHandler(handler);
	}

	private ClassroomClient start(String name) throws Exception
	{
		ClassroomClient c = new ClassroomClient(name);
		programs.add(c);
		c.connect("localhost", server.getPort(), null);
		return c;
	}

	/**
	 * BR1: the chair creates, joins, renames and deletes a room, brings everybody back and
	 * redistributes them; every participant list follows, the host traces each request, and a
	 * room name that exists is refused with the server's error.
	 */
	@Test
	void chairManagesBreakoutRooms() throws Exception
	{
		ClassroomClient alice = start("Alice");
		ClassroomClient bob = start("Bob");
		ClassroomClient carol = start("Carol");
		await(() -> entries(alice).size() == 3 && entries(bob).size() == 3);
		short a = alice.getClient().getConnection().getAddress();

		menu(alice, false, "Carol", "New room...");
		answer("Blue", JOptionPane.OK_OPTION);
		await(() -> entries(alice).equals(List.of("Alice", "Bob", "Blue", "Carol"))
				&& entries(bob).equals(List.of("Alice", "Bob", "Blue")));
		menu(alice, true, "Blue", "Join");
		await(() -> entries(alice).equals(List.of("Bob", "Blue", "Alice", "Carol"))
				&& entries(carol).equals(List.of("Bob", "Blue")));
		menu(alice, true, "Blue", "Rename...");
		answer("Green", JOptionPane.OK_OPTION);
		await(() -> entries(bob).equals(List.of("Bob", "Green")));

		menu(alice, false, "Bob", "New room...");
		answer("Green", JOptionPane.OK_OPTION);
		assertEquals("A Room named \"Green\" already exists.", answer(null, JOptionPane.OK_OPTION));

		menu(alice, true, "Green", "Everybody back to the main room");
		await(() -> entries(bob).equals(List.of("Alice", "Bob", "Carol", "Green")));
		menu(alice, true, "Green", "Redistribute participants...");
		answer(null, JOptionPane.NO_OPTION);
		await(() -> entries(alice).equals(List.of("Alice", "Green", "Bob", "Carol"))
				&& entries(bob).equals(List.of("Alice", "Green")));
		menu(alice, true, "Green", "Delete");
		await(() -> entries(alice).equals(List.of("Alice", "Bob", "Carol"))
				&& entries(carol).equals(List.of("Alice", "Bob", "Carol")));

		short b = bob.getClient().getConnection().getAddress();
		short c = carol.getClient().getConnection().getAddress();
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
					list.setSelectedIndex(i);
				}
			}
			JPopupMenu menu = room ? c.getParticipantList().getRoomMenu() : c.getParticipantList().getParticipantMenu();
			menu.setInvoker(list);
			for (Component k : menu.getComponents())
			{
				if (k instanceof JMenuItem && item.equals(((JMenuItem) k).getText()))
				{
					SwingUtilities.invokeLater(((JMenuItem) k)::doClick);
				}
			}
		});
	}

	/** Answers the dialog that opens and returns its message. */
	private static Object answer(Object input, int option) throws Exception
	{
		JOptionPane[] pane = new JOptionPane[1];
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
			if (input != null)
			{
				pane[0].setInputValue(input);
			}
			pane[0].setValue(option);
		});
		return pane[0].getMessage();
	}

	private static void await(BooleanSupplier condition) throws Exception
	{
		long end = System.currentTimeMillis() + 10000;
		while (true)
		{
			boolean[] ok = new boolean[1];
			SwingUtilities.invokeAndWait(() -> ok[0] = condition.getAsBoolean());
			if (ok[0])
			{
				return;
			}
			assertTrue(System.currentTimeMillis() < end, "condition not met in time");
			Thread.sleep(50);
		}
	}

	private static List<String> entries(ClassroomClient c)
	{
		ListModel<?> m = list(c).getModel();
		List<String> names = new ArrayList<String>();
		for (int i = 0; i < m.getSize(); i++)
		{
			names.add(name(m.getElementAt(i)));
		}
		return names;
	}

	private static String name(Object entry)
	{
		return entry instanceof CRParticipant ? ((CRParticipant) entry).getName() : ((CRRoom) entry).getName();
	}

	private static JList<?> list(ClassroomClient c)
	{
		return (JList<?>) find(c.getParticipantList());
	}

	private static Component find(Container c)
	{
		for (Component k : c.getComponents())
		{
			Component f = k instanceof JList ? k : k instanceof Container ? find((Container) k) : null;
			if (f != null)
			{
				return f;
			}
		}
		return null;
	}
}
