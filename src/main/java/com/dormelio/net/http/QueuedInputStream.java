package com.dormelio.net.http;

import java.io.IOException;
import java.io.InputStream;

/**
 * Reads the data of a queued (half duplex) tunnel from its buffer.
 */
public class QueuedInputStream extends InputStream
{
	/** The buffer filled by the tunnel */
	private final CircularBuffer buf;

	/**
	 * @param buf the buffer filled by the tunnel
	 */
	public QueuedInputStream(CircularBuffer buf)
	{
		this.buf = buf;
	}

	@Override
	public int read() throws IOException
	{
		byte[] b = new byte[1];
		int n = read(b, 0, 1);
		return n < 0 ? -1 : b[0] & 0xff;
	}

	@Override
	public int read(byte[] b, int off, int len) throws IOException
	{
		return buf.read(b, off, len);
	}

	@Override
	public int available()
	{
		return buf.nBytesReadable();
	}
}
