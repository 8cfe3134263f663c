package com.dormelio.net.direct;

import com.dormelio.net.ConnectionHandler;
import com.dormelio.net.Endpoint;

import java.util.LinkedList;

/**
 * This class implements a universal <CODE>ConnectionHandler</CODE> which
 * simply queues the accepted connections.
 * <P>
 * This <CODE>DirectConnectionHandler</CODE> is normally placed at the end of a
 * <CODE>PreImageListener's</CODE> chain to serve as a terminator of the chain
 * such that any callbacks to register connection handlers will get the
 * connection events.
 *
 */
public class DirectConnectionHandler
	implements ConnectionHandler
{

	/**
	 * Implement a universal handler.
	 */
	@Override
	public boolean isUniversal()
	{
		return true;
	}

	/**
	 * Implement a universally accepting handler.
	 *
	 * @param		ep the new endpoint.
	 * @return  Always <CODE>true</CODE>.
	 */
	@Override
	public boolean check(Endpoint ep)
	{
		// Every endpoint is accepted, which lets this handler close the chain.
		return true;
	}

	/**
	 * Process the new incoming connection.
	 *
	 * @param		ep the new endpoint.
	 * @param		queue the queue of accepted endpoints.
	 */
	@Override
	public void accept(
		Endpoint												ep,
		LinkedList                      queue
	){
		// Appending and notifying both need the queue's monitor, because notifyAll without it
		// throws IllegalMonitorStateException.
		synchronized (queue) {

			queue.addLast(ep);
			// Wakes every thread waiting on the queue for a new endpoint.
			queue.notifyAll();
		}
	}
}
