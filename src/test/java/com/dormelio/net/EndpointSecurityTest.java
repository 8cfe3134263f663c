/*
 * Creates a PKCS12 server key store and a trust store holding its certificate once per class, then
 * secures loopback connections four ways: a blocking listener, an async server endpoint, an async
 * client over a filter endpoint, and a full program join. The client side in the first two goes
 * through secureClient, which also exercises the host check and the SSLTargetQuery callback. Tests
 * that set javax.net.ssl system properties clear them in finally, because those properties are
 * JVM-wide and would carry over into later tests.
 */
package com.dormelio.net;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.dormelio.classroom.client.ClassroomClient;
import com.dormelio.classroom.client.ProgramHarness;
import com.dormelio.gui.DialogDriver;

import java.io.DataInputStream;
import java.io.File;
import java.io.IOException;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.Timeout;

/**
 * TLS on blocking and async endpoints, the host check and the SSLTargetQuery prompt on a
 * mismatch, and the program joining the server stand-in over TLS. Key stores are made with
 * keytool for a certificate naming "localhost".
 */
@Timeout(value = 60, threadMode = Timeout.ThreadMode.SEPARATE_THREAD)
class EndpointSecurityTest
{
	/** Store password */
	private static final char[] PW = "secret".toCharArray();
	/** Temp directory of the stores */
	private static Path dir;
	/** Server key store */
	private static File keys;
	/** Client trust store */
	private static File trust;

	/**
	 * Makes the key and trust stores.
	 */
	@BeforeAll
	static void makeStores() throws Exception
	{
		dir = Files.createTempDirectory("tls");
		keys = dir.resolve("server.p12").toFile();
		trust = dir.resolve("trust.p12").toFile();
		File cert = dir.resolve("server.cer").toFile();
		// The certificate names localhost both as subject and as a DNS subject alternative name,
		// which the host checks below match; a validity of 2 days covers one run.
		keytool("-genkeypair", "-alias", "server", "-keyalg", "RSA", "-keysize", "2048",
			"-dname", "CN=localhost", "-ext", "SAN=dns:localhost", "-validity", "2",
			"-storetype", "PKCS12", "-keystore", keys.getPath(), "-storepass", "secret",
			"-keypass", "secret");
		// The exported certificate is imported as a trusted entry, so clients given this trust
		// store accept this server's chain.
		keytool("-exportcert", "-alias", "server", "-keystore", keys.getPath(), "-storepass", "secret",
			"-file", cert.getPath());
		keytool("-importcert", "-noprompt", "-alias", "server", "-file", cert.getPath(),
			"-storetype", "PKCS12", "-keystore", trust.getPath(), "-storepass", "secret");
	}

	/**
	 * Deletes the stores.
	 */
	@AfterAll
	static void deleteStores()
	{
		// The directory can be deleted only after the three store files in it are gone.
		for (File f : dir.toFile().listFiles())
		{
			f.delete();
		}
		dir.toFile().delete();
	}

	/**
	 * @param args keytool arguments
	 */
	private static void keytool(String... args) throws Exception
	{
		String[] cmd = new String[args.length + 1];
		// keytool is taken from the running JVM's java.home rather than from the PATH.
		cmd[0] = System.getProperty("java.home") + "/bin/keytool";
		System.arraycopy(args, 0, cmd, 1, args.length);
		Process p = new ProcessBuilder(cmd).redirectErrorStream(true).start();
		// Output, with errors merged in, is read to the end before waitFor so that a full pipe
		// cannot stall keytool.
		p.getInputStream().readAllBytes();
		assertEquals(0, p.waitFor(), "keytool " + args[0]);
	}

	/**
	 * Secures the client side of a new connection to the port and checks the host names.
	 *
	 * @param port the server port
	 * @return the secured endpoint
	 */
	private static Endpoint secureClient(int port) throws Exception
	{
		Endpoint ep = EndpointCaller.direct(InetAddress.getLoopbackAddress(), port);
		// The client side gets only the trust store, plus localhost and the port as the target.
		Endpoint sep = EndpointSecurity.secureClient(ep, null, null, trust, PW, "localhost", port);
		assertTrue(EndpointSecurity.isSecure(sep));
		assertNotNull(sep.getCipher());
		EndpointSecurity.verifyDestination(sep, "localhost", null);

		String[] shown = new String[1];
		// The refusing query records what it was shown: the target, the certificate's names and
		// the subject of the first chain entry.
		SSLTargetQuery refuse = (target, addr, names, chain) ->
		{
			shown[0] = target + " / " + names + " / " + chain[0].subject.getName();
			return false;
		};
		assertThrows(EndpointSecurityException.class,
			() -> EndpointSecurity.verifyDestination(sep, "other.example", refuse));
		assertEquals("other.example / localhost / CN=localhost", shown[0]);
		// A query that returns true lets the same mismatch through.
		EndpointSecurity.verifyDestination(sep, "other.example", (t, a, n, c) -> true);
		return sep;
	}

