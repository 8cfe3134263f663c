/*
 * Checks CRSession's permissions, chair and annotations, which are carried on conference
 * participant properties, using two clients on a local ConferenceServer. Each test starts a fresh
 * server, gives Bob's session a provider for Bob's client and a ChatPermissionDelegate, then
 * connects Alice before Bob. Listeners push one string per event onto a shared queue, and next()
 * takes them in arrival order, so the assertions also check the order in which events fire.
 */
package com.dormelio.framework.session;

import com.dormelio.framework.session.listener.CRPermissionChangeListener;
import com.dormelio.framework.session.listener.event.CRPermissionChangeEvent;
import com.dormelio.framework.session.listener.event.CRPermissionChangeEventType;
import com.dormelio.groupware.chat.module.ChatPermissionDelegate;
import com.dormelio.jinx.Client;
import com.dormelio.stubs.server.ConferenceServer;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.Timeout;

import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

/**
 * The session's permissions, chair and annotations as they ride on the conference properties,
 * seen by two clients on the server stand-in.
 */
@Timeout(30)
class CRSessionTest
{
	private ConferenceServer server;
	private final Client alice = new Client();
	private final Client bob = new Client();
	private final CRSession bobSession = new CRSession();
	private final BlockingQueue<String> events = new LinkedBlockingQueue<String>();

	@BeforeEach
	void join() throws Exception
	{
		// Clients connect to whatever port getPort reports rather than to the number passed in.
		server = new ConferenceServer(0);
		server.start();
		bobSession.initClientProvider(() -> bob);
		bobSession.addPermissionDelegate(new ChatPermissionDelegate());
		alice.connect("localhost", server.getPort(), "Alice");
		bob.connect("localhost", server.getPort(), "Bob");
	}

	@AfterEach
	void leave()
	{
		bob.disconnect();
		alice.disconnect();
		server.close();
	}

	private void listen(CRSession session, String permission)
	{
		session.addPermissionChangeListener(permission, new CRPermissionChangeListener()
		{
			@Override
			public void onPermissionValueChange(CRPermissionChangeEvent e)
			{
				CRPermission p = (CRPermission) e.getSource();
				// Each entry names the kind of change, the permission, the participant ID and the
				// new value, so one string pins down a single event.
				events.add("value " + p.getName() + " " + p.getID() + " " + p.getValue());
			}

			@Override
			public void onPermissionDefaultChange(CRPermissionChangeEvent e)
			{
				events.add("default " + ((CRPermission) e.getSource()).getName() + " "
						+ (e.getValueChange() == CRPermissionChangeEventType.FALSE_TO_TRUE));
			}
		});
	}

	private String next() throws InterruptedException
	{
		// Waits up to five seconds and fails with "no event" instead of hanging when nothing
		// arrives.
		String e = events.poll(5, TimeUnit.SECONDS);
		assertTrue(e != null, "no event");
		return e;
	}

	/**
	 * A permission is true until a default is set; a participant's own value beats the default;
	 * the chat permission rides on the property its delegate names.
	 */
	@Test
	void permissionDefaultAndOwnValue() throws Exception
	{
		short me = bobSession.getMe().getID();
		short other = bobSession.getParticipantByName("Alice").getID();
		listen(bobSession, "ChatPermission");
		assertTrue(bobSession.getPermissionValue("ChatPermission", me));

		bobSession.setPermissionDefault("ChatPermission", false);
		// Setting the default fires one default event, then a value event for each participant
		// whose value follows it, Alice before Bob here.
		assertEquals("default ChatPermission false", next());
		assertEquals("value ChatPermission " + other + " false", next());
		assertEquals("value ChatPermission " + me + " false", next());
		assertFalse(bobSession.getPermissionValue("ChatPermission", me));

		bobSession.setPermissionValue("ChatPermission", me, true);
		assertEquals("value ChatPermission " + me + " true", next());
		assertTrue(bobSession.getPermissionValue("ChatPermission", me));
		// Bob's own value now overrides the false default, while Alice still follows it.
		assertFalse(bobSession.getPermissionValue("ChatPermission", other));
		// The stored value appears on Bob's entry in Bob's client list as the directMessagingFloor
		// property.
		assertEquals(Boolean.TRUE, bob.getClientList().get(me).getProperty("directMessagingFloor"));
	}

	/**
	 * When the chair leaves, the next participant gets the chair permission, and nothing is told
	 * of the participant who has gone.
	 */
	@Test
	void chairPassesOnWhenTheChairLeaves() throws Exception
	{
		short me = bobSession.getMe().getID();
		// Alice joined first and holds the chair at the start.
		assertTrue(bobSession.isChair(bobSession.getParticipantByName("Alice")));
		assertFalse(bobSession.getMe().isChair());
		listen(bobSession, "ChairPermission");

		alice.disconnect();
		assertEquals("value ChairPermission " + me + " true", next());
		assertTrue(bobSession.getMe().isChair());
		// A short quiet wait shows no further event arrives, so none is fired for Alice.
		assertNull(events.poll(300, TimeUnit.MILLISECONDS));
	}

	/**
	 * An annotation set here for this client's view beats the participant's property, which
	 * beats the registered default; dropping the annotation drops the values set here.
	 */
	@Test
	void annotationValuesInOrder() throws Exception
	{
		short a = bobSession.getParticipantByName("Alice").getID();
		// The registered default ' ' is returned while nobody has set the annotation.
		bobSession.registerAnnotation("HandRaiseAnnotation", ' ');
		bobSession.addAnnotationChangeListener("HandRaiseAnnotation",
				e -> events.add(e.getNewAnnotation().getID() + " " + e.getNewAnnotation().getValue()));
		assertEquals(' ', bobSession.getAnnotationValue(a, "HandRaiseAnnotation"));

		// Alice sets the property on her own client, and Bob's listener fires with true once the
		// change reaches Bob.
		alice.getClientList().getMyClient().setProperty("HandRaiseAnnotation", true);
		assertEquals(a + " true", next());

		bobSession.setAnnotationValue(a, "HandRaiseAnnotation", 'x');
		assertEquals(a + " x", next());

		bobSession.deRegisterAnnotation("HandRaiseAnnotation");
		// After deregistering, the local 'x' is gone and Alice's property value true shows
		// through.
		assertEquals(true, bobSession.getAnnotationValue(a, "HandRaiseAnnotation"));
	}
}
