package com.dormelio.classroom.client;

import com.dormelio.classroom.swing.components.WatermarkTextPane;
import com.dormelio.framework.session.CRRoom;
import com.dormelio.gui.DialogDriver;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.Timeout;

import java.awt.Component;
import java.awt.Container;
import java.awt.Graphics2D;
import java.awt.event.FocusEvent;
import java.awt.image.BufferedImage;
import java.util.ArrayList;
import java.util.List;

import javax.swing.AbstractButton;
import javax.swing.JLabel;
import javax.swing.JMenu;
import javax.swing.SwingUtilities;

import static com.dormelio.classroom.client.ProgramHarness.await;
import static com.dormelio.classroom.client.ProgramHarness.find;
import static com.dormelio.classroom.client.ProgramHarness.names;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

/**
 * Two clients started by the program's own class against the conference server stand-in (run
 * under Xvfb).
 */
@Timeout(60)
class ClassroomClientTest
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
		harness.close();
	}

	/**
	 * The second client (through the HTTP tunnel) and the first see each other join
	 * and leave; the first is the chair, so it shows the global permissions control.
	 */
	@Test
	void clientsSeeEachOtherAndTheChair() throws Exception
	{
		ClassroomClient alice = harness.start("Alice", null);
		ClassroomClient bob = harness.start("Bob", "http");

		await(() -> names(alice).equals(List.of("Alice", "Bob")) && names(bob).equals(List.of("Alice", "Bob")));
		assertTrue(alice.getSession().getMe().isChair());
		assertTrue(bob.getSession().getParticipantByName("Alice").isChair());
		assertTrue(!bob.getSession().getMe().isChair());
		assertTrue(alice.getFrame().getTitle().endsWith(" - Alice"));
		await(() -> labels(alice).contains("(2)") && labels(bob).contains("(2)"));
		assertTrue(find(alice.getParticipantList(), AbstractButton.class, "Permissions") != null);
		assertTrue(find(bob.getParticipantList(), AbstractButton.class, "Permissions") == null);

		harness.close(bob);
		await(() -> names(alice).equals(List.of("Alice")) && labels(alice).contains("(1)"));
	}

	/**
	 * A breakout room is listed after the main room's participants, expanded with its members
	 * for the chair and collapsed for the others.
	 */
	@Test
	void breakoutRoomsExpandForTheChair() throws Exception
	{
		ClassroomClient alice = harness.start("Alice", null);
		ClassroomClient bob = harness.start("Bob", null);
		ClassroomClient carol = harness.start("Carol", null);
		await(() -> names(carol).size() == 3);

		alice.getClient().createGroup("Room A");
		await(() -> alice.getSession().getRoom((short) 1) != null);
		CRRoom room = alice.getSession().getRoom((short) 1);
		alice.getSession().moveToRoom(alice.getSession().getParticipantByName("Carol"), room);

		await(() -> names(alice).equals(List.of("Alice", "Bob", "Room A", "Carol")));
		await(() -> names(bob).equals(List.of("Alice", "Bob", "Room A")));
	}

	/** The window's title, the Help menu's items and the About text come from the branding bundle. */
	@Test
	void brandingNamesTheWindowHelpAndAbout() throws Exception
	{
		ClassroomClient ann = harness.start("Ann", null);
		assertEquals("Dormelio Classroom - Ann", ann.getFrame().getTitle());
		JMenu help = null;
		for (int i = 0; i < ann.getMenuBar().getMenuCount(); i++)
		{
			help = "Help".equals(ann.getMenuBar().getMenu(i).getText()) ? ann.getMenuBar().getMenu(i) : help;
		}
		List<String> items = new ArrayList<String>();
		for (int i = 0; i < help.getItemCount(); i++)
		{
			items.add(help.getItem(i) == null ? "-" : help.getItem(i).getText());
		}
		assertEquals(List.of("Essentials for Participants", "Essentials for Moderators",
				"Accessibility Guide for Participants", "Accessibility Guide for Moderators", "More Documentation", "-",
				"About Dormelio Classroom"), items);
		try (DialogDriver about = new DialogDriver("OK"))
		{
			SwingUtilities.invokeAndWait(help.getItem(6)::doClick);
			assertEquals(List.of("Dormelio Classroom Conference Edition"), about.messages);
		}
	}

	/** The chat input shows its placeholder while empty, and hides it once the user is in it to type. */
	@Test
	void chatInputPlaceholderUntilTyping() throws Exception
	{
		ClassroomClient ann = harness.start("Ann", null);
		WatermarkTextPane input = find(ann.getFrame().getContentPane(), WatermarkTextPane.class, null);
		await(() -> inked(input));
		SwingUtilities.invokeAndWait(() -> input.dispatchEvent(new FocusEvent(input, FocusEvent.FOCUS_GAINED)));
		await(() -> !inked(input));
	}

	/** Whether the pane, painted, shows anything right of its caret in its first line. */
	private static boolean inked(WatermarkTextPane pane)
	{
		BufferedImage img = new BufferedImage(pane.getWidth(), pane.getHeight(), BufferedImage.TYPE_INT_RGB);
		Graphics2D g = img.createGraphics();
		pane.paint(g);
		g.dispose();
		for (int x = 8; x < Math.min(img.getWidth(), 100); x++)
		{
			for (int y = 2; y < Math.min(img.getHeight(), 18); y++)
			{
				if (img.getRGB(x, y) != img.getRGB(img.getWidth() - 1, img.getHeight() - 1))
				{
					return true;
				}
			}
		}
		return false;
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
}
