package com.dormelio.net;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.Socket;
import java.net.SocketAddress;
import java.net.SocketException;

/**
 * A {@link Socket} whose streams, addresses and options are those of an
 * {@link Endpoint}, so that socket based code (TLS layering) runs over any
 * endpoint. Reads go through the endpoint's stream, so bytes pushed back
 * into it are seen.
 */
public class ProxySocket extends Socket
{
	/** The endpoint seen through this socket */
	private final Endpoint ep;

	/**
	 * @param ep the endpoint
	 */
	private ProxySocket(Endpoint ep)
	{
		this.ep = ep;
	}

	/**
	 * @param ep the endpoint
	 * @return a socket view of the endpoint
	 */
	public static Socket getInstance(Endpoint ep)
	{
		return new ProxySocket(ep);
	}

	@Override
	public InputStream getInputStream() throws IOException
	{
		return ep.getInputStream();
	}

	@Override
	public OutputStream getOutputStream() throws IOException
	{
		return ep.getOutputStream();
	}

	@Override
	public InetAddress getInetAddress()
	{
		return ep.getInetAddress();
	}

	@Override
	public int getPort()
	{
		return ep.getPort();
	}

	@Override
	public InetAddress getLocalAddress()
	{
		return ep.getLocalAddress();
	}

	@Override
	public int getLocalPort()
	{
		return ep.getLocalPort();
	}

	@Override
	public SocketAddress getRemoteSocketAddress()
	{
		return new InetSocketAddress(getInetAddress(), getPort());
	}

	@Override
	public SocketAddress getLocalSocketAddress()
	{
		return new InetSocketAddress(getLocalAddress(), getLocalPort());
	}

	@Override
	public boolean isConnected()
	{
		return true;
	}

	@Override
	public boolean isBound()
	{
		return true;
	}

	@Override
	public boolean isClosed()
	{
		return ep.isClosed();
	}

	@Override
	public void close() throws IOException
	{
		ep.close();
	}

	@Override
	public void shutdownInput() throws IOException
	{
		ep.getInputStream().close();
	}

	@Override
	public void shutdownOutput() throws IOException
	{
		ep.getOutputStream().close();
	}

	@Override
	public void setSoTimeout(int timeout) throws SocketException
	{
		ep.setSoTimeout(timeout);
	}

	@Override
	public int getSoTimeout() throws SocketException
	{
		return ep.getSoTimeout();
	}

	@Override
	public void setTcpNoDelay(boolean on) throws SocketException
	{
		ep.setTcpNoDelay(on);
	}

	@Override
	public boolean getTcpNoDelay() throws SocketException
	{
		return ep.getTcpNoDelay();
	}

	@Override
	public void setSoLinger(boolean on, int linger) throws SocketException
	{
		ep.setSoLinger(on, linger);
	}

	@Override
	public int getSoLinger() throws SocketException
	{
		return ep.getSoLinger();
	}

	@Override
	public void setSendBufferSize(int size) throws SocketException
	{
		ep.setSendBufferSize(size);
	}

	@Override
	public int getSendBufferSize() throws SocketException
	{
		return ep.getSendBufferSize();
	}

	@Override
	public void setReceiveBufferSize(int size) throws SocketException
	{
		ep.setRecvBufferSize(size);
	}

	@Override
	public int getReceiveBufferSize() throws SocketException
	{
		return ep.getRecvBufferSize();
	}

	@Override
	public String toString()
	{
		return "ProxySocket[" + ep + "]";
	}
}
