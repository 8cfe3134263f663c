package com.dormelio.net.http;

import com.dormelio.net.Endpoint;

import java.io.IOException;
import java.io.InputStream;
import java.io.InterruptedIOException;
import java.net.SocketTimeoutException;

/**
 * Reads a streaming (full duplex) tunnel through whichever read connection
 * is attached to its handler, waiting for one when none is.
 */
public class ConnectionInputStream extends InputStream
{
	/** The tunnel end */
	private final HttpDataHandler handler;
	/** The tunnel end as an endpoint: its timeout and closed state */
	private final Endpoint ep;

	/**
	 * @param handler the tunnel end
	 * @param ep the same tunnel end as an endpoint
	 */
	public ConnectionInputStream(HttpDataHandler handler, Endpoint ep)
	{
		this.handler = handler;
		this.ep = ep;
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
		int timeout = ep.getSoTimeout();
		long deadline = timeout > 0 ? System.currentTimeMillis() + timeout : 0;
		HttpConnection c;
		Object lock = handler.getReadLock();
		// The closed check is made outside the lock, since close takes the
		// endpoint lock before the read lock.
		while ((c = handler.getReadConnection()) == null)
		{
			if (ep.isClosed())
			{
				return -1;
			}
			long delay = 200;
			if (deadline > 0)
			{
				delay = Math.min(delay, deadline - System.currentTimeMillis());
				if (delay <= 0)
				{
					throw new SocketTimeoutException("Read timed out");
				}
			}
			synchronized (lock)
			{
				if (handler.getReadConnection() == null)
				{
					try
					{
						lock.wait(delay);
					}
					catch (InterruptedException ex)
					{
						throw new InterruptedIOException();
					}
				}
			}
		}
		int n;
		try
		{
			n = c.read(b, off, len, timeout);
		}
		catch (InterruptedIOException ex)
		{
			throw ex;
		}
		catch (IOException ex)
		{
			handler.postException(c, ex);
			throw ex;
		}
		if (n < 0)
		{
			handler.readDetach(c, "end of stream");
		}
		return n;
	}
}
