package com.dormelio.net.http;

import java.io.EOFException;
import java.io.IOException;
import java.io.InterruptedIOException;
import java.net.SocketTimeoutException;

/**
 * A bounded byte queue between a writer thread and a reader thread. Reads
 * block until data arrives (or the read timeout ends); writes block while
 * the buffer is full. A posted exception is thrown to the side chosen by
 * the exception mode.
 */
public class CircularBuffer
{
	/** The bytes */
	private final byte[] data;
	/** Index of the next byte to read */
	private int head = 0;
	/** Bytes held */
	private int count = 0;
	/** 1: posted exceptions go to the reader, 2: to the writer */
	private int exceptionMode = 1;
	/** Read timeout in milliseconds, 0 for none */
	private int readTimeout = 0;
	/** The posted exception, or null */
	private IOException posted = null;
	/** Set once closed */
	private boolean closed = false;

	/**
	 * @param size the capacity in bytes
	 */
	public CircularBuffer(int size)
	{
		data = new byte[size];
	}

	/**
	 * @param mode 1 to throw posted exceptions to the reader, 2 to the writer
	 */
	public synchronized void setExceptionMode(int mode)
	{
		exceptionMode = mode;
	}

	/**
	 * @param timeout the read timeout in milliseconds, 0 for none
	 */
	public synchronized void setReadTimeout(int timeout)
	{
		readTimeout = timeout;
	}

	/**
	 * Records a failure of the other side; an EOFException ends the stream.
	 *
	 * @param ex the failure
	 */
	public synchronized void post(IOException ex)
	{
		posted = ex;
		notifyAll();
	}

	/** @return the bytes that can be read without blocking */
	public synchronized int nBytesReadable()
	{
		return count;
	}

	/**
	 * Closes the buffer: readers get the end of stream once it is empty,
	 * writers get an exception.
	 */
	public synchronized void close()
	{
		closed = true;
		notifyAll();
	}

	/**
	 * Appends all the given bytes, waiting for room.
	 *
	 * @param buf the buffer
	 * @param off the offset
	 * @param len the length
	 * @throws IOException if closed or a failure was posted to the writer
	 */
	public synchronized void write(byte[] buf, int off, int len) throws IOException
	{
		while (len > 0)
		{
			checkWriter();
			while (count == data.length)
			{
				waitFor(0);
				checkWriter();
			}
			int tail = (head + count) % data.length;
			int n = Math.min(len, Math.min(data.length - count, data.length - tail));
			System.arraycopy(buf, off, data, tail, n);
			count += n;
			off += n;
			len -= n;
			notifyAll();
		}
	}

	/**
	 * Reads at least one byte, waiting for data.
	 *
	 * @param buf the buffer
	 * @param off the offset
	 * @param len the most to read
	 * @return bytes read, or -1 at the end of the stream
	 * @throws IOException a failure posted to the reader, or a read timeout
	 */
	public synchronized int read(byte[] buf, int off, int len) throws IOException
	{
		if (len == 0)
		{
			return 0;
		}
		long deadline = readTimeout > 0 ? System.currentTimeMillis() + readTimeout : 0;
		while (count == 0)
		{
			if (posted != null && exceptionMode == 1)
			{
				if (posted instanceof EOFException)
				{
					return -1;
				}
				throw posted;
			}
			if (closed)
			{
				return -1;
			}
			long delay = 0;
			if (deadline > 0)
			{
				delay = deadline - System.currentTimeMillis();
				if (delay <= 0)
				{
					throw new SocketTimeoutException("Read timed out");
				}
			}
			waitFor(delay);
		}
		int n = Math.min(len, Math.min(count, data.length - head));
		System.arraycopy(data, head, buf, off, n);
		head = (head + n) % data.length;
		count -= n;
		notifyAll();
		return n;
	}

	/**
	 * @throws IOException if writing can no longer succeed
	 */
	private void checkWriter() throws IOException
	{
		if (posted != null && exceptionMode == 2)
		{
			throw posted;
		}
		if (closed)
		{
			throw new IOException("Stream is closed");
		}
	}

	/**
	 * @param delay the most to wait in milliseconds, 0 for no limit
	 * @throws IOException if interrupted
	 */
	private void waitFor(long delay) throws IOException
	{
		try
		{
			wait(delay);
		}
		catch (InterruptedException ex)
		{
			throw new InterruptedIOException();
		}
	}
}
