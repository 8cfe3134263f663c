/*
 * Tests the threaded async endpoint against plain sockets, through a tunnel opened by an
 * EndpointListener, and on a read past its deadline, as well as the accept and close of the async
 * server endpoint. Events calls finishRequest inside each callback and queues the result as
 * kind:value or kind:exception, so each test compares completion strings in the order they arrive.
 * The begin*Fully calls are asserted to return false here, and their results are then taken from
 * Events.next, which waits up to ten seconds.
 */
package com.dormelio.net;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTimeoutPreemptively;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.IOException;
import java.io.InputStream;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.net.SocketTimeoutException;
import java.time.Duration;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.Timeout;

/**
 * The threaded async endpoint (connect, transfer, close, tunnel, read deadline) and the
 * async server endpoint.
 */
@Timeout(value = 30, threadMode = Timeout.ThreadMode.SEPARATE_THREAD)
class AsyncEndpointTest
{
	/** Loopback */
	private static final InetAddress LOOP = InetAddress.getLoopbackAddress();

	/**
	 * Records completions as "kind:bytes" or "kind:exception".
	 */
	static class Events implements AsyncIOListener
	{
		/** The completions */
		final BlockingQueue<String> done = new LinkedBlockingQueue<String>();

		/**
		 * @param kind the completion kind
		 * @param req the request
		 */
		private void add(String kind, AsyncIORequest req)
		{
			try
			{
				// finishRequest gives the byte count (0 for connect and close, as asserted) or
				// throws the request's failure, which is queued as its toString.
				done.add(kind + ":" + req.finishRequest());
			}
			catch (IOException ex)
			{
				done.add(kind + ":" + ex);
			}
		}

		public void connectComplete(AsyncIORequest req)
		{
			add("connect", req);
		}

		public void closeComplete(AsyncIORequest req)
		{
			add("close", req);
		}

		public void readComplete(AsyncIORequest req)
		{
			add("read", req);
		}

		public void writeComplete(AsyncIORequest req)
		{
			add("write", req);
		}

		/**
		 * @return the next completion
		 */
		String next() throws InterruptedException
		{
			String e = done.poll(10, TimeUnit.SECONDS);
			assertNotNull(e, "no completion");
			return e;
		}
	}

	/**
	 * Starts a thread that echoes what one caller sends.
	 *
	 * @param server the listening socket
	 */
	private static void echo(ServerSocket server)
	{
		Thread t = new Thread(() ->
		{
			try (Socket s = server.accept())
			{
				// transferTo copies input to output until the caller closes, so exactly what was
				// sent comes back.
				s.getInputStream().transferTo(s.getOutputStream());
			}
			catch (IOException ex)
			{
				// the test ends
			}
		});
		// A daemon thread still blocked in accept cannot keep the JVM running after the test.
		t.setDaemon(true);
		t.start();
	}

	/**
	 * Connect, a full write and a full read through an echo, then close.
	 */
	@Test
	void connectTransferClose() throws Exception
	{
		try (ServerSocket server = new ServerSocket(0, 5, LOOP))
		{
			echo(server);
			Events ev = new Events();
			ThreadedAsyncEndpoint aep = new ThreadedAsyncEndpoint();
			aep.beginConnect(LOOP, server.getLocalPort(), ev);
			assertEquals("connect:0", ev.next());
			assertTrue(aep.isConnected());

			// ping is 4 bytes, so both the write and the echoed read complete with 4.
			assertFalse(aep.beginWriteFully("ping".getBytes(), ev));
			assertEquals("write:4", ev.next());
			byte[] buf = new byte[4];
			assertFalse(aep.beginReadFully(buf, ev));
			assertEquals("read:4", ev.next());
			assertEquals("ping", new String(buf));

			aep.beginClose(ev);
			assertEquals("close:0", ev.next());
			assertFalse(aep.isConnected());
		}
	}

