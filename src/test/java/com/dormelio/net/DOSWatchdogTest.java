package com.dormelio.net;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.Timeout;

/**
 * The DoS watchdog hangs up connections not leashed in time; its timeout is the
 * net.DOSTimeoutMax tuning, read when connections are watched.
 */
@Timeout(value = 20, threadMode = Timeout.ThreadMode.SEPARATE_THREAD)
class DOSWatchdogTest
{
	/**
	 * Restores the tuning.
	 */
	@AfterEach
	void clearTuning()
	{
		System.clearProperty("net.DOSTimeoutMax");
	}

	/**
	 * With a 300 ms timeout an unleashed connection is closed and a leashed one stays open.
	 */
	@Test
	void closesUnleashedConnections() throws Exception
	{
		System.setProperty("net.DOSTimeoutMax", "300");
		InetAddress loop = InetAddress.getLoopbackAddress();
		try (ServerSocket server = new ServerSocket(0, 5, loop);
			Socket c1 = new Socket(loop, server.getLocalPort());
			Socket c2 = new Socket(loop, server.getLocalPort()))
		{
			Endpoint idle = new ProxyEndpoint(server.accept());
			Endpoint good = new ProxyEndpoint(server.accept());
			new DOSWatchdog(idle);
			new DOSWatchdog(good).leash();
			c1.setSoTimeout(5000);
			long start = System.currentTimeMillis();
			assertEquals(-1, c1.getInputStream().read(), "hung up");
			long took = System.currentTimeMillis() - start;
			assertTrue(took >= 200 && took < 3000, "after " + took + " ms");
			assertTrue(idle.isClosed());
			Thread.sleep(500);
			assertFalse(good.isClosed());
			good.close();
		}
	}
}