	/**
	 * A blocking server tells a TLS caller by its hello and secures the connection.
	 */
	@Test
	void blockingServer() throws Exception
	{
		EndpointListener lst = new EndpointListener("Direct", 0);
		BlockingQueue<Object> result = new LinkedBlockingQueue<Object>();
		Thread server = new Thread(() ->
		{
			try
			{
				Endpoint ep = lst.accept();
				// The caller's kind is checked on the raw endpoint before securing; the test
				// expects TRUE, since the caller opens with a TLS hello.
				result.add(EndpointSecurity.isSecureCaller(ep));
				Endpoint sep = EndpointSecurity.secureServer(ep, keys, PW, null, null, false);
				// Echoes only the low byte: readInt takes the four bytes of 42 and write(int)
				// sends one, so the client's single read sees 42.
				sep.getOutputStream().write(new DataInputStream(sep.getInputStream()).readInt());
				sep.close();
			}
			catch (IOException ex)
			{
				result.add(ex);
			}
		});
		server.start();
		try
		{
			Endpoint sep = secureClient(lst.getLocalPort());
			new java.io.DataOutputStream(sep.getOutputStream()).writeInt(42);
			assertEquals(42, sep.getInputStream().read());
			// Polled after the echo, by which time the server thread has already queued the result
			// of its check.
			assertEquals(Boolean.TRUE, result.poll(10, TimeUnit.SECONDS));
			sep.close();
			server.join(10000);
		}
		finally
		{
			lst.close();
		}
	}

	/**
	 * An async (threaded) server endpoint is secured in place and reports its cipher.
	 */
	@Test
	void asyncServer() throws Exception
	{
		int port;
		try (ServerSocket probe = new ServerSocket(0, 5, InetAddress.getLoopbackAddress()))
		{
			port = probe.getLocalPort();
		}
		BlockingQueue<Object> result = new LinkedBlockingQueue<Object>();
		// On completion the listener queues finishRequest's result, which the test expects to be
		// the cipher string, then echoes four bytes back through a chained async read and write.
		AsyncSecurityListener asl = new AsyncSecurityListener()
		{
			public void isSecureCallerComplete(AsyncEndpoint aep, boolean secure)
			{
			}

			public void secureComplete(AsyncSecureRequest req)
			{
				try
				{
					result.add(req.finishRequest());
					AsyncEndpoint aep = req.getEndpoint();
					byte[] buf = new byte[4];
					aep.beginReadFully(buf, new AsyncIOAdapter()
					{
						public void readComplete(AsyncIORequest r)
						{
							try
							{
								aep.beginWriteFully(buf, new AsyncIOAdapter());
							}
							catch (IOException ex)
							{
								result.add(ex);
							}
						}
					});
				}
				catch (IOException ex)
				{
					result.add(ex);
				}
			}
		};
		AsyncServerEndpoint server = AsyncServerEndpoint.open("Direct", port, 5,
			InetAddress.getLoopbackAddress(), new AsyncConnectionListener()
			{
				public void asyncAccept(AsyncEndpoint aep)
				{
					try
					{
						// The test expects the cipher string from secureComplete to reach the
						// queue before this TRUE from isSecure.
						AsyncEndpointSecurity.secureServer(aep, keys, PW, null, null, false, asl);
						result.add(aep.isSecure());
					}
					catch (IOException ex)
					{
						result.add(ex);
					}
				}

				public void asyncException(AsyncServerEndpoint s, IOException iox)
				{
				}

				public void asyncClose(AsyncServerEndpoint s)
				{
				}
			});
		try
		{
			// The client's handshake is what lets the server's async handshake finish, so nothing
			// is polled before this call.
			Endpoint sep = secureClient(port);
			assertTrue(result.poll(10, TimeUnit.SECONDS) instanceof String, "secured with a cipher");
			assertEquals(Boolean.TRUE, result.poll(10, TimeUnit.SECONDS));
			new java.io.DataOutputStream(sep.getOutputStream()).writeInt(7);
			assertEquals(7, new DataInputStream(sep.getInputStream()).readInt());
			sep.close();
		}
		finally
		{
			server.beginClose();
		}
	}

