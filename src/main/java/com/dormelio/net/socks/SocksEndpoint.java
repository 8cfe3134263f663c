package com.dormelio.net.socks;

import com.dormelio.net.ProxyEndpoint;

import java.io.IOException;
import java.net.InetSocketAddress;
import java.net.Proxy;
import java.net.Socket;

/**
 * An endpoint connected to its target through a SOCKS proxy, using the
 * JDK's SOCKS support. A target name the client cannot resolve is passed to
 * the proxy to resolve.
 */
public class SocksEndpoint extends ProxyEndpoint
{
	/**
	 * Connects to host:port through the proxy.
	 *
	 * @param host the target host
	 * @param port the target port
	 * @param proxy the SOCKS proxy
	 * @throws IOException if the proxy or the target cannot be reached
	 */
	public SocksEndpoint(String host, int port, Proxy proxy) throws IOException
	{
		super(new Socket(proxy));
		InetSocketAddress via = (InetSocketAddress) proxy.address();
		setProxy(via.getAddress(), via.getPort());
		try
		{
			getRealSocket().connect(new InetSocketAddress(host, port));
		}
		catch (IOException ex)
		{
			closeForce();
			throw ex;
		}
	}
}
