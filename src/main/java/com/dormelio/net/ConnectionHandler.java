package com.dormelio.net;

import java.util.LinkedList;

/**
 * Recognises one tunneling method on connections accepted by an
 * {@link EndpointListener} and takes the connections that use it.
 */
public interface ConnectionHandler
{
	/**
	 * @return true if this handler takes any connection
	 */
	boolean isUniversal();

	/**
	 * Checks whether the connection uses this handler's method. Bytes read
	 * while checking are pushed back.
	 *
	 * @param ep the new connection
	 * @return true if this handler takes it
	 */
	boolean check(Endpoint ep);

	/**
	 * Takes the connection; the resulting endpoint is appended to the queue,
	 * whose waiters are notified.
	 *
	 * @param ep the connection
	 * @param queue the queue read by {@link EndpointListener#accept}
	 */
	void accept(Endpoint ep, LinkedList queue);
}
