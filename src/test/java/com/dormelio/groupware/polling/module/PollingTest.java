/*
 * Tests polling with three program clients on one harness, and with two bare clients feeding a
 * Guice injector. The first test clicks the polling panel's buttons, then reads the participant
 * list through its cell renderer and the counts label. It checks the answer annotations, the
 * chair's show-answers toggle and the recount after a room move. The second test sets up the
 * response translator and stats model, cleans them up right after connecting, then sets the
 * polling properties and checks that neither reacts. Bare clients are kept in a list so that
 * teardown disconnects them before it closes the harness.
 */
package com.dormelio.groupware.polling.module;

import com.dormelio.classroom.client.ClassroomClient;
import com.dormelio.classroom.client.ClientGuiceBindings;
import com.dormelio.classroom.client.ProgramHarness;
import com.dormelio.framework.session.CRSession;
import com.dormelio.jinx.Client;
import com.google.inject.Guice;
import com.google.inject.Injector;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.Timeout;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CopyOnWriteArrayList;

import javax.swing.AbstractButton;
import javax.swing.JLabel;
import javax.swing.JList;
import javax.swing.SwingUtilities;

import static com.dormelio.classroom.client.ProgramHarness.await;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

/**
 * Polling among clients on the conference server stand-in (run under Xvfb).
 */
@Timeout(60)
class PollingTest
{
	/**
	 * A new harness per test; the bare clients connect to its server's port.
	 */
	private ProgramHarness harness;
	/**
	 * Only the cleanup test adds clients here.
	 */
	private final List<Client> clients = new ArrayList<Client>();

	@BeforeEach
	void startServer() throws Exception
	{
		harness = new ProgramHarness();
	}

	@AfterEach
	void stop() throws Exception
	{
		for (Client c : clients)
		{
			// Bare clients disconnect before the harness and its server are closed.
			c.disconnect();
		}
		harness.close();
	}

	/**
	 * Answers show in the chair's participant list at once, in the others' only while
	 * the chair shows them; every polling panel counts the votes per option of its own room, all
	 * unanswered before the first vote, and counts again when a voter is moved to another room.
	 */
	@Test
	void answersShowAsAnnotationsAndAreCounted() throws Exception
	{
		ClassroomClient alice = harness.start("Alice", null);
		ClassroomClient bob = harness.start("Bob", null);
		ClassroomClient carol = harness.start("Carol", null);
		// Both lists must show all three participants before any count is compared.
		await(() -> entries(carol).size() == 3 && entries(alice).size() == 3);
		// Before any vote, all three participants count as unanswered.
		await(() -> counts(alice).equals("Y: 0   N: 0   No answer: 3") && counts(carol).equals(counts(alice)));

		// Bob votes Y and Carol N. Alice, the moderator, sees both annotations at once, while
		// Bob's list stays plain.
		click(bob, "Y");
		click(carol, "N");
		await(() -> entries(alice).equals(List.of("Alice (Moderator)", "Bob [Y]", "Carol [N]")));
		// One Y from Bob and one N from Carol, with Alice unanswered.
		await(() -> counts(bob).equals("Y: 1   N: 1   No answer: 1"));
		assertEquals(List.of("Alice (Moderator)", "Bob", "Carol"), entries(bob));

		// The toggle is enabled only for the chair. The first click shows the answers to Bob and
		// the second hides them again, and the counts stay unchanged throughout.
		await(() -> find(alice, "Show answers to all").isEnabled());
		assertTrue(!find(bob, "Show answers to all").isEnabled());
		click(alice, "Show answers to all");
		await(() -> entries(bob).equals(List.of("Alice (Moderator)", "Bob [Y]", "Carol [N]")));
		click(alice, "Show answers to all");
		await(() -> entries(bob).equals(List.of("Alice (Moderator)", "Bob", "Carol")));
		assertEquals("Y: 1   N: 1   No answer: 1", counts(alice));

		// Creating a group gives the session room 1. Moving Bob there removes his Y from Alice's
		// room, leaving Carol's N and Alice unanswered.
		alice.getClient().createGroup("Room A");
		await(() -> alice.getSession().getRoom((short) 1) != null);
		CRSession s = alice.getSession();
		s.moveToRoom(s.getParticipantByName("Bob"), s.getRoom((short) 1));
		await(() -> counts(alice).equals("Y: 0   N: 1   No answer: 1"));
	}

	/**
	 * After cleanup neither the translator nor the counts follow the poll any more.
	 */
	@Test
	void cleanupStopsFollowingThePoll() throws Exception
	{
		Client chair = new Client();
		Client other = new Client();
		clients.add(chair);
		clients.add(other);
		// The injector is bound to the other client, so the translator and the stats follow
		// polling as that client sees it.
		Injector injector = Guice.createInjector(new ClientGuiceBindings(other));
		PollingResponseTranslator translator = injector.getInstance(PollingResponseTranslator.class);
		StatsModel stats = injector.getInstance(StatsModel.class);
		List<Map<Character, Integer>> updates = new CopyOnWriteArrayList<Map<Character, Integer>>();
		translator.setup();
		stats.setup();
		stats.addPollingStatsListener(updates::add);
		chair.connect("localhost", harness.server.getPort(), "Chair");
		other.connect("localhost", harness.server.getPort(), "Other");
		// Cleanup happens right after connecting, and clearing updates drops anything that arrived
		// before it.
		translator.cleanup();
		stats.cleanup();
		updates.clear();

		// Sets the vote, the group's visible flag and then a marker property. Waiting for the
		// marker on the other client comes before the checks that no annotation and no update
		// appeared.
		chair.getClientList().getMyClient().setProperty("pollingValue", 'Y');
		chair.getClientList().getMyGroup().setProperty("pollingVisible", Boolean.TRUE);
		chair.getClientList().setProperty("handled", Boolean.TRUE);
		await(() -> other.getClientList().getProperty("handled") != null);
		assertNull(injector.getInstance(CRSession.class).getAnnotationValue(chair.getConnection().getAddress(),
				"PollingAnnotation"));
		assertEquals(List.of(), updates);
	}

	private static void click(ClassroomClient c, String text) throws Exception
	{
		SwingUtilities.invokeAndWait(() -> find(c, text).doClick());
	}

	/** The participant list's entries as it shows them. */
	@SuppressWarnings("unchecked")
	private static List<String> entries(ClassroomClient c)
	{
		// Each entry's text is taken from the renderer's label, so the strings match what the list
		// draws, annotations included.
		JList<Object> list = ProgramHarness.find(c.getParticipantList(), JList.class, null);
		List<String> texts = new ArrayList<String>();
		for (int i = 0; i < list.getModel().getSize(); i++)
		{
			texts.add(((JLabel) list.getCellRenderer().getListCellRendererComponent(list,
					list.getModel().getElementAt(i), i, false, false)).getText());
		}
		return texts;
	}

	private static String counts(ClassroomClient c)
	{
		PollingPanel panel = ProgramHarness.find(c.getFrame().getContentPane(), PollingPanel.class, null);
		// The counts label is the polling panel's second child.
		return ((JLabel) panel.getComponent(1)).getText();
	}

	/**
	 * Searches the client's polling panel for a button with exactly this text.
	 */
	private static AbstractButton find(ClassroomClient c, String text)
	{
		return ProgramHarness.find(ProgramHarness.find(c.getFrame().getContentPane(), PollingPanel.class, null),
				AbstractButton.class, text);
	}
}
