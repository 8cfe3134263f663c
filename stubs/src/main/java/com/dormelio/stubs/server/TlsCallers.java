/*
 * Part of the conference server stand-in (a host that is not part of this project): secures the
 * connections of TLS callers with the project's own EndpointSecurity and the key store named by
 * the system properties javax.net.ssl.keyStore and javax.net.ssl.keyStorePassword.
 */
package com.dormelio.stubs.server;

import com.dormelio.net.Endpoint;
import com.dormelio.net.EndpointSecurity;
import com.dormelio.net.ProxyEndpoint;

import java.io.File;
import java.io.IOException;

/**
 * Tells the TLS callers among the direct ones and secures their connections.
 */
final class TlsCallers
{
	private TlsCallers()
	{
	}

	/**
	 * Secures a direct caller's connection when a key store is named and the caller begins with
	 * a TLS or SSL hello.
	 *
	 * @param ep the connection as accepted
	 * @return the secured connection, or the one given
	 */
	static Endpoint secure(Endpoint ep) throws IOException
	{
		String keyStore = System.getProperty("javax.net.ssl.keyStore");
		if (keyStore == null || !(ep instanceof ProxyEndpoint) || !EndpointSecurity.isSecureCaller(ep))
		{
			return ep;
		}
		char[] password = System.getProperty("javax.net.ssl.keyStorePassword", "").toCharArray();
		return EndpointSecurity.secureServer(ep, new File(keyStore), password, null, null, false);
	}
}
