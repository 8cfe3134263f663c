package com.dormelio.net;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.PushbackInputStream;
import java.lang.reflect.Method;
import java.net.InetAddress;
import java.net.Socket;
import java.net.SocketException;

/**<p>
 * <code>ProxyEndpoint</code> wraps a {@link Socket} created by
 * {@link ProxySocket} or by {@link EndpointCaller} using a non-proxied
 * protocol.  Typically this class is used only to set the proxy information,
 * because most of the other work of the class is actually done in the
 * {@link ProxySocket} and {@link AbstractEndpoint} classes.
 * </p>
 *
 */
public class ProxyEndpoint extends AbstractEndpoint implements Endpoint
{
	/**
	 * The actual socket that carries the communication
	 */
	private Socket real = null;
	/**
	 * Lock to synchronize connect, disconnect and compound operations on the
	 * socket.
	 */
	protected Object lock = new Object();
	/**
	 * When true, the socket is closed and further close calls do nothing.
	 */
	private boolean closed = false;

	/**
	 * True if this endpoint is full-duplex
	 */
	private boolean fullDuplex = true;

	/**
	 * The address of the proxy this connection is traveling through, or null
	 * if not proxied.
	 */
	private InetAddress proxyAddr = null;
	/**
	 * The port number of the proxy this connection is traveling through, or
	 * zero if not proxied.
	 */
	private int proxyPort = 0;

	/**
	 * Created lazily by getInputStream and set back to null by setSocket, so the next call wraps
	 * the new socket's stream.
	 */
	private InputStream istr = null;


	/**
	 * Creates a new proxied socket wrapping the given real socket.
	 * 
	 * @param   actual
	 *		   			the actual socket carrying the communications.
	 */
	public ProxyEndpoint(Socket actual)
	{
		real = actual;		
	}


	public InetAddress getInetAddress()
	{
		return real.getInetAddress();
	}

	public int getPort()
	{
		return real.getPort();
	}

	public InetAddress getProxyAddress()
	{
		return proxyAddr;
	}

	public int getProxyPort()
	{
		return proxyPort;
	}

	/**
	 * A null address with port 0 means not proxied, matching the field defaults.
	 */
	protected void setProxy(InetAddress addr, int port)
	{
		proxyAddr = addr;
		proxyPort = port;
	}

	public InetAddress getLocalAddress()
	{
		return real.getLocalAddress();
	}

	public int getLocalPort()
	{
		return real.getLocalPort();
	}

	/**
	 * Returns the same PushbackInputStream on every call until setSocket, so bytes one reader
	 * pushes back are seen by the next. Synchronized so two first callers cannot build two
	 * wrappers.
	 */
	public synchronized InputStream getInputStream() throws IOException
	{
		if (istr == null)
		{			
			// Wrap the socket stream so up to 64 bytes can be pushed back.
			istr = real.getInputStream();
			istr = new PushbackInputStream(istr, 64);
		}
		return istr;
	}

	public OutputStream getOutputStream() throws IOException
	{
		return real.getOutputStream();
	}

	public void setTcpNoDelay(boolean on) throws SocketException
	{
		real.setTcpNoDelay(on);
	}

	public boolean getTcpNoDelay() throws SocketException
	{
		return real.getTcpNoDelay();
	}

	public void setSoLinger(boolean on,
							int linger) throws SocketException
	{
		real.setSoLinger(on, linger);
	}

	public int getSoLinger() throws SocketException
	{
		return real.getSoLinger();
	}

	public void setSoTimeout(int timeout) throws SocketException
	{
		real.setSoTimeout(timeout);
	}

	public int getSoTimeout() throws SocketException
	{
		return real.getSoTimeout();
	}

	/**
	 * A second call returns without touching the socket. closed is set only after real.close()
	 * returns, so a close that throws leaves the endpoint reported open.
	 */
	public void close() throws IOException
	{
		synchronized(lock)
		{
			if (isClosed())
			{
				return;
			}
			real.close();
			closed = true;
		}
	}

	/**
	 * Marks the endpoint closed even when close throws, so isClosed reports true afterwards either
	 * way.
	 */
	public void closeForce()
	{
		try
		{
			close();

		} catch (java.io.IOException ex)
		{
			synchronized(lock)
			{
				closed = true;
			}
		}
	}

	/**
	 * Reads under the same lock as close, so it sees the value written by close on another thread.
	 */
	public boolean isClosed()
	{
		boolean closed;

		synchronized(lock)
		{
			closed = this. closed;
		}
		return closed;
	}

	private static boolean isConnectedAvailable = true;
	private static Method isConnectedMethod = null;
	private static Class[] emptySig = new Class[0];
	private static Object[] emptyArgs = new Object[0];

	/**
	 * Uses Socket.isConnected through reflection when it can; otherwise connected just means not
	 * closed. The lookup result is kept in static fields, so one failed lookup or invocation
	 * switches every endpoint to the closed-flag check.
	 */
	public boolean isConnected()
	{
		if (!isConnectedAvailable)
		{
			return (!isClosed());
		}

		/*
		 * Look up Socket.isConnected reflectively; fall back to the
		 * closed flag if it is missing.
		 */

		if (isConnectedMethod == null)
		{
			try
			{
				isConnectedMethod = Socket.class.getMethod(
					"isConnected", emptySig);

			} catch (NoSuchMethodException ex)
			{
				/* Remember for next time... */
				isConnectedAvailable = false;
				return (!isClosed());
			}
		}

		try
		{
			Boolean ic = (Boolean) isConnectedMethod.invoke(
					real, emptyArgs);
			return ic.booleanValue();

		} catch (Exception ex)
		{
			/* Give up and don't try again */
			isConnectedMethod = null;
			isConnectedAvailable = false;
			return (!isClosed());
		}
	}

	public boolean isFullDuplex()
	{
		return fullDuplex;
	}

	public void setFullDuplex(boolean full)
	{
		fullDuplex = full;
	}
	
	public void setSendBufferSize(int size) throws SocketException
	{
		SocketUtil.setSendBufferSize(real, size);
	}

	public int getSendBufferSize() throws SocketException
	{
		return SocketUtil.getSendBufferSize(real);
	}


	public void setRecvBufferSize(int size) throws SocketException
	{
		SocketUtil.setRecvBufferSize(real, size);
	}

	public int getRecvBufferSize() throws SocketException
	{
		return SocketUtil.getRecvBufferSize(real);
	}

	/**
	 * Dropping istr means the next getInputStream wraps the new socket; bytes pushed back into the
	 * old wrapper are lost.
	 */
	protected void setSocket(Socket actual)
	{
		real = actual;
		istr = null;
	}

	/**
	 * Goes through ProxySocket.getInstance rather than returning the wrapped socket; getRealSocket
	 * returns that one.
	 */
	public Socket getSocket()
		{ return ProxySocket.getInstance(this); }

	protected Socket getRealSocket()
		{ return real; }


	/* Standard Methods */
	public String toString()
	{
		return getClass().getName() + ":" +
				real.getLocalPort() + "<=>" +
				real.getInetAddress() + ":" + real.getPort();
	}

}
