package com.dormelio.net.direct;

import com.dormelio.net.AsyncConnectionHandler;
import com.dormelio.net.AsyncConnectionListener;
import com.dormelio.net.AsyncEndpoint;
import com.dormelio.util.log.LogSupport;

/**
 * This class implements a universal <CODE>AsyncConnectionHandler</CODE> which
 * simply cycles the connection back to any registered connection listeners.
 * <P>
 * This UAsyncConnectionHandler is normally placed at the end of a
 * PreImageAsyncListener's AsyncConnectionHandler's chain to serve as a
 * terminator of the chain such that any callbacks to register connection
 * handlers will get the connection events.
 *
 */
public class DirectAsyncConnectionHandler
	implements AsyncConnectionHandler
{

	/**
	 * A universal handler terminates the chain, so setting a next handler is
	 * not allowed.
	 *
	 * @param	next the next <CODE>AsyncConnectionHandler</CODE> in the
	 *          chain.
	 *
	 * @throws	IllegalStateException always.
	 */
	public void setNext(
		AsyncConnectionHandler				next
	) {

		// This handler ends the chain, so it can have no successor, and any attempt to attach one
		// fails.
		throw new IllegalStateException(
				"setNext on a universal AsyncConnectionHandler");
	}

	/**
	 * Implement a universal handler.
	 */
	public boolean isUniversal()
	{
		return true;
	}

	/**
	 * Process an asynchronous incoming connection.
	 *
	 * @param		aep the new asynchronous endpoint.
	 * @param		lst the listener for which the connection is to be notified.
	 */
	public void process(
		AsyncEndpoint											aep,
		AsyncConnectionListener						lst
	){

		try {

			// The endpoint goes straight to the listener with no filtering.
			lst.asyncAccept(aep);

		} catch (Throwable t) {

			// Any failure from the listener, errors included, is logged here and never reaches the
			// caller of process.
			LogSupport.exception(this, "accept", t, true);
		}
	}
}
