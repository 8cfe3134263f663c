package com.dormelio.net.http;

import java.io.IOException;
import java.io.OutputStream;

/**
 * Writes the data of a queued (half duplex) tunnel into its buffer.
 */
public class QueuedOutputStream extends OutputStream
{
	/** The buffer drained by the tunnel */
	private final CircularBuffer buf;

	/**
	 * @param buf the buffer drained by the tunnel
	 */
	public QueuedOutputStream(CircularBuffer buf)
	{
		this.buf = buf;
	}

	@Override
	public void write(int b) throws IOException
	{
		write(new byte[] {(byte) b}, 0, 1);
	}

	@Override
	public void write(byte[] b, int off, int len) throws IOException
	{
		buf.write(b, off, len);
	}
}
