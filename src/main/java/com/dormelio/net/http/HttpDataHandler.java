package com.dormelio.net.http;

import java.io.IOException;

/**
 * The end of an HTTP tunnel that {@link HttpConnection}s carry data for:
 * connections attach to it to move data and detach when done.
 */
public interface HttpDataHandler
{
	/** @return the lock guarding the read connection */
	Object getReadLock();

	/** @return the lock guarding the write connection */
	Object getWriteLock();

	/** @return the attached read connection, or null */
	HttpConnection getReadConnection();

	/** @return the attached write connection, or null */
	HttpConnection getWriteConnection();

	/**
	 * Attaches a connection that brings data in. In queued mode the data it
	 * has is copied at once; in streaming mode this returns once detached.
	 *
	 * @param c the connection
	 */
	void readAttach(HttpConnection c);

	/**
	 * Attaches a connection that takes data out; as {@link #readAttach}.
	 *
	 * @param c the connection
	 */
	void writeAttach(HttpConnection c);

	/**
	 * @param c the read connection to detach
	 * @param why the reason, for debugging
	 */
	void readDetach(HttpConnection c, String why);

	/**
	 * @param c the write connection to detach
	 * @param why the reason, for debugging
	 */
	void writeDetach(HttpConnection c, String why);

	/** @return the bytes queued to be written */
	int writeAvailable();

	/**
	 * Passes a connection failure to the user's streams and closes.
	 *
	 * @param c the failed connection
	 * @param ex the failure
	 */
	void postException(HttpConnection c, IOException ex);
}
