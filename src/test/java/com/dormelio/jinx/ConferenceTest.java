/*
 * Starts a conference server on a free port before each test and, after it, disconnects every
 * client made through join. Listener events are pushed into blocking queues and taken with next,
 * which waits up to five seconds and fails on timeout, so each assertion waits for the server
 * round trip instead of sleeping. The tests cover join and leave notices, the choice of chair,
 * group creation, moves and deletion, property spreading to late joiners, channel data routing by
 * address, and a protocol adapter hosted in the server answering on its own channel.
 */
package com.dormelio.jinx;

import com.dormelio.groupware.ChairProtocol;
import com.dormelio.stubs.server.ConferenceServer;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.Timeout;

import java.beans.PropertyChangeEvent;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertSame;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

/**
 * Clients of the jinx library in one session on the conference server stand-in, on loopback.
 */
@Timeout(30)
class ConferenceTest
{
	private ConferenceServer server;
	/**
	 * Every client made by join is kept here so that stop can disconnect it even when a test fails
	 * partway.
	 */
	private final List<Client> clients = new ArrayList<Client>();

	@BeforeEach
	void start() throws IOException
	{
		// Port 0 lets the system pick a free port; join reads the real one back through getPort.
		server = new ConferenceServer(0);
		server.start();
	}

	@AfterEach
	void stop()
	{
		for (Client c : clients)
		{
			c.disconnect();
		}
		server.close();
	}

	private Client join(String name) throws IOException
	{
		Client c = new Client();
		// The client is added before connect so that stop still disconnects it when connect fails.
		clients.add(c);
		c.connect("localhost", server.getPort(), name);
		return c;
	}

	private static <T> T next(BlockingQueue<T> q) throws InterruptedException
	{
		T v = q.poll(5, TimeUnit.SECONDS);
		assertNotNull(v, "nothing arrived");
		return v;
	}

	@Test
	void clientsSeeEachOtherJoinAndLeaveAndTheFirstIsChair() throws Exception
	{
		Client a = join("Ann");
		BlockingQueue<String> seen = new LinkedBlockingQueue<String>();
		a.getClientList().addClientListener(new ClientListener()
		{
			public void onAddClient(ClientEvent e)
			{
				// Each notice is packed as sign, name, address and isMe in one string, so a single
				// equality checks all four.
				seen.add("+" + e.getName() + e.getAddress() + e.isMe());
			}

			public void onRemoveClient(ClientEvent e)
			{
				seen.add("-" + e.getName() + e.getAddress() + e.isMe());
			}
		});
		Client b = join("Bob");
		short bob = b.getConnection().getAddress();
		// The first queued notice is Bob's arrival, so adding the listener after Ann joined queued
		// nothing for Ann herself.
		assertEquals("+Bob" + bob + "false", next(seen));
		assertEquals("Ann", b.getClientList().get(a.getConnection().getAddress()).getDisplayName());
		assertTrue(b.getClientList().getMyClient().isMe());

		// Ann joined first and is the chair in her own view; in Bob's view the chair is not
		// himself.
		assertTrue(ChairProtocol.getChair(a.getClientList()).isMe());
		assertFalse(ChairProtocol.getChair(b.getClientList()).isMe());

		b.disconnect();
		assertEquals("-Bob" + bob + "false", next(seen));
		assertNull(a.getClientList().get(bob));
		// After disconnect, Bob's own list no longer has a client for him.
		assertNull(b.getClientList().getMyClient());
	}

