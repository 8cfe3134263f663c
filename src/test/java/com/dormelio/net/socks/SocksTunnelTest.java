/*
 * Starts a danted SOCKS proxy on loopback from a configuration written to a temporary directory,
 * puts a one-connection echo server behind it, and checks that an endpoint from
 * EndpointCaller.tunnel with the "Socks" method carries bytes there and back. The proxy port is
 * found by binding and releasing a free port, and waitForPort polls until danted listens on it
 * before the tunnel is made. The finally block stops the process and removes the temporary files
 * whether or not the test passed.
 */
package com.dormelio.net.socks;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assumptions.assumeTrue;

import com.dormelio.net.Endpoint;
import com.dormelio.net.EndpointCaller;

import java.io.DataInputStream;
import java.io.File;
import java.io.IOException;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.file.Files;
import java.nio.file.Path;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.Timeout;

/**
 * The SOCKS tunnel through a real SOCKS proxy, Debian's dante-server ({@code danted}), run on
 * loopback with a configuration written here.
 */
@Timeout(value = 30, threadMode = Timeout.ThreadMode.SEPARATE_THREAD)
class SocksTunnelTest
{
	/**
	 * An echo reached through danted by the "Socks" tunnel method.
	 */
	@Test
	void tunnelThroughDante() throws Exception
	{
		File danted = new File("/usr/sbin/danted");
		// Without the daemon the test is skipped, not failed.
		assumeTrue(danted.canExecute(), "danted is not installed");
		InetAddress loop = InetAddress.getLoopbackAddress();
		int socksPort;
		// Port 0 makes the system pick a free port; the socket is closed at once so that danted
		// can bind the same number.
		try (ServerSocket probe = new ServerSocket(0, 5, loop))
		{
			socksPort = probe.getLocalPort();
		}
		Path dir = Files.createTempDirectory("danted");
		Path conf = dir.resolve("danted.conf");
		// The configuration lets loopback clients reach any destination with no authentication
		// method, so the tunnel below is made with null options.
		Files.writeString(conf, "logoutput: stderr\n"
			+ "internal: 127.0.0.1 port = " + socksPort + "\n"
			+ "external: 127.0.0.1\n"
			+ "socksmethod: none\n"
			+ "clientmethod: none\n"
			+ "client pass {\n\tfrom: 127.0.0.0/8 to: 0.0.0.0/0\n}\n"
			+ "socks pass {\n\tfrom: 127.0.0.0/8 to: 0.0.0.0/0\n}\n");
		// The pid file and the log are kept in the temporary directory, so the cleanup in the
		// finally block removes them with it.
		Process proxy = new ProcessBuilder(danted.getPath(), "-f", conf.toString(), "-N", "1",
			"-p", dir.resolve("danted.pid").toString())
			.redirectErrorStream(true).redirectOutput(dir.resolve("danted.log").toFile()).start();
		try (ServerSocket target = new ServerSocket(0, 5, loop))
		{
			// The process may not have bound its port yet when start returns, so the tunnel waits
			// for it or its connect could be refused.
			waitForPort(loop, socksPort);
			Thread echo = new Thread(() ->
			{
				try (Socket s = target.accept())
				{
					s.getInputStream().transferTo(s.getOutputStream());
				}
				catch (IOException ex)
				{
					// the test ends
				}
			});
			echo.setDaemon(true);
			echo.start();

			Endpoint ep = EndpointCaller.tunnel("127.0.0.1", target.getLocalPort(), "127.0.0.1",
				socksPort, "Socks", null);
			// The endpoint reports the port of the proxy it went through, not the port of the
			// target.
			assertEquals(socksPort, ep.getProxyPort());
			ep.getOutputStream().write("via socks".getBytes());
			// Nine is the length of "via socks"; readFully blocks until the echo has sent all nine
			// bytes back.
			byte[] buf = new byte[9];
			new DataInputStream(ep.getInputStream()).readFully(buf);
			assertEquals("via socks", new String(buf));
			ep.close();
		}
		finally
		{
			proxy.destroy();
			proxy.waitFor();
			// Files.delete fails on a directory that still holds files, so each file is deleted
			// first.
			for (File f : dir.toFile().listFiles())
			{
				f.delete();
			}
			Files.delete(dir);
		}
	}

	/**
	 * Waits until something listens on the port.
	 *
	 * @param addr the address
	 * @param port the port
	 */
	private static void waitForPort(InetAddress addr, int port) throws Exception
	{
		// Up to 100 tries 50 ms apart, about five seconds in all, which stays inside the class's
		// 30 second timeout.
		for (int i = 0; i < 100; i++)
		{
			try (Socket s = new Socket(addr, port))
			{
				return;
			}
			catch (IOException ex)
			{
				Thread.sleep(50);
			}
		}
		throw new IOException("danted did not start");
	}
}
