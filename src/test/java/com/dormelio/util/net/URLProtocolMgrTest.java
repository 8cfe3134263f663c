/*
 * Registers an echo handler for the utilecho protocol with the URLProtocolMgr singleton, opens a
 * URL of that protocol through the standard URL class, and checks the content, the rejection of a
 * duplicate registration and the removal. ECHO's connection returns the URL's path as UTF-8 bytes,
 * so utilecho:/lesson/1 reads back as /lesson/1.
 */
package com.dormelio.util.net;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertSame;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.ByteArrayInputStream;
import java.io.InputStream;
import java.net.URL;
import java.net.URLConnection;
import java.net.URLStreamHandler;
import java.nio.charset.StandardCharsets;

import org.junit.jupiter.api.Test;

/**
 * A protocol handler added to the URL protocol registry serves URLs of its protocol.
 */
class URLProtocolMgrTest
{
	/** Serves the path of the URL as its content */
	private static final URLStreamHandler ECHO = new URLStreamHandler()
	{
		@Override
		protected URLConnection openConnection(URL u)
		{
			return new URLConnection(u)
			{
				// There is nothing to connect to, because the content comes straight from the URL.
				@Override
				public void connect()
				{
				}

				@Override
				public InputStream getInputStream()
				{
					return new ByteArrayInputStream(u.getPath().getBytes(StandardCharsets.UTF_8));
				}
			};
		}
	};

	@Test
	void registeredHandlerServesItsProtocol() throws Exception
	{
		URLProtocolMgr mgr = URLProtocolMgr.getInstance();
		assertSame(mgr, URLProtocolMgr.getInstance());
		mgr.addHandler("utilecho", ECHO);
		try
		{
			// new URL finds the handler through the registry, so the protocol has to be registered
			// before this line.
			try (InputStream in = new URL("utilecho:/lesson/1").openStream())
			{
				assertArrayEquals("/lesson/1".getBytes(StandardCharsets.UTF_8), in.readAllBytes());
			}
			// Adding a second handler for a protocol that is already registered throws.
			assertThrows(IllegalArgumentException.class, () -> mgr.addHandler("utilecho", ECHO));
		}
		finally
		{
			// removeHandler returns true when it removed a handler, and false below once the
			// handler is gone.
			assertTrue(mgr.removeHandler("utilecho"));
		}
		assertFalse(mgr.removeHandler("utilecho"));
	}
}
