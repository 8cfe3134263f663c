package com.dormelio.net;

import java.io.IOException;
import java.net.InetAddress;
import java.net.SocketException;
import java.net.UnknownHostException;

/**
 * A <CODE>FilterAsyncEndpoint</CODE> is a simple wrapper for
 * <CODE>AsyncEndpoint</CODE> objects that passes all functionality on to
 * another <CODE>AsyncEndpoint</CODE> object. This class can be extended to
 * add functionality on top of the wrapped endpoint.
 */

public class FilterAsyncEndpoint implements AsyncEndpoint
{
	/** This is the real endpoint this FilterAsyncEndpoint wraps. */
	protected AsyncEndpoint real;

	/**
	 * Construct a FilterAsyncEndpoint to filter operations applied to another
	 * AsyncEndpoint.
	 *
	 * @param target       the AsyncEndpoint to use for real operations - cannot
	 *                     be null
	 */

	public FilterAsyncEndpoint(AsyncEndpoint target)
	{
		// The wrapper keeps no state of its own, and every call reads or changes the wrapped
		// endpoint. A null target is not checked here and fails with NullPointerException on the
		// first forwarded call.
		real = target;
	}

	/**
	 * Begin an asynchronous connection attempt to the given address.
	 *
	 * @param addr         the destination address
	 * @param port         the destination port
	 * @param lst          the listener to signal
	 */

	@Override
	public void beginConnect(InetAddress addr, int port, AsyncIOListener lst)
	{
		// A subclass overriding either connect method must still forward to real, or no connection
		// is started.
		real.beginConnect(addr, port, lst);
	}

	/**
	 * Begin an asynchronous connection attempt to the given host.
	 *
	 * @param host         the destination host
	 * @param port         the destination port
	 * @param lst          the listener to signal
	 * @exception  UnknownHostException  if the given hostname cannot be
	 *                          resolved
	 */

	@Override
	public void beginConnect(String host, int port, AsyncIOListener lst)
			throws UnknownHostException
	{
		real.beginConnect(host, port, lst);
	}

	/**
	 * Begin closing this <CODE>AsyncEndpoint</CODE>, signalling the given
	 * {@link AsyncIOListener} when closed.
	 *
	 * @param lst          the {@link AsyncIOListener} to signal when
	 *                     the close operation is finished
	 */

	@Override
	public void beginClose(AsyncIOListener lst)
	{
		// The close is reported to lst by the wrapped endpoint, not by this wrapper.
		real.beginClose(lst);
	}

	/**
	 * Begin an asynchronous read of bytes from the connection into the given
	 * <CODE>byte[]</CODE> array.
	 *
	 * @param buff   the buffer to receive read data
	 * @param start  the offset in which to place data
	 * @param amount the maximum number of bytes to read, starting at the offset
	 * @param lst    the listener to signal
	 * @exception  IOException  if the read cannot be started
	 */

	@Override
	public int beginRead(byte[] buff, int start, int amount, AsyncIOListener lst)
			throws IOException
	{
		// The count returned is the wrapped endpoint's own value, passed back unchanged.
		return real.beginRead(buff, start, amount, lst);
	}

	/**
	 * Begin an asynchronous read of exactly the amount of data specified.
	 *
	 * @param buff   the buffer to receive read data
	 * @param start  the offset in which to place data
	 * @param amount the number of bytes to read, starting at the offset
	 * @param lst    the listener to signal
	 * @exception  IOException  if the beginning of reading cannot be accepted
	 *                          for some reason
	 */

	@Override
	public boolean beginReadFully(byte[] buff, int start, int amount,
			AsyncIOListener lst)
			throws IOException
	{
		// The boolean result comes from the wrapped endpoint. This class adds no meaning to it.
		return real.beginReadFully(buff, start, amount, lst);
	}

	/**
	 * Begin an asynchronous read that fills the whole of the specified array.
	 *
	 * @param buff         the buffer to fill with bytes
	 * @param lst          the listener to signal
	 * @exception  IOException  if the beginning of reading cannot be accepted
	 *                          for some reason
	 */

	@Override
	public boolean beginReadFully(byte[] buff, AsyncIOListener lst)
			throws IOException
	{
		return real.beginReadFully(buff, lst);
	}

	/**
	 * Push the given bytes back so that they may be read again.
	 *
	 * @param buff         the bytes to unread
	 * @param start        the first byte offset
	 * @param amount       the number of bytes to unread
	 */

	@Override
	public void unread(byte[] buff, int start, int amount)
	{
		// The bytes go back into the wrapped endpoint, so a subclass that transforms reads will
		// see them again through real.
		real.unread(buff, start, amount);
	}

	/**
	 * Begin an asynchronous write of bytes to the connection from the given
	 * <CODE>byte[]</CODE> array.
	 *
	 * @param buff         the buffer holding the data to write
	 * @param start        the offset of the data
	 * @param amount       the maximum number of bytes to write, starting at
	 *                     the offset
	 * @param lst          the listener to signal
	 * @exception  IOException  if the write cannot be started
	 */

	@Override
	public int beginWrite(byte[] buff, int start, int amount,
			AsyncIOListener lst)
			throws IOException
	{
		// Writes bypass the wrapper entirely unless a subclass overrides all three write methods.
		return real.beginWrite(buff, start, amount, lst);
	}

	/**
	 * Begin an asynchronous write of exactly the amount of data specified.
	 *
	 * @param buff         the buffer holding the data to write
	 * @param start        the offset of the data
	 * @param amount       the number of bytes to write, starting at the
	 *                     offset
	 * @param lst          the listener to signal
	 * @exception  IOException  if the beginning of writing cannot be accepted
	 *                          for some reason
	 */

