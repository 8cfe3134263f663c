package com.dormelio.net;

import java.io.IOException;
import java.net.InetAddress;

/**
 * Listens for connections and hands each one, as an {@link AsyncEndpoint},
 * to an {@link AsyncConnectionListener}.
 */
public abstract class AsyncServerEndpoint
{
	/** The port to listen on, 0 for any */
	protected int port;
	/** The number of pending connections the system holds */
	protected int backlog;
	/** The address to listen on, null for all */
	protected InetAddress bindAddr;
	/** Receives the connections */
	protected AsyncConnectionListener listener;

	/**
	 * Opens a server endpoint and starts listening.
	 *
	 * @param protocols comma list of tunneling methods, as for {@link EndpointListener}
	 * @param port the port, 0 for any
	 * @param backlog the number of pending connections the system holds
	 * @param bindAddr the address to listen on, null for all
	 * @param listener receives the connections
	 * @return the listening server endpoint
	 * @throws IOException if it cannot listen
	 */
	public static AsyncServerEndpoint open(String protocols, int port, int backlog,
		InetAddress bindAddr, AsyncConnectionListener listener) throws IOException
	{
		AsyncServerEndpoint server = new ThreadedAsyncServerEndpoint();
		server.port = port;
		server.backlog = backlog;
		server.bindAddr = bindAddr;
		server.listener = listener;
		server.parseProtocols(protocols);
		return server;
	}

	/**
	 * Starts listening for the given tunneling methods.
	 *
	 * @param protocols comma list of tunneling methods
	 * @throws IOException if it cannot listen
	 */
	public abstract void parseProtocols(String protocols) throws IOException;

	/**
	 * Stops listening; the listener is told through asyncClose.
	 */
	public abstract void beginClose();
}
