package com.dormelio.groupware.polling.module;

import com.dormelio.classroom.client.ClassroomClient;
import com.dormelio.classroom.client.ClientGuiceBindings;
import com.dormelio.framework.session.CRSession;
import com.dormelio.jinx.Client;
import com.dormelio.stubs.server.ConferenceServer;
import com.google.inject.Guice;
import com.google.inject.Injector;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.Timeout;

import java.awt.Component;
import java.awt.Container;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.function.BooleanSupplier;

import javax.swing.AbstractButton;
import javax.swing.JLabel;
import javax.swing.JList;
import javax.swing.SwingUtilities;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

/**
 * Polling among clients on the conference server stand-in (run under Xvfb).
 */
@Timeout(60)
class PollingTest
{
	private ConferenceServer server;
	private final List<ClassroomClient> programs = new ArrayList<ClassroomClient>();
	private final List<Client> clients = new ArrayList<Client>();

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
		for (Client c : clients)
		{
			c.disconnect();
		}
		server.close();
	}

	private ClassroomClient start(String name) throws Exception
	{
		ClassroomClient c = new ClassroomClient(name);
		programs.add(c);
		c.connect("localhost", server.getPort(), null);
		return c;
	}

	/**
	 * PO1/PO2: answers show in the chair's participant list at once, in the others' only while
	 * the chair shows them; every polling panel counts the votes per option.
	 */
	@Test
	void answersShowAsAnnotationsAndAreCounted() throws Exception
	{
		ClassroomClient alice = start("Alice");
		ClassroomClient bob = start("Bob");
		ClassroomClient carol = start("Carol");
		await(() -> entries(carol).size() == 3 && entries(alice).size() == 3);

		click(bob, "Y");
		click(carol, "N");
		await(() -> entries(alice).equals(List.of("Alice (Moderator)", "Bob [Y]", "Carol [N]")));
		await(() -> counts(bob).equals("Y: 1   N: 1   No answer: 1"));
		assertEquals(List.of("Alice (Moderator)", "Bob", "Carol"), entries(bob));

		await(() -> find(alice, "Show answers to all").isEnabled());
		assertTrue(!find(bob, "Show answers to all").isEnabled());
		click(alice, "Show answers to all");
		await(() -> entries(bob).equals(List.of("Alice (Moderator)", "Bob [Y]", "Carol [N]")));
		click(alice, "Show answers to all");
		await(() -> entries(bob).equals(List.of("Alice (Moderator)", "Bob", "Carol")));
		assertEquals("Y: 1   N: 1   No answer: 1", counts(alice));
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
		Injector injector = Guice.createInjector(new ClientGuiceBindings(other));
		PollingResponseTranslator translator = injector.getInstance(PollingResponseTranslator.class);
		StatsModel stats = injector.getInstance(StatsModel.class);
		List<Map<Character, Integer>> updates = new CopyOnWriteArrayList<Map<Character, Integer>>();
		translator.setup();
		stats.setup();
		stats.addPollingStatsListener(updates::add);
		chair.connect("localhost", server.getPort(), "Chair");
		other.connect("localhost", server.getPort(), "Other");
		translator.cleanup();
		stats.cleanup();
		updates.clear();

		chair.getClientList().getMyClient().setProperty("pollingValue", 'Y');
		chair.getClientList().getMyGroup().setProperty("pollingVisible", Boolean.TRUE);
		chair.getClientList().setProperty("handled", Boolean.TRUE);
		await(() -> other.getClientList().getProperty("handled") != null);
		assertNull(injector.getInstance(CRSession.class).getAnnotationValue(chair.getConnection().getAddress(),
				"PollingAnnotation"));
		assertEquals(List.of(), updates);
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

	private static void click(ClassroomClient c, String text) throws Exception
	{
		SwingUtilities.invokeAndWait(() -> find(c, text).doClick());
	}

	/** The participant list's entries as it shows them. */
	@SuppressWarnings("unchecked")
	private static List<String> entries(ClassroomClient c)
	{
		JList<Object> list = (JList<Object>) find(c.getParticipantList(), JList.class, null);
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
		Component panel = find(c.getFrame().getContentPane(), PollingPanel.class, null);
		return ((JLabel) ((Container) panel).getComponent(1)).getText();
	}

	private static AbstractButton find(ClassroomClient c, String text)
	{
		return (AbstractButton) find(find(c.getFrame().getContentPane(), PollingPanel.class, null),
				AbstractButton.class, text);
	}

	private static Component find(Component c, Class<?> type, String text)
	{
		if (type.isInstance(c) && (text == null || text.equals(((AbstractButton) c).getText())))
		{
			return c;
		}
		for (Component k : c instanceof Container ? ((Container) c).getComponents() : new Component[0])
		{
			Component f = find(k, type, text);
			if (f != null)
			{
				return f;
			}
		}
		return null;
	}
}
