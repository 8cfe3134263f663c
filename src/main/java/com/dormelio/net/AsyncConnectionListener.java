package com.dormelio.net;

import java.io.IOException;

/**
 * Receives the connections and events of an {@link AsyncServerEndpoint}.
 */
public interface AsyncConnectionListener
{
	/** @param aep a new connection */
	void asyncAccept(AsyncEndpoint aep);

	/**
	 * @param server the server endpoint
	 * @param iox the error that stopped it accepting
	 */
	void asyncException(AsyncServerEndpoint server, IOException iox);

	/** @param server the server endpoint, now closed */
	void asyncClose(AsyncServerEndpoint server);
}