	@Test
	void groupsAndPropertiesPropagate() throws Exception
	{
		Client a = join("Ann");
		Client b = join("Bob");
		BlockingQueue<ClientGroupEvent> groups = new LinkedBlockingQueue<ClientGroupEvent>();
		b.addClientGroupListener(new ClientGroupListener()
		{
			public void clientGroupCreated(ClientGroupEvent e)
			{
				groups.add(e);
			}

			public void clientGroupDeleted(ClientGroupEvent e)
			{
				groups.add(e);
			}

			public void clientGroupRenamed(ClientGroupEvent e)
			{
				groups.add(e);
			}

			public void clientGroupChanged(ClientGroupEvent e)
			{
				groups.add(e);
			}
		});
		BlockingQueue<PropertyChangeEvent> props = new LinkedBlockingQueue<PropertyChangeEvent>();
		// Three listener scopes (group, client and list-wide properties), each filtered to one
		// property name, feed the same queue, so the order of arrival is checked too.
		b.getClientList().addGroupPropertyChangeListener("pollingVisible", props::add);
		b.getClientList().addClientPropertyChangeListener("pollingValue", props::add);
		b.getClientList().addPropertyChangeListener("directMessagingTranscript", props::add);

		a.createGroup("Blue");
		ClientGroup blue = next(groups).getGroup();
		assertEquals("Blue", blue.getName());
		// Moving Bob yields an event whose previous group is group 0, the group Bob was in before
		// the move.
		a.moveClient(b.getConnection().getAddress(), blue.getID());
		ClientGroupEvent moved = next(groups);
		assertSame(blue, moved.getGroup());
		assertSame(b.getClientList().getClientGroup((short) 0), moved.getPreviousGroup());
		assertTrue(moved.getClient().isMe());
		assertEquals(blue.getID(), b.getGroupID());
		assertSame(blue, b.getClientList().getMyGroup());
		assertEquals(1, blue.getMembers().length);

		blue.setProperty("pollingVisible", Boolean.TRUE);
		PropertyChangeEvent e = next(props);
		assertSame(blue, e.getSource());
		assertEquals(Boolean.TRUE, e.getNewValue());

		// No listener watches this first property, so only the pollingValue change is queued; the
		// assertion below shows that the unwatched value still reached Bob's copy of Ann.
		a.getClientList().getMyClient().setProperty("directMessagingChatActive", true);
		a.getClientList().getMyClient().setProperty("pollingValue", true);
		e = next(props);
		assertSame(b.getClientList().get(a.getConnection().getAddress()), e.getSource());
		assertEquals(Boolean.TRUE, b.getClientList().get(a.getConnection().getAddress()).getProperty("directMessagingChatActive"));

		a.getClientList().setProperty("directMessagingTranscript", Boolean.TRUE);
		assertSame(b.getClientList(), next(props).getSource());
		assertTrue(b.getClientList().getProperty("directMessagingTranscript", false));

		// Deleting Blue queues two group events: first one for group 0, which Bob is back in
		// afterwards, then one carrying Blue itself.
		a.deleteGroup(blue.getID());
		assertEquals(0, next(groups).getGroup().getID());
		assertSame(blue, next(groups).getGroup());
		assertEquals(0, b.getGroupID());

		// Cy joins after all these changes, so these checks show that a late joiner receives the
		// current list property, Ann's client property and a group label of Room.
		Client c = join("Cy");
		assertEquals("Room", com.dormelio.groupware.LabelProps.get(c.getClientList(), "Label.group"));
		assertTrue(c.getClientList().getProperty("directMessagingTranscript", false));
		assertEquals(Boolean.TRUE, c.getClientList().get(a.getConnection().getAddress()).getProperty("pollingValue"));
	}

	/** A channel listener that queues what arrives. */
	private static final class Tap implements ChannelDataListener, ChannelListener
	{
		final BlockingQueue<String> data = new LinkedBlockingQueue<String>();
		final BlockingQueue<Integer> states = new LinkedBlockingQueue<Integer>();

		public void onChannelData(ChannelDataEvent e)
		{
			try
			{
				// Each datum is queued as source:command:text, with the payload read as one UTF
				// string.
				data.add(e.getSourceAddress() + ":" + e.getCommand() + ":" + e.read().readUTF());
			}
			catch (IOException ex)
			{
				// A read failure is queued as its text, so the comparison in the test fails
				// instead of waiting for a timeout.
				data.add(ex.toString());
			}
		}

		public void channelStateChanged(ChannelEvent e)
		{
			states.add(e.getState());
		}
	}

	private static void send(Channel c, short to, String text) throws IOException
	{
		// Every message in these tests uses command 1 and carries one UTF string, handed to the
		// channel's onChannelData with 0.
		ChannelDataEvent e = ChannelDataEvent.getInstance(c, to, (byte) 1);
		e.write().writeUTF(text);
		c.onChannelData(e, (byte) 0);
	}

