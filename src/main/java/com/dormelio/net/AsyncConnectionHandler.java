package com.dormelio.net;

/**
 * A link of a chain that sorts new asynchronous connections.
 */
public interface AsyncConnectionHandler
{
	/** @param next the next handler of the chain */
	void setNext(AsyncConnectionHandler next);

	/** @return true if this handler takes any connection */
	boolean isUniversal();

	/**
	 * @param aep the new connection
	 * @param lst the listener to hand it to
	 */
	void process(AsyncEndpoint aep, AsyncConnectionListener lst);
}