	@Override
	public boolean beginWriteFully(byte[] buff, int start, int amount,
			AsyncIOListener lst)
			throws IOException
	{
		return real.beginWriteFully(buff, start, amount, lst);
	}

	/**
	 * Begin an asynchronous write of the whole of the specified array.
	 *
	 * @param buff         the buffer holding the data to write
	 * @param lst          the listener to signal
	 * @exception  IOException  if the beginning of writing cannot be accepted
	 *                          for some reason
	 */

	@Override
	public boolean beginWriteFully(byte[] buff, AsyncIOListener lst)
			throws IOException
	{
		return real.beginWriteFully(buff, lst);
	}

	/**
	 * Determine the secure cipher in use for this endpoint.
	 *
	 * @return String      a human-readable string naming the cipher or null
	 *                     if no cipher is being used
	 */

	@Override
	public String getCipher()
	{
		// Security is reported by the wrapped endpoint. A subclass that adds encryption has to
		// override both this method and isSecure to report it.
		return real.getCipher();
	}

	/**
	 * Obtain the remote address of the wrapped endpoint.
	 *
	 * @return the remote address of the AsyncEndpoint
	 */

	@Override
	public InetAddress getInetAddress()
	{
		return real.getInetAddress();
	}

	/**
	 * Obtain the linger setting of the connection.
	 *
	 * @return the linger setting
	 * @exception  SocketException  if an error occurred in the underlying
	 *                              TCP/IP socket
	 */

	@Override
	public int getLinger()
			throws SocketException
	{
		return real.getLinger();
	}

	/**
	 * Determine whether TCP_NODELAY is set, i.e. the Nagle algorithm is
	 * disabled.
	 *
	 * @return boolean     true if the Nagle algorithm is disabled
	 * @exception  SocketException  if an error occurred in the underlying
	 *                              TCP/IP socket
	 */

	@Override
	public boolean getTcpNoDelay()
			throws SocketException
	{
		return real.getTcpNoDelay();
	}


	/**
	 * Obtain the local address of the wrapped endpoint.
	 *
	 * @return the local address
	 */

	@Override
	public InetAddress getLocalAddress()
	{
		return real.getLocalAddress();
	}

	/**
	 * Obtain the local port of the wrapped endpoint.
	 *
	 * @return the local port
	 */

	@Override
	public int getLocalPort()
	{
		return real.getLocalPort();
	}

	/**
	 * Obtain the remote port of the wrapped endpoint.
	 *
	 * @return the remote port
	 */

	@Override
	public int getPort()
	{
		return real.getPort();
	}

	/**
	 * Get the <CODE>connected</CODE> property.
	 *
	 * @return true if the <CODE>AsyncEndpoint</CODE> is connected or false if
	 *         it is not
	 */

	@Override
	public boolean isConnected()
	{
		return real.isConnected();
	}

	/**
	 * Determine whether the connection is secure.
	 *
	 * @return boolean     true if the <CODE>AsyncEndpoint</CODE> reports it is
	 *                     secure
	 */

	@Override
	public boolean isSecure()
	{
		return real.isSecure();
	}

	/**
	 * Obtain the flag indicating whether the <CODE>AsyncEndpoint</CODE> is
	 * full-duplex.
	 *
	 * @return the full-duplex flag
	 */

	@Override
	public boolean isFullDuplex()
	{
		return real.isFullDuplex();
	}

	/**
	 * Obtain the tunneling method used by the wrapped endpoint.
	 *
	 * @return the tunneling method
	 */

	@Override
	public String getTunnelingMethod()
	{
		return real.getTunnelingMethod();
	}


	/**
	 * Retrieve the I/O timeout of the wrapped endpoint.
	 *
	 * @return the current timeout
	 */

	@Override
	public int getTimeout()
	{
		// The timeout belongs to the wrapped endpoint, so setting it through any wrapper in a
		// chain affects all of them.
		return real.getTimeout();
	}

	/**
	 * Set the I/O timeout of the wrapped endpoint.
	 *
	 * @param timeout  the timeout desired
	 */

	@Override
	public void setTimeout(int timeout)
	{
		real.setTimeout(timeout);
	}

	/**
	 * Set the linger setting of the connection.
	 *
	 * @param newLinger    the new linger setting for the connection
	 * @exception  SocketException  if an error occurred in the underlying
	 *                              TCP/IP socket
	 */

	@Override
	public void setLinger(int newLinger)
			throws SocketException
	{
		real.setLinger(newLinger);
	}

	/**
	 * Enable or disable TCP_NODELAY (the Nagle algorithm for coalescing
	 * small packets into larger ones).
	 *
	 * @param noDelay      true if the Nagle algorithm is to be disabled
	 * @exception  SocketException  if an error occurred in the underlying
	 *                              TCP/IP socket
	 */

	@Override
	public void setTcpNoDelay(boolean noDelay)
			throws SocketException
	{
		real.setTcpNoDelay(noDelay);
	}

	/**
	 * Retrieve the name passed in for connection.
	 *
	 * @return the called name
	 */

	@Override
	public String getCalledName()
	{
		// The called name and port are the ones given to the wrapped endpoint when it connected.
		return real.getCalledName();
	}

	/**
	 * Retrieve the port passed in for connection.
	 *
	 * @return the called port
	 */

	@Override
	public int getCalledPort()
	{
		return real.getCalledPort();
	}
}