	@Test
	void channelDataReachesTheAddressedClients() throws Exception
	{
		Client a = join("Ann");
		Client b = join("Bob");
		Client c = join("Cy");
		Tap ta = new Tap();
		Tap tb = new Tap();
		Tap tc = new Tap();
		Channel ca = a.acquireChannel("test", (byte) 2, ta, ta);
		Channel cb = b.acquireChannel("test", (byte) 2, tb, tb);
		Channel cc = c.acquireChannel("test", (byte) 2, tc, tc);
		// A second acquire of the same channel name on one client is refused.
		assertThrows(JinxChannelException.class, () -> a.acquireChannel("test", (byte) 2, null, null));
		for (Tap t : new Tap[] {ta, tb, tc})
		{
			// Each tap first receives state 1 once its channel is acquired; release and disconnect
			// later deliver 2.
			assertEquals(1, next(t.states));
		}
		short ann = a.getConnection().getAddress();

		send(ca, b.getConnection().getAddress(), "to Bob");
		assertEquals(ann + ":1:to Bob", next(tb.data));
		// This send reaches both other clients, while Ann's own tap gets nothing, as the isEmpty
		// check further down confirms.
		send(ca, (short) -2, "to all");
		assertEquals(ann + ":1:to all", next(tb.data));
		assertEquals(ann + ":1:to all", next(tc.data));

		// The new Blue group is addressed as 1 here; Ann and Cy move into it while Bob stays out.
		a.createGroup("Blue");
		a.moveClient(ann, (short) 1);
		a.moveClient(c.getConnection().getAddress(), (short) 1);
		// This message to Cy is awaited and discarded before the group send, as a point to
		// synchronise on after the moves.
		send(cb, c.getConnection().getAddress(), "sync");
		next(tc.data);
		// Only Cy, who shares Ann's group, receives this; Bob's tap must stay empty, as the
		// isEmpty check below shows.
		send(ca, (short) -4, "to group");
		assertEquals(ann + ":1:to group", next(tc.data));

		// Releasing Cy's channel delivers state 2, after which a broadcast reaches Bob alone.
		c.getConnection().releaseChannel(cc);
		assertEquals(2, next(tc.states));
		send(ca, (short) -2, "last");
		assertEquals(ann + ":1:last", next(tb.data));
		assertTrue(ta.data.isEmpty() && tb.data.isEmpty() && tc.data.isEmpty());

		b.disconnect();
		assertEquals(2, next(tb.states));
		assertFalse(cb.isUp());
		// Sent while Bob's channel is down; nothing from it reaches Ann's tap, as the final
		// isEmpty check shows.
		send(cb, ann, "dropped while down");
		// Reconnecting the same Client brings the channel acquired earlier back up (state 1)
		// without acquiring it again.
		b.connect("localhost", server.getPort(), "Bob");
		assertEquals(1, next(tb.states));
		send(ca, (short) -2, "again");
		assertEquals(ann + ":1:again", next(tb.data));
		assertTrue(ta.data.isEmpty());
	}

	@Test
	void aHostedResponderSpeaksForTheServer() throws Exception
	{
		Tap tr = new Tap();
		JinxProtocolAdapter echo = new JinxProtocolAdapter()
		{
			{
				// The instance initializer defines the echo channel and a property with default
				// TRUE, which the joining client then receives.
				defineChannel("echo", (byte) 2);
				defineProperty("echo.enabled", (byte) 1, Boolean.TRUE);
			}

			public ProtocolResponder getResponder()
			{
				// Each call builds a responder that records incoming data in tr and answers on the
				// echo channel with command 7 and a writeUTF-style payload of length 2 followed by
				// ok.
				DefaultProtocolResponder r = new DefaultProtocolResponder(this);
				r.setChannelDataListener(e -> {
					tr.onChannelData(e);
					r.getChannel("echo").onChannelData(ChannelDataEvent.getInstance(r, (short) 0, (byte) 7, new byte[] {0, 2, 'o', 'k'}), (byte) 0);
				});
				return r;
			}
		};
		server.host(echo);
		Client a = new Client();
		clients.add(a);
		BlockingQueue<PropertyChangeEvent> enabled = new LinkedBlockingQueue<PropertyChangeEvent>();
		a.getClientList().addPropertyChangeListener("echo.enabled", enabled::add);
		Tap ta = new Tap();
		// The channel is acquired before connect, so it comes up as part of joining.
		Channel ca = a.acquireChannel("echo", (byte) 2, ta, ta);
		a.connect("localhost", server.getPort(), "Ann");
		next(ta.states);
		// the responder's channel is open once its session default has arrived
		assertEquals(Boolean.TRUE, next(enabled).getNewValue());
		// Ann is the chair, and the first visible client is Ann herself.
		assertTrue(ChairProtocol.getChair(a.getClientList()).isMe());
		assertEquals(a.getConnection().getAddress(), a.getClientList().visibleIterator().next().getAddress());

		send(ca, (short) 0, "hello");
		assertEquals(a.getConnection().getAddress() + ":1:hello", next(tr.data));
		// The answer arrives from source address 0 with command 7.
		assertEquals("0:7:ok", next(ta.data));
	}
}
