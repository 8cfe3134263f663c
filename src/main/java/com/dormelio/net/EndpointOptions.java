package com.dormelio.net;

import java.io.IOException;

/**
 * A saved set of socket options (read timeout, no delay, linger) that can be
 * read from and applied to an {@link Endpoint}.
 */
public class EndpointOptions
{
	/** Read timeout in milliseconds */
	private int soTimeout = 0;
	/** Nagle's algorithm disabled */
	private boolean tcpNoDelay = false;
	/** Linger time in seconds, -1 when disabled */
	private int soLinger = -1;

	/**
	 * Reads the options of an endpoint into this set.
	 *
	 * @param ep the endpoint
	 * @throws IOException on a socket error
	 */
	public void get(Endpoint ep) throws IOException
	{
		soTimeout = ep.getSoTimeout();
		tcpNoDelay = ep.getTcpNoDelay();
		soLinger = ep.getSoLinger();
	}

	/**
	 * Applies this set to an endpoint.
	 *
	 * @param ep the endpoint
	 * @throws IOException on a socket error
	 */
	public void set(Endpoint ep) throws IOException
	{
		ep.setSoTimeout(soTimeout);
		ep.setTcpNoDelay(tcpNoDelay);
		ep.setSoLinger(soLinger >= 0, Math.max(soLinger, 0));
	}

	/** @return the read timeout in milliseconds */
	public int getSoTimeout()
	{
		return soTimeout;
	}

	/** @param timeout the read timeout in milliseconds */
	public void setSoTimeout(int timeout)
	{
		soTimeout = timeout;
	}

	/** @return true if Nagle's algorithm is disabled */
	public boolean getTcpNoDelay()
	{
		return tcpNoDelay;
	}

	/** @param on true to disable Nagle's algorithm */
	public void setTcpNoDelay(boolean on)
	{
		tcpNoDelay = on;
	}

	/** @return the linger time, or -1 when disabled */
	public int getSoLinger()
	{
		return soLinger;
	}

	/**
	 * @param on true to linger
	 * @param linger the linger time in seconds
	 */
	public void setSoLinger(boolean on, int linger)
	{
		soLinger = on ? linger : -1;
	}
}
