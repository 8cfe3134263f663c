package com.dormelio.jinx;

import com.dormelio.stubs.server.ConferenceServer;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.Timeout;

import java.net.InetAddress;
import java.net.Socket;
import java.util.ArrayList;
import java.util.List;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

/**
 * The server stand-in's DoS watchdog on its accepted connections, and its accept
 * through the async server endpoint when jinx.UseAsyncIO is on.
 */
@Timeout(30)
class ServerStandInTest
{
	private ConferenceServer server;
	private final List<Client> clients = new ArrayList<Client>();

	@AfterEach
	void stop()
	{
		for (Client c : clients)
		{
			c.disconnect();
		}
		if (server != null)
		{
			server.close();
		}
		System.clearProperty("net.DOSTimeoutMax");
		System.clearProperty("jinx.UseAsyncIO");
	}

	private Client join(String name) throws Exception
	{
		Client c = new Client();
		clients.add(c);
		c.connect("localhost", server.getPort(), name);
		return c;
	}

	/**
	 * A connection that never says hello is closed once the watchdog's time is up; a client
	 * that said hello stays.
	 */
	@Test
	void silentConnectionIsClosedAndClientStays() throws Exception
	{
		System.setProperty("net.DOSTimeoutMax", "300");
		server = new ConferenceServer(0);
		server.start();
		Client ann = join("Ann");
		try (Socket silent = new Socket(InetAddress.getLoopbackAddress(), server.getPort()))
		{
			silent.setSoTimeout(15000);
			long start = System.currentTimeMillis();
			assertEquals(-1, silent.getInputStream().read(), "closed by the server");
			assertTrue(System.currentTimeMillis() - start >= 300);
		}
		Thread.sleep(300);
		assertTrue(ann.getConnection().isConnected());
		assertEquals("Ann", ann.getClientList().getMyClient().getDisplayName());
	}

	/**
	 * With async I/O on, the server still joins clients and relays what they need to see each
	 * other.
	 */
	@Test
	void asyncServerJoinsClients() throws Exception
	{
		System.setProperty("jinx.UseAsyncIO", "true");
		server = new ConferenceServer(0);
		server.start();
		Client ann = join("Ann");
		Client bob = join("Bob");
		short b = bob.getConnection().getAddress();
		long until = System.currentTimeMillis() + 5000;
		while (ann.getClientList().get(b) == null && System.currentTimeMillis() < until)
		{
			Thread.sleep(20);
		}
		assertEquals("Bob", ann.getClientList().get(b).getDisplayName());
		assertEquals("Ann", bob.getClientList().get(ann.getConnection().getAddress()).getDisplayName());
	}
}
