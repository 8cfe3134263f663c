package com.dormelio.net;

import java.net.Socket;
import java.net.SocketException;

/**
 * Socket buffer size access for {@link ProxyEndpoint}.
 */
public class SocketUtil
{
	/**
	 * No instances.
	 */
	private SocketUtil()
	{
	}

	/**
	 * @param s the socket
	 * @param size the send buffer size
	 * @throws SocketException on a socket error
	 */
	public static void setSendBufferSize(Socket s, int size) throws SocketException
	{
		s.setSendBufferSize(size);
	}

	/**
	 * @param s the socket
	 * @return the send buffer size
	 * @throws SocketException on a socket error
	 */
	public static int getSendBufferSize(Socket s) throws SocketException
	{
		return s.getSendBufferSize();
	}

	/**
	 * @param s the socket
	 * @param size the receive buffer size
	 * @throws SocketException on a socket error
	 */
	public static void setRecvBufferSize(Socket s, int size) throws SocketException
	{
		s.setReceiveBufferSize(size);
	}

	/**
	 * @param s the socket
	 * @return the receive buffer size
	 * @throws SocketException on a socket error
	 */
	public static int getRecvBufferSize(Socket s) throws SocketException
	{
		return s.getReceiveBufferSize();
	}
}
