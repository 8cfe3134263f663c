package com.dormelio.net;

import com.dormelio.net.direct.DirectEndpoint;

import java.io.IOException;
import java.net.InetAddress;
import java.util.HashMap;
import java.util.Locale;
import java.util.StringTokenizer;

/**
 * Makes outbound endpoints: direct TCP connections, or tunnels whose
 * method "xyz" is served by <code>com.dormelio.net.xyz.XyzTunnelImpl</code>
 * (the naming rule of {@link EndpointListener}).
 */
public class EndpointCaller
{
	/**
	 * No instances.
	 */
	private EndpointCaller()
	{
	}

	/**
	 * Connects straight to the given address and port.
	 *
	 * @param addr the target address
	 * @param port the target port
	 * @return the connected endpoint
	 * @throws IOException if the connection fails
	 */
	public static Endpoint direct(InetAddress addr, int port) throws IOException
	{
		return new DirectEndpoint(addr, port);
	}

	/**
	 * Connects to host:port through a tunnel.
	 *
	 * @param host the target host
	 * @param port the target port
	 * @param proxy the host of the proxy or tunnel server
	 * @param proxyPort its port
	 * @param method the tunneling method name, e.g. "Http" or "Socks"
	 * @param options "name=value" pairs separated by commas, or null
	 * @return the connected endpoint
	 * @throws IOException if the method is unknown or the connection fails
	 */
	public static Endpoint tunnel(String host, int port, String proxy, int proxyPort,
		String method, String options) throws IOException
	{
		String name = method.substring(0, 1).toUpperCase(Locale.ENGLISH)
			+ method.substring(1).toLowerCase(Locale.ENGLISH);
		EndpointTunnelImpl impl;
		try
		{
			impl = (EndpointTunnelImpl) Class.forName("com.dormelio.net."
				+ name.toLowerCase(Locale.ENGLISH) + "." + name + "TunnelImpl")
				.getDeclaredConstructor().newInstance();
		}
		catch (Exception ex)
		{
			throw new EndpointException("Tunnel method '" + method + "' not found.");
		}
		HashMap<String, String> opts = new HashMap<String, String>();
		if (options != null)
		{
			StringTokenizer parser = new StringTokenizer(options, ",");
			while (parser.hasMoreTokens())
			{
				String token = parser.nextToken();
				int eq = token.indexOf('=');
				if (eq > 0)
				{
					opts.put(token.substring(0, eq).trim(), token.substring(eq + 1).trim());
				}
			}
		}
		return impl.getInstance(host, port, proxy, proxyPort, opts);
	}
}
