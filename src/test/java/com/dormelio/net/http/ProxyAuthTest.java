package com.dormelio.net.http;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.dormelio.classroom.client.ProgramHarness;
import com.dormelio.gui.DialogDriver;

import java.awt.Dialog;
import java.io.DataInputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.net.URI;
import java.nio.charset.StandardCharsets;
import java.util.Base64;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.function.Consumer;

import javax.swing.JOptionPane;
import javax.swing.JPasswordField;
import javax.swing.JTextField;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.Timeout;

/**
 * A client started by the program joins through the HTTP tunnel via the HTTP proxy of the
 * http.proxyHost and http.proxyPort properties, which demands Basic credentials for its realm;
 * the program asks the user for them (run under Xvfb).
 */
@Timeout(value = 60, threadMode = Timeout.ThreadMode.SEPARATE_THREAD)
class ProxyAuthTest
{
	/** The credentials the proxy takes */
	private static final String GOOD = "Basic "
		+ Base64.getEncoder().encodeToString("user:pw".getBytes(StandardCharsets.ISO_8859_1));

	/**
	 * @param password the password to type
	 * @return a step that types the user name and the password in the dialog and presses OK
	 */
	private static Consumer<Dialog> answer(String password)
	{
		return d ->
		{
			DialogDriver.find(d, JTextField.class).setText("user");
			DialogDriver.find(d, JPasswordField.class).setText(password);
			DialogDriver.press(d, "OK");
		};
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
	 * Cancel gives the cancelled message; a wrong password is asked again; the credentials
	 * given are kept for the realm, so the tunnel's other legs do not ask.
	 */
	@Test
	void programJoinsThroughAuthenticatingProxy() throws Exception
	{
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
		System.setProperty("http.proxyHost", "localhost");
		System.setProperty("http.proxyPort", String.valueOf(proxy.getLocalPort()));
		List<Object> realms = new CopyOnWriteArrayList<Object>();
		try (ProgramHarness harness = new ProgramHarness(); DialogDriver driver = new DialogDriver(d ->
		{
			realms.add(((Object[]) DialogDriver.find(d, JOptionPane.class).getMessage())[0]);
			DialogDriver.press(d, "Cancel");
		}, answer("wrong"), answer("pw")))
		{
			IOException cancelled = assertThrows(IOException.class, () -> harness.start("Ann", "http"));
			assertEquals("No user name and password were given for the proxy.", cancelled.getMessage());
			assertEquals(List.of("Realm: tunnel"), realms);
			assertTrue(harness.start("Bob", "http").getClient().getConnection().isConnected());
			assertEquals(3, driver.messages.size());
		}
		finally
		{
			System.clearProperty("http.proxyHost");
			System.clearProperty("http.proxyPort");
			proxy.close();
		}
	}
}
