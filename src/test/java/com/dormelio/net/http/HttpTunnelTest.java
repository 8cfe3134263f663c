package com.dormelio.net.http;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.dormelio.net.Endpoint;
import com.dormelio.net.EndpointCaller;
import com.dormelio.net.EndpointListener;

import java.io.DataInputStream;
import java.io.OutputStream;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.Timeout;

/**
 * The HTTP tunnel from the client endpoint to the server session, through the listener, in
 * full and half duplex.
 */
@Timeout(value = 40, threadMode = Timeout.ThreadMode.SEPARATE_THREAD)
class HttpTunnelTest
{
	/**
	 * Sends a message each way through a tunnel made with the given options, then hangs up.
	 *
	 * @param options the tunnel options
	 * @param fullDuplex the duplex mode expected
	 */
	private static void roundTrip(String options, boolean fullDuplex) throws Exception
	{
		EndpointListener lst = new EndpointListener("Direct,Http", 0);
		try
		{
			Endpoint client = EndpointCaller.tunnel("127.0.0.1", lst.getLocalPort(), "127.0.0.1",
				lst.getLocalPort(), "Http", options);
			Endpoint server = lst.accept();
			assertTrue(server instanceof HttpSession);
			assertEquals(fullDuplex, client.isFullDuplex());
			assertEquals(fullDuplex, server.isFullDuplex());

			byte[] big = new byte[100000];
			for (int i = 0; i < big.length; i++)
			{
				big[i] = (byte) i;
			}
			OutputStream out = client.getOutputStream();
			out.write("hello".getBytes());
			out.write(big);
			DataInputStream sin = new DataInputStream(server.getInputStream());
			byte[] buf = new byte[5];
			sin.readFully(buf);
			assertEquals("hello", new String(buf));
			byte[] got = new byte[big.length];
			sin.readFully(got);
			assertTrue(java.util.Arrays.equals(big, got));

			server.getOutputStream().write("world".getBytes());
			new DataInputStream(client.getInputStream()).readFully(buf);
			assertEquals("world", new String(buf));

			client.close();
			long end = System.currentTimeMillis() + 5000;
			while (!server.isClosed() && System.currentTimeMillis() < end)
			{
				Thread.sleep(20);
			}
			assertTrue(server.isClosed(), "hangup closes the session");
			assertFalse(client.isConnected() && !client.isClosed());
		}
		finally
		{
			lst.close();
		}
	}

	/**
	 * Full duplex: a read leg joins the session besides the main connection.
	 */
	@Test
	void fullDuplex() throws Exception
	{
		roundTrip("duplex=full,route=direct", true);
	}

	/**
	 * Half duplex: no leg joins, and after the server's wait the session runs queued, by polling.
	 */
	@Test
	void halfDuplex() throws Exception
	{
		roundTrip("duplex=half,route=direct", false);
	}
}
