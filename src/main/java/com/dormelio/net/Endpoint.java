package com.dormelio.net;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.Socket;
import java.net.SocketException;

/**
 * A blocking, stream oriented connection to a peer: a plain socket, a socket
 * reached through a proxy, or a tunnel. The members follow {@link Socket}.
 */
public interface Endpoint
{
	/** @return the remote address */
	InetAddress getInetAddress();

	/** @return the remote port */
	int getPort();

	/** @return the local address */
	InetAddress getLocalAddress();

	/** @return the local port */
	int getLocalPort();

	/** @return the address of the proxy the connection goes through, or null */
	InetAddress getProxyAddress();

	/** @return the port of the proxy the connection goes through, or 0 */
	int getProxyPort();

	/**
	 * @return the stream of data from the peer
	 * @throws IOException if the stream cannot be had
	 */
	InputStream getInputStream() throws IOException;

	/**
	 * @return the stream of data to the peer
	 * @throws IOException if the stream cannot be had
	 */
	OutputStream getOutputStream() throws IOException;

	/**
	 * @param on true to disable Nagle's algorithm
	 * @throws SocketException on a socket error
	 */
	void setTcpNoDelay(boolean on) throws SocketException;

	/**
	 * @return true if Nagle's algorithm is disabled
	 * @throws SocketException on a socket error
	 */
	boolean getTcpNoDelay() throws SocketException;

	/**
	 * @param on true to linger on close
	 * @param linger the linger time in seconds
	 * @throws SocketException on a socket error
	 */
	void setSoLinger(boolean on, int linger) throws SocketException;

	/**
	 * @return the linger time, or -1 when disabled
	 * @throws SocketException on a socket error
	 */
	int getSoLinger() throws SocketException;

	/**
	 * @param timeout the read timeout in milliseconds, 0 for none
	 * @throws SocketException on a socket error
	 */
	void setSoTimeout(int timeout) throws SocketException;

	/**
	 * @return the read timeout in milliseconds
	 * @throws SocketException on a socket error
	 */
	int getSoTimeout() throws SocketException;

	/**
	 * @param size the send buffer size
	 * @throws SocketException on a socket error
	 */
	void setSendBufferSize(int size) throws SocketException;

	/**
	 * @return the send buffer size
	 * @throws SocketException on a socket error
	 */
	int getSendBufferSize() throws SocketException;

	/**
	 * @param size the receive buffer size
	 * @throws SocketException on a socket error
	 */
	void setRecvBufferSize(int size) throws SocketException;

	/**
	 * @return the receive buffer size
	 * @throws SocketException on a socket error
	 */
	int getRecvBufferSize() throws SocketException;

	/**
	 * Closes the connection.
	 *
	 * @throws IOException if closing fails
	 */
	void close() throws IOException;

	/** Closes the connection, ignoring any error. */
	void closeForce();

	/** @return true once closed */
	boolean isClosed();

	/** @return true while connected */
	boolean isConnected();

	/** @return true if both directions can flow at once */
	boolean isFullDuplex();

	/** @return true if the data is encrypted */
	boolean isSecure();

	/** @return the cipher in use, or null */
	String getCipher();

	/** @return a Socket view of this endpoint */
	Socket getSocket();
}
