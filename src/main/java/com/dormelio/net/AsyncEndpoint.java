package com.dormelio.net;

import java.io.IOException;
import java.net.InetAddress;
import java.net.SocketException;
import java.net.UnknownHostException;

/**
 * A connection whose operations are begun now and completed later through an
 * {@link AsyncIOListener}. A begin call that finishes at once returns the
 * result (bytes, or true) and does not call the listener.
 */
public interface AsyncEndpoint
{
	/**
	 * @param addr the address to connect to
	 * @param port the port
	 * @param lst told when connected
	 */
	void beginConnect(InetAddress addr, int port, AsyncIOListener lst);

	/**
	 * @param host the host to connect to
	 * @param port the port
	 * @param lst told when connected
	 * @throws UnknownHostException if the host is unknown
	 */
	void beginConnect(String host, int port, AsyncIOListener lst) throws UnknownHostException;

	/**
	 * @param lst told when closed
	 */
	void beginClose(AsyncIOListener lst);

	/**
	 * @param buf the buffer
	 * @param off the offset
	 * @param len the most to read
	 * @param lst told when the read is done, if it is not done at once
	 * @return bytes read at once, or 0 if the read is pending
	 * @throws IOException if it cannot be begun
	 */
	int beginRead(byte[] buf, int off, int len, AsyncIOListener lst) throws IOException;

	/**
	 * @param buf the buffer
	 * @param off the offset
	 * @param len the bytes to read
	 * @param lst told when all are read, if not done at once
	 * @return true if all were read at once
	 * @throws IOException if it cannot be begun
	 */
	boolean beginReadFully(byte[] buf, int off, int len, AsyncIOListener lst) throws IOException;

	/**
	 * @param buf the buffer to fill
	 * @param lst told when full, if not done at once
	 * @return true if filled at once
	 * @throws IOException if it cannot be begun
	 */
	boolean beginReadFully(byte[] buf, AsyncIOListener lst) throws IOException;

	/**
	 * Pushes bytes back, to be read again first.
	 *
	 * @param buf the buffer
	 * @param off the offset
	 * @param len the length
	 */
	void unread(byte[] buf, int off, int len);

	/**
	 * @param buf the buffer
	 * @param off the offset
	 * @param len the most to write
	 * @param lst told when the write is done, if it is not done at once
	 * @return bytes written at once, or 0 if the write is pending
	 * @throws IOException if it cannot be begun
	 */
	int beginWrite(byte[] buf, int off, int len, AsyncIOListener lst) throws IOException;

	/**
	 * @param buf the buffer
	 * @param off the offset
	 * @param len the bytes to write
	 * @param lst told when all are written, if not done at once
	 * @return true if all were written at once
	 * @throws IOException if it cannot be begun
	 */
	boolean beginWriteFully(byte[] buf, int off, int len, AsyncIOListener lst) throws IOException;

	/**
	 * @param buf the bytes to write
	 * @param lst told when all are written, if not done at once
	 * @return true if all were written at once
	 * @throws IOException if it cannot be begun
	 */
	boolean beginWriteFully(byte[] buf, AsyncIOListener lst) throws IOException;

	/** @return the cipher in use, or null */
	String getCipher();

	/** @return the remote address */
	InetAddress getInetAddress();

	/** @return the remote port */
	int getPort();

	/** @return the local address */
	InetAddress getLocalAddress();

	/** @return the local port */
	int getLocalPort();

	/**
	 * @return the linger time
	 * @throws SocketException on a socket error
	 */
	int getLinger() throws SocketException;

	/**
	 * @param linger the linger time in seconds, 0 or less to disable
	 * @throws SocketException on a socket error
	 */
	void setLinger(int linger) throws SocketException;

	/**
	 * @return true if Nagle's algorithm is disabled
	 * @throws SocketException on a socket error
	 */
	boolean getTcpNoDelay() throws SocketException;

	/**
	 * @param on true to disable Nagle's algorithm
	 * @throws SocketException on a socket error
	 */
	void setTcpNoDelay(boolean on) throws SocketException;

	/** @return true while connected */
	boolean isConnected();

	/** @return true if the data is encrypted */
	boolean isSecure();

	/** @return true if both directions can flow at once */
	boolean isFullDuplex();

	/** @return the tunneling method name */
	String getTunnelingMethod();

	/** @return the read timeout in milliseconds */
	int getTimeout();

	/** @param timeout the read timeout in milliseconds, 0 for none */
	void setTimeout(int timeout);

	/** @return the host name called, or null */
	String getCalledName();

	/** @return the port called, or -1 */
	int getCalledPort();
}
