package com.dormelio.net.http;

import com.dormelio.net.Endpoint;

import java.io.IOException;
import java.io.InterruptedIOException;
import java.io.OutputStream;

/**
 * Writes a streaming (full duplex) tunnel through whichever write connection
 * is attached to its handler, waiting for one when none is.
 */
public class ConnectionOutputStream extends OutputStream
{
	/** The tunnel end */
	private final HttpDataHandler handler;

	/**
	 * @param handler the tunnel end
	 */
	public ConnectionOutputStream(HttpDataHandler handler)
	{
		this.handler = handler;
	}

	@Override
	public void write(int b) throws IOException
	{
		write(new byte[] {(byte) b}, 0, 1);
	}

	@Override
	public void write(byte[] b, int off, int len) throws IOException
	{
		HttpConnection c;
		Object lock = handler.getWriteLock();
		// The closed check is made outside the lock, since close takes the
		// endpoint lock before the write lock.
		while ((c = handler.getWriteConnection()) == null)
		{
			if (((Endpoint) handler).isClosed())
			{
				throw new IOException("Stream is closed");
			}
			synchronized (lock)
			{
				if (handler.getWriteConnection() == null)
				{
					try
					{
						lock.wait(200);
					}
					catch (InterruptedException ex)
					{
						throw new InterruptedIOException();
					}
				}
			}
		}
		try
		{
			c.write(b, off, len);
		}
		catch (IOException ex)
		{
			handler.postException(c, ex);
			throw ex;
		}
	}
}
