package com.dormelio.classroom.client;

import com.dormelio.framework.session.CRParticipant;
import com.dormelio.framework.session.CRRoom;
import com.dormelio.stubs.server.ConferenceServer;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.Timeout;

import java.awt.Component;
import java.awt.Container;
import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;

import javax.swing.JLabel;
import javax.swing.JList;
import javax.swing.ListModel;
import javax.swing.SwingUtilities;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

/**
 * Two clients started by the program's own class against the conference server stand-in (run
 * under Xvfb).
 */
@Timeout(60)
class ClassroomClientTest
{
	private ConferenceServer server;
	private final List<ClassroomClient> programs = new ArrayList<ClassroomClient>();

	@BeforeEach
	void startServer() throws Exception
	{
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
	}

	private ClassroomClient start(String name, String tunnel) throws Exception
	{
		ClassroomClient c = new ClassroomClient(name);
		programs.add(c);
		c.connect("localhost", server.getPort(), tunnel);
		return c;
	}

	/**
	 * P1/U2/S1: the second client (through the HTTP tunnel) and the first see each other join
	 * and leave; the first is the chair, so it shows the global permissions control.
	 */
	@Test
	void clientsSeeEachOtherAndTheChair() throws Exception
	{
		ClassroomClient alice = start("Alice", null);
		ClassroomClient bob = start("Bob", "http");

		await(() -> entries(alice).equals(List.of("Alice", "Bob")) && entries(bob).equals(List.of("Alice", "Bob")));
		assertTrue(alice.getSession().getMe().isChair());
		assertTrue(bob.getSession().getParticipantByName("Alice").isChair());
		assertTrue(!bob.getSession().getMe().isChair());
		assertTrue(alice.getFrame().getTitle().endsWith(" - Alice"));
		await(() -> labels(alice).contains("(2)") && labels(bob).contains("(2)"));
		assertTrue(find(alice.getParticipantList(), "Permissions") != null);
		assertTrue(find(bob.getParticipantList(), "Permissions") == null);

		programs.remove(bob);
		bob.close();
		await(() -> entries(alice).equals(List.of("Alice")) && labels(alice).contains("(1)"));
	}

	/**
	 * A breakout room is listed after the main room's participants, expanded with its members
	 * for the chair and collapsed for the others.
	 */
	@Test
	void breakoutRoomsExpandForTheChair() throws Exception
	{
		ClassroomClient alice = start("Alice", null);
		ClassroomClient bob = start("Bob", null);
		ClassroomClient carol = start("Carol", null);
		await(() -> entries(carol).size() == 3);

		alice.getClient().createGroup("Room A");
		await(() -> alice.getSession().getRoom((short) 1) != null);
		CRRoom room = alice.getSession().getRoom((short) 1);
		alice.getSession().moveToRoom(alice.getSession().getParticipantByName("Carol"), room);

		await(() -> entries(alice).equals(List.of("Alice", "Bob", "Room A", "Carol")));
		await(() -> entries(bob).equals(List.of("Alice", "Bob", "Room A")));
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

	/** The names of the participant list's entries, read on the Swing thread. */
	private static List<String> entries(ClassroomClient c)
	{
		ListModel<?> m = ((JList<?>) find(c.getParticipantList(), null)).getModel();
		List<String> names = new ArrayList<String>();
		for (int i = 0; i < m.getSize(); i++)
		{
			Object o = m.getElementAt(i);
			names.add(o instanceof CRParticipant ? ((CRParticipant) o).getName() : ((CRRoom) o).getName());
		}
		return names;
	}

	private static List<String> labels(ClassroomClient c)
	{
		List<String> texts = new ArrayList<String>();
		collect(c.getParticipantList(), texts);
		return texts;
	}

	private static void collect(Container c, List<String> texts)
	{
		for (Component k : c.getComponents())
		{
			if (k instanceof JLabel)
			{
				texts.add(((JLabel) k).getText());
			}
			if (k instanceof Container)
			{
				collect((Container) k, texts);
			}
		}
	}

	/** Finds the list (text null) or a button of the given text. */
	private static Component find(Container c, String text)
	{
		for (Component k : c.getComponents())
		{
			if (text == null ? k instanceof JList : k instanceof javax.swing.AbstractButton
					&& text.equals(((javax.swing.AbstractButton) k).getText()))
			{
				return k;
			}
			if (k instanceof Container)
			{
				Component f = find((Container) k, text);
				if (f != null)
				{
					return f;
				}
			}
		}
		return null;
	}
}
