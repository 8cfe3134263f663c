package com.dormelio.util.net;

import java.net.URL;
import java.net.URLStreamHandler;
import java.net.URLStreamHandlerFactory;
import java.util.HashMap;

/**
 * Singleton Java URLStreamHandlerFactory implementation for registering
 * non-standard (and overriding standard) URL protocol handlers.
 */
public class URLProtocolMgr implements URLStreamHandlerFactory
{
	/** The singleton instance */
	private static URLProtocolMgr instance = null;

	/** The singleton synchronization locking object */
	private static Object lock = new Object();

	/** Registry of protocol handlers */
	private HashMap handlers = new HashMap();

	/**
	 * Constructs a URL protocol manager. Marked as private to enforce the
	 * singleton pattern. This should only be constructed from the
	 * <code>getInstance()</code> method.
	 */
	private URLProtocolMgr()
	{
	}

	/**
	 * Retrieves the protocol handler for the given protocol.
	 *
	 * @param protocol
	 *            the name of the desired URL protocol.
	 * @return an URLStreamHandler for the specific protocol, or <code>null</code>
	 *         if no handler for that protocol has been registered.
	 */
	public URLStreamHandler createURLStreamHandler(String protocol)
	{
		// URL may call in from any thread, and HashMap is not synchronized, so every access locks
		// the map.
		synchronized (this.handlers) {
			// A null result makes URL fall back to its built-in handler for the protocol, so
			// unregistered protocols keep their default behaviour.
			return (URLStreamHandler) this.handlers.get(protocol);
		}
	}

	/**
	 * Adds a new protocol handler.
	 *
	 * @param protocol
	 *            the name of the protocol.
	 * @param handler
	 *            the URLStreamHandler for the protocol.
	 * @throws IllegalArgumentException
	 *             if a handler has already been registered for this protocol.
	 */
	public void addHandler(String protocol, URLStreamHandler handler)
	{
		synchronized (this.handlers) {
			// Re-registering a protocol needs removeHandler first.
			if (this.handlers.containsKey(protocol)) {
				throw new IllegalArgumentException("Duplicate URL protocol handlers "
						+ "registered for " + protocol);
			}
			this.handlers.put(protocol, handler);
		}
	}

	/**
	 * Removes a protocol handler.
	 *
	 * @param protocol
	 *            the name of the protocol.
	 * @return <code>true</code> if a handler was removed, or <code>false</code>
	 *         if no handler was removed. Note that <code>false</code> will be
	 *         returned when an attempt is made to remove a non-existent handler.
	 */
	public boolean removeHandler(String protocol)
	{
		synchronized (this.handlers) {
			return this.handlers.remove(protocol) != null;
		}
	}

	/**
	 * Creates and returns the singleton instance of this class. If this is the
	 * first time it has been invoked, this will also register this as the URL
	 * factory for the determining protocol handlers.
	 *
	 * @return the URLProtocolMgr singleton instance.
	 */
	public static URLProtocolMgr getInstance()
	{
		synchronized (lock) {
			if (instance == null) {
				instance = new URLProtocolMgr();
				// The JVM accepts only one URL stream handler factory and throws an Error on a
				// second call, so registration happens once, inside the lock, together with the
				// instance's creation.
				URL.setURLStreamHandlerFactory(instance);
			}
		}
		return instance;
	}
}