	/**
	 * A tunnelled endpoint is connected once the tunnel is up.
	 */
	@Test
	void tunnelConnects() throws Exception
	{
		// One listener serves as tunnel target and server: the endpoint tunnels over Http to the
		// listener's own port, and lst.accept hands over the far side.
		EndpointListener lst = new EndpointListener("Direct,Http", 0);
		try
		{
			Events ev = new Events();
			ThreadedAsyncEndpoint aep = new ThreadedAsyncEndpoint();
			aep.beginTunnel("127.0.0.1", lst.getLocalPort(), "127.0.0.1", lst.getLocalPort(), "Http",
				"duplex=full,route=direct", ev);
			assertEquals("connect:0", ev.next());
			Endpoint server = lst.accept();
			assertFalse(aep.beginWriteFully("tun".getBytes(), ev));
			assertEquals("write:3", ev.next());
			byte[] buf = new byte[3];
			new java.io.DataInputStream(server.getInputStream()).readFully(buf);
			assertEquals("tun", new String(buf));
			aep.beginClose(ev);
			assertEquals("close:0", ev.next());
		}
		finally
		{
			lst.close();
		}
	}

	/**
	 * A read whose deadline is already reached times out instead of blocking.
	 */
	@Test
	void readAtDeadlineTimesOut() throws Exception
	{
		try (ServerSocket server = new ServerSocket(0, 5, LOOP);
			Socket s = new Socket(LOOP, server.getLocalPort());
			Socket peer = server.accept())
		{
			ThreadedAsyncEndpoint aep = new ThreadedAsyncEndpoint(new ProxyEndpoint(s));
			AsyncIORequestImpl req = AsyncIORequestImpl.getReadReq(aep, new byte[1], 0, 1, null, null);
			assertTimeoutPreemptively(Duration.ofSeconds(2), () ->
			{
				// The deadline is set to now inside the timed block, so actualRead must throw
				// SocketTimeoutException at once; the peer never writes, so a read that ignored
				// the deadline would block until the 2-second limit failed the test.
				req.deadline = System.currentTimeMillis();
				assertThrows(SocketTimeoutException.class, () -> aep.actualRead(req, new byte[1], 0, 1));
			});
		}
	}

	/**
	 * The async server endpoint hands over callers and, once closed, frees its port.
	 */
	@Test
	void serverEndpointAcceptsAndCloses() throws Exception
	{
		int port;
		// A free port is found by binding and closing a probe, because AsyncServerEndpoint.open
		// takes a fixed port.
		try (ServerSocket probe = new ServerSocket(0, 5, LOOP))
		{
			port = probe.getLocalPort();
		}
		BlockingQueue<Object> got = new LinkedBlockingQueue<Object>();
		AsyncServerEndpoint server = AsyncServerEndpoint.open("Direct", port, 5, LOOP,
			new AsyncConnectionListener()
			{
				public void asyncAccept(AsyncEndpoint aep)
				{
					got.add(aep);
				}

				public void asyncException(AsyncServerEndpoint s, IOException iox)
				{
					got.add(iox);
				}

				public void asyncClose(AsyncServerEndpoint s)
				{
					got.add("closed");
				}
			});
		Socket s = new Socket(LOOP, port);
		s.getOutputStream().write(7);
		// The queue holds the accepted endpoint; if an exception or close notice came first, the
		// cast would fail.
		AsyncEndpoint aep = (AsyncEndpoint) got.poll(10, TimeUnit.SECONDS);
		assertTrue(aep.isConnected());
		Events ev = new Events();
		byte[] buf = new byte[1];
		aep.beginReadFully(buf, ev);
		assertEquals("read:1", ev.next());
		assertEquals(7, buf[0]);
		s.close();
		aep.beginRead(buf, 0, 1, ev);
		// Once the caller has closed, a one-byte read completes and finishRequest throws
		// EOFException.
		assertEquals("read:java.io.EOFException", ev.next(), "the caller's hang up is reported");
		aep.beginClose(ev);
		assertEquals("close:0", ev.next());
		server.beginClose();
		assertEquals("closed", got.poll(10, TimeUnit.SECONDS));
		// Binding the same port again succeeds only if beginClose released it.
		new ServerSocket(port, 5, LOOP).close();
	}
}
