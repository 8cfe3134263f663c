package com.dormelio.net;

import java.io.IOException;
import java.net.InetAddress;

/**
 * Carries out requests on an asynchronous endpoint.
 */
public interface AsyncIOHandler
{
	/**
	 * @param req the request
	 * @param addr the address to connect to
	 * @param port the port to connect to
	 * @return true if the connect is done
	 * @throws IOException if it fails
	 */
	boolean actualConnect(AsyncIORequestImpl req, InetAddress addr, int port) throws IOException;

	/**
	 * @param req the request
	 * @return true if the close is done
	 * @throws IOException if it fails
	 */
	boolean actualClose(AsyncIORequestImpl req) throws IOException;

	/**
	 * @param req the request
	 * @param buf the buffer
	 * @param off the offset
	 * @param len the length
	 * @return bytes read, or -1 at the end of the stream
	 * @throws IOException if it fails
	 */
	int actualRead(AsyncIORequestImpl req, byte[] buf, int off, int len) throws IOException;

	/**
	 * @param req the request
	 * @param buf the buffer
	 * @param off the offset
	 * @param len the length
	 * @return bytes written
	 * @throws IOException if it fails
	 */
	int actualWrite(AsyncIORequestImpl req, byte[] buf, int off, int len) throws IOException;
}