	/**
	 * A non-threaded async endpoint (here a filter) is secured through the SSLEngine endpoint,
	 * trusting the JVM's trust store, and checks the host the same way.
	 */
	@Test
	void asyncClientOverEngine() throws Exception
	{
		// The engine path here takes trust from these JVM-wide properties rather than from a trust
		// store argument.
		System.setProperty("javax.net.ssl.trustStore", trust.getPath());
		System.setProperty("javax.net.ssl.trustStorePassword", "secret");
		System.setProperty("javax.net.ssl.trustStoreType", "PKCS12");
		EndpointListener lst = new EndpointListener("Direct", 0);
		Thread server = new Thread(() ->
		{
			try
			{
				Endpoint sep = EndpointSecurity.secureServer(lst.accept(), keys, PW, null, null, false);
				byte[] buf = new byte[4];
				new DataInputStream(sep.getInputStream()).readFully(buf);
				sep.getOutputStream().write(buf);
				// The server waits for one more read, which ends when the client closes, so it
				// does not close its side first.
				sep.getInputStream().read();
				sep.close();
			}
			catch (IOException ex)
			{
				// the test fails on its side
			}
		});
		server.setDaemon(true);
		server.start();
		try
		{
			AsyncEndpointTest.Events ev = new AsyncEndpointTest.Events();
			ThreadedAsyncEndpoint plain = new ThreadedAsyncEndpoint();
			plain.beginConnect(InetAddress.getLoopbackAddress(), lst.getLocalPort(), ev);
			assertEquals("connect:0", ev.next());
			BlockingQueue<Object> secured = new LinkedBlockingQueue<Object>();
			// Wrapping the endpoint in FilterAsyncEndpoint hides the threaded endpoint, so
			// securing goes through the SSLEngine endpoint.
			AsyncEndpoint aep = AsyncEndpointSecurity.secureClient(new FilterAsyncEndpoint(plain),
				new AsyncSecurityListener()
				{
					public void isSecureCallerComplete(AsyncEndpoint a, boolean secure)
					{
					}

					public void secureComplete(AsyncSecureRequest req)
					{
						try
						{
							secured.add(req.finishRequest());
						}
						catch (IOException ex)
						{
							secured.add(ex);
						}
					}
				});
			assertTrue(secured.poll(10, TimeUnit.SECONDS) instanceof String, "secured with a cipher");
			assertTrue(aep.isSecure());
			AsyncEndpointSecurity.verifyDestination(aep, "localhost", null);
			assertThrows(EndpointSecurityException.class,
				() -> AsyncEndpointSecurity.verifyDestination(aep, "other.example", (t, a, n, c) -> false));

			AsyncEndpointTest.Events wrote = new AsyncEndpointTest.Events();
			// A completion is awaited only when begin returns false; a true return is treated as
			// finished with no callback.
			if (!aep.beginWriteFully("abcd".getBytes(), wrote))
			{
				assertEquals("write:4", wrote.next());
			}
			byte[] buf = new byte[4];
			if (!aep.beginReadFully(buf, ev))
			{
				assertEquals("read:4", ev.next());
			}
			assertEquals("abcd", new String(buf));
			aep.beginClose(ev);
			assertEquals("close:0", ev.next());
		}
		finally
		{
			System.clearProperty("javax.net.ssl.trustStore");
			System.clearProperty("javax.net.ssl.trustStorePassword");
			System.clearProperty("javax.net.ssl.trustStoreType");
			lst.close();
		}
	}

	/**
	 * The program joins the server stand-in over TLS: to the name on the certificate without a
	 * question; to the loopback address only when the user allows it (run under Xvfb).
	 */
	@Test
	void programJoinsOverTls() throws Exception
	{
		// The program's server side reads its key store, and its clients their trust store, from
		// these JVM-wide properties.
		System.setProperty("javax.net.ssl.keyStore", keys.getPath());
		System.setProperty("javax.net.ssl.keyStorePassword", "secret");
		System.setProperty("javax.net.ssl.trustStore", trust.getPath());
		System.setProperty("javax.net.ssl.trustStorePassword", "secret");
		// DialogDriver answers the certificate prompts, Cancel first and then OK, and records
		// their messages.
		try (ProgramHarness harness = new ProgramHarness(); DialogDriver driver = new DialogDriver("Cancel", "OK"))
		{
			assertTrue(harness.start("Ann", "tls").getClient().getConnection().isConnected());
			String ip = InetAddress.getLoopbackAddress().getHostAddress();
			ClassroomClient bob = new ClassroomClient("Bob");
			try
			{
				// Connecting by IP does not match the localhost certificate: the first prompt is
				// cancelled and connect throws, then the second is allowed and succeeds.
				assertThrows(EndpointSecurityException.class, () -> bob.connect(ip, harness.server.getPort(), "tls"));
				bob.connect(ip, harness.server.getPort(), "tls");
				assertTrue(bob.getClient().getConnection().isConnected());
			}
			finally
			{
				bob.close();
			}
			// There are two messages, one per connect by IP; Ann's join under the certificate's
			// name raised no prompt.
			assertEquals(2, driver.messages.size());
			assertTrue(driver.messages.get(0).startsWith("The security certificate of " + ip + " is for another server"));
		}
		finally
		{
			System.clearProperty("javax.net.ssl.keyStore");
			System.clearProperty("javax.net.ssl.keyStorePassword");
			System.clearProperty("javax.net.ssl.trustStore");
			System.clearProperty("javax.net.ssl.trustStorePassword");
		}
	}
}
