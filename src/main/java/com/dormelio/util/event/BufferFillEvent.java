package com.dormelio.util.event;

import java.util.EventObject;

/**
 * A step of a buffer fill: 1 write, 2 reset, 3 done, 4 failed.
 */
public class BufferFillEvent extends EventObject
{
	/** The kind of step */
	private final int type;

	/** Bytes filled so far */
	private final long filled;

	/** Total length, as known */
	private final long length;

	/** The data of a write, else null */
	private final byte[] data;

	/** Number of bytes of {@link #data}, else -1 */
	private final int count;

	/**
	 * Creates an event.
	 *
	 * @param source the buffer
	 * @param type 1 write, 2 reset, 3 done, 4 failed
	 * @param filled bytes filled so far
	 * @param length total length, as known
	 * @param data the data of a write, else null
	 * @param count number of bytes of data, else -1
	 */
	public BufferFillEvent(Object source, int type, long filled, long length, byte[] data,
			int count)
	{
		super(source);
		this.type = type;
		this.filled = filled;
		this.length = length;
		this.data = data;
		this.count = count;
	}

	/**
	 * @return the kind of step: 1 write, 2 reset, 3 done, 4 failed
	 */
	public int getType()
	{
		return type;
	}

	/**
	 * @return bytes filled so far
	 */
	public long getFilled()
	{
		return filled;
	}

	/**
	 * @return total length, as known
	 */
	public long getLength()
	{
		return length;
	}

	/**
	 * @return the data of a write, else null
	 */
	public byte[] getData()
	{
		return data;
	}

	/**
	 * @return number of bytes of data, else -1
	 */
	public int getCount()
	{
		return count;
	}
}
