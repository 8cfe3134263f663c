package com.dormelio.net.http;

import com.dormelio.net.Endpoint;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;

/**
 * One HTTP leg of a tunnel: the body of one request or response, read or
 * written through its endpoint. {@link #available} is what is left of the
 * current body.
 */
public class HttpConnection
{
	/** The endpoint carrying the leg */
	protected final Endpoint ep;
	/** Its input */
	protected final DataInputStream istr;
	/** Its output */
	protected final DataOutputStream ostr;
	/** Bytes left in the current body */
	protected int avail = 0;
	/** Set once closed */
	protected volatile boolean closed = false;

	/**
	 * @param ep the endpoint carrying the leg
	 * @param istr its input
	 * @param ostr its output
	 */
	HttpConnection(Endpoint ep, DataInputStream istr, DataOutputStream ostr)
	{
		this.ep = ep;
		this.istr = istr;
		this.ostr = ostr;
	}

	/** @return the endpoint carrying the leg */
	public Endpoint getEndpoint()
	{
		return ep;
	}

	/**
	 * @return the bytes left to read or write in the current body
	 * @throws IOException if closed
	 */
	public int available() throws IOException
	{
		if (closed)
		{
			throw new IOException("Connection closed");
		}
		return avail;
	}

	/**
	 * Reads from the current body.
	 *
	 * @param buf the buffer
	 * @param off the offset
	 * @param len the most to read
	 * @param timeout the read timeout in milliseconds, 0 for none
	 * @return bytes read, or -1 at the end of the body or stream
	 * @throws IOException on a read error or timeout
	 */
	public int read(byte[] buf, int off, int len, int timeout) throws IOException
	{
		if (avail <= 0)
		{
			return -1;
		}
		ep.setSoTimeout(timeout);
		int n = istr.read(buf, off, Math.min(len, avail));
		if (n > 0)
		{
			avail -= n;
		}
		return n;
	}

	/**
	 * Writes to the current body.
	 *
	 * @param buf the buffer
	 * @param off the offset
	 * @param len the length
	 * @throws IOException on a write error
	 */
	public void write(byte[] buf, int off, int len) throws IOException
	{
		ostr.write(buf, off, len);
		ostr.flush();
		avail -= len;
	}

	/**
	 * Closes the leg and its endpoint.
	 */
	public void close()
	{
		closed = true;
		ep.closeForce();
	}

	@Override
	public String toString()
	{
		return getClass().getSimpleName() + "[" + ep + "]";
	}
}
