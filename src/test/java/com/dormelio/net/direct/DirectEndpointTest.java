package com.dormelio.net.direct;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertThrows;

import com.dormelio.net.Endpoint;
import com.dormelio.net.EndpointCaller;

import java.io.IOException;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.Timeout;

/**
 * The direct endpoint with the SYN authentication retry, and the net.SYNAuth tuning read by it.
 */
@Timeout(value = 20, threadMode = Timeout.ThreadMode.SEPARATE_THREAD)
class DirectEndpointTest
{
	/**
	 * Restores the tuning.
	 */
	@AfterEach
	void clearTuning()
	{
		System.clearProperty("net.SYNAuth");
		System.clearProperty("net.SYNAuthRSTWait");
	}

	/**
	 * A server that resets the first connection and answers "ok" on the second.
	 *
	 * @param server the listening socket
	 * @return the serving thread
	 */
	private static Thread resetFirst(ServerSocket server)
	{
		Thread t = new Thread(() ->
		{
			try (Socket first = server.accept())
			{
				first.setSoLinger(true, 0);
				first.close();
				try (Socket second = server.accept())
				{
					second.getOutputStream().write("ok".getBytes());
					second.getInputStream().read();
				}
			}
			catch (IOException ex)
			{
				// the test ends
			}
		});
		t.start();
		return t;
	}

	/**
	 * With SYN authentication on, a connection reset right after it is made is made again.
	 */
	@Test
	void synAuthReconnectsAfterReset() throws Exception
	{
		System.setProperty("net.SYNAuth", "true");
		// Wait long enough for the reset even on a slow machine; the second connection answers at once.
		System.setProperty("net.SYNAuthRSTWait", "2000");
		try (ServerSocket server = new ServerSocket(0, 5, InetAddress.getLoopbackAddress()))
		{
			Thread t = resetFirst(server);
			Endpoint ep = EndpointCaller.direct(InetAddress.getLoopbackAddress(), server.getLocalPort());
			byte[] buf = new byte[2];
			new java.io.DataInputStream(ep.getInputStream()).readFully(buf);
			assertEquals("ok", new String(buf));
			ep.close();
			t.join(5000);
		}
	}

	/**
	 * With net.SYNAuth=false the reset connection is handed out as is.
	 */
	@Test
	void synAuthOffKeepsResetConnection() throws Exception
	{
		System.setProperty("net.SYNAuth", "false");
		try (ServerSocket server = new ServerSocket(0, 5, InetAddress.getLoopbackAddress()))
		{
			Thread t = resetFirst(server);
			Endpoint ep = new DirectEndpoint(InetAddress.getLoopbackAddress(), server.getLocalPort());
			Thread.sleep(200);
			assertThrows(IOException.class, () -> ep.getInputStream().read());
			ep.closeForce();
			server.close();
			t.join(5000);
		}
	}
}
