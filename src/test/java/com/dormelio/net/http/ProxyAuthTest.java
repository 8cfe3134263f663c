package com.dormelio.net.http;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.dormelio.net.Endpoint;
import com.dormelio.net.EndpointCaller;
import com.dormelio.net.EndpointListener;

import java.io.DataInputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.net.Authenticator;
import java.net.InetAddress;
import java.net.PasswordAuthentication;
import java.net.ServerSocket;
import java.net.Socket;
import java.net.URI;
import java.nio.charset.StandardCharsets;
import java.util.Base64;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.Timeout;

/**
 * N9: the HTTP tunnel through a proxy that demands Basic authentication for its realm; the
 * credentials come from the JVM's Authenticator, asked with the realm.
 */
@Timeout(value = 40, threadMode = Timeout.ThreadMode.SEPARATE_THREAD)
class ProxyAuthTest
{
	/** The credentials the proxy takes */
	private static final String GOOD = "Basic "
		+ Base64.getEncoder().encodeToString("user:pw".getBytes(StandardCharsets.ISO_8859_1));

	/** The realms the Authenticator was asked for */
	private final List<String> asked = new CopyOnWriteArrayList<String>();

	/**
	 * Removes the Authenticator.
	 */
	@AfterEach
	void clearAuthenticator()
	{
		Authenticator.setDefault(null);
	}

	/**
	 * Sets an Authenticator answering proxy requests with the given password.
	 *
	 * @param password the password, or null to give none
	 */
	private void answer(String password)
	{
		Authenticator.setDefault(new Authenticator()
		{
			@Override
			protected PasswordAuthentication getPasswordAuthentication()
			{
				asked.add(getRequestorType() + " " + getRequestingPrompt());
				return password == null ? null : new PasswordAuthentication("user", password.toCharArray());
			}
		});
	}

	/**
	 * Serves one proxy connection: 407 until the request has the credentials, then relays it
	 * and the rest of the connection to the target of its URI.
	 *
	 * @param client the connection from the tunnel client
	 */
	private static void serve(Socket client)
	{
		try (Socket c = client)
		{
			DataInputStream in = new DataInputStream(c.getInputStream());
			OutputStream out = c.getOutputStream();
			while (true)
			{
				StringBuilder head = new StringBuilder();
				String auth = null;
				int length = 0;
				String line;
				while (!(line = readLine(in)).isEmpty())
				{
					head.append(line).append("\r\n");
					String lower = line.toLowerCase();
					if (lower.startsWith("proxy-authorization:"))
					{
						auth = line.substring(20).trim();
					}
					else if (lower.startsWith("content-length:"))
					{
						length = Integer.parseInt(line.substring(15).trim());
					}
				}
				head.append("\r\n");
				if (!GOOD.equals(auth))
				{
					in.skipBytes(length);
					out.write(("HTTP/1.1 407 Proxy Authentication Required\r\n"
						+ "Proxy-Authenticate: Basic realm=\"tunnel\"\r\nContent-Length: 0\r\n\r\n").getBytes());
					continue;
				}
				URI uri = URI.create(head.substring(5, head.indexOf(" ", 5)));
				try (Socket target = new Socket(uri.getHost(), uri.getPort()))
				{
					target.getOutputStream().write(head.toString().getBytes(StandardCharsets.ISO_8859_1));
					Thread back = new Thread(() ->
					{
						try
						{
							target.getInputStream().transferTo(out);
						}
						catch (IOException ex)
						{
							// closed
						}
					});
					back.setDaemon(true);
					back.start();
					in.transferTo(target.getOutputStream());
				}
				return;
			}
		}
		catch (IOException ex)
		{
			// the connection ended
		}
	}

	/**
	 * @param in the stream
	 * @return a header line without its CRLF
	 */
	private static String readLine(DataInputStream in) throws IOException
	{
		StringBuilder b = new StringBuilder();
		int ch;
		while ((ch = in.read()) != '\n')
		{
			if (ch < 0)
			{
				throw new IOException("end");
			}
			if (ch != '\r')
			{
				b.append((char) ch);
			}
		}
		return b.toString();
	}

	/**
	 * The tunnel gets through with the realm's credentials, and is refused without them.
	 */
	@Test
	void tunnelThroughAuthenticatingProxy() throws Exception
	{
		EndpointListener lst = new EndpointListener("Direct,Http", 0);
		ServerSocket proxy = new ServerSocket(0, 50, InetAddress.getLoopbackAddress());
		Thread accepter = new Thread(() ->
		{
			try
			{
				while (true)
				{
					Socket s = proxy.accept();
					Thread t = new Thread(() -> serve(s));
					t.setDaemon(true);
					t.start();
				}
			}
			catch (IOException ex)
			{
				// closed
			}
		});
		accepter.setDaemon(true);
		accepter.start();
		try
		{
			answer(null);
			assertThrows(IOException.class, () -> EndpointCaller.tunnel("127.0.0.1", lst.getLocalPort(),
				"127.0.0.1", proxy.getLocalPort(), "Http", "duplex=full"));
			assertEquals("PROXY tunnel", asked.get(0));

			answer("pw");
			Endpoint client = EndpointCaller.tunnel("127.0.0.1", lst.getLocalPort(), "127.0.0.1",
				proxy.getLocalPort(), "Http", "duplex=full");
			Endpoint server = lst.accept();
			assertEquals(proxy.getLocalPort(), client.getProxyPort());
			assertTrue(client.isFullDuplex());
			client.getOutputStream().write("proxied".getBytes());
			byte[] buf = new byte[7];
			new DataInputStream(server.getInputStream()).readFully(buf);
			assertEquals("proxied", new String(buf));
			server.getOutputStream().write("back".getBytes());
			new DataInputStream(client.getInputStream()).readFully(buf, 0, 4);
			assertEquals("back", new String(buf, 0, 4));
			client.close();
		}
		finally
		{
			proxy.close();
			lst.close();
		}
	}
}
