package com.dormelio.net;

import java.io.IOException;
import java.net.UnknownHostException;
import java.util.HashMap;

/**
 * Makes outbound endpoints for one tunneling method. A method "xyz" is
 * served by <code>com.dormelio.net.xyz.XyzTunnelImpl</code>.
 */
public interface EndpointTunnelImpl
{
	/**
	 * Connects to host:port through viaHost:viaPort.
	 *
	 * @param host the target host
	 * @param port the target port
	 * @param viaHost the proxy host
	 * @param viaPort the proxy port
	 * @param options the method's options, or null
	 * @return the connected endpoint
	 * @throws IOException if the connection fails
	 * @throws UnknownHostException if a host is unknown
	 */
	Endpoint getInstance(String host, int port, String viaHost, int viaPort, HashMap options)
		throws IOException, UnknownHostException;
}
