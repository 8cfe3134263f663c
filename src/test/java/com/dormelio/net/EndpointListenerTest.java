package com.dormelio.net;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.DataInputStream;
import java.io.InterruptedIOException;
import java.net.InetAddress;
import java.net.Socket;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.Timeout;

/**
 * The listener tells callers of its methods apart (the HTTP tunnel side is in HttpTunnelTest)
 * and keeps its accept timeout.
 */
@Timeout(value = 20, threadMode = Timeout.ThreadMode.SEPARATE_THREAD)
class EndpointListenerTest
{
	/**
	 * A plain caller passes the HTTP check and reaches the Direct handler with its bytes intact.
	 */
	@Test
	void directCallerPassesHttpCheck() throws Exception
	{
		EndpointListener lst = new EndpointListener("Direct,Http", 0);
		try (Socket s = new Socket(InetAddress.getLoopbackAddress(), lst.getLocalPort()))
		{
			s.getOutputStream().write("POSThello".getBytes());
			Endpoint ep = lst.accept();
			assertEquals(ProxyEndpoint.class, ep.getClass());
			byte[] buf = new byte[9];
			new DataInputStream(ep.getInputStream()).readFully(buf);
			assertEquals("POSThello", new String(buf));
			ep.close();
		}
		finally
		{
			lst.close();
		}
	}

	/**
	 * The accept timeout is in seconds in both modes.
	 */
	@Test
	void acceptTimeoutInSeconds() throws Exception
	{
		for (String protocols : new String[] {"Direct", "Direct,Http"})
		{
			EndpointListener lst = new EndpointListener(protocols, 0);
			try
			{
				lst.setSoTimeout(1);
				long start = System.currentTimeMillis();
				assertThrows(InterruptedIOException.class, lst::accept);
				long took = System.currentTimeMillis() - start;
				assertTrue(took >= 900 && took < 3000, protocols + " timed out after " + took + " ms");
			}
			finally
			{
				lst.close();
			}
		}
	}
}
