package com.dormelio.jinx;

import com.dormelio.util.ObjectPool;
import com.dormelio.util.PooledObject;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;

/**
 * One message on a channel: a command byte and data, with the address it comes from or goes to.
 * Events are pooled: get one with {@link #getInstance}, and {@link #dispose} it when done. A
 * channel disposes the events it sends and those it has handed to its listener.
 */
public class ChannelDataEvent extends PooledObject
{
	private Object source;
	private short address;
	private short sourceAddress;
	private byte command;
	private final ByteArrayOutputStream data = new ByteArrayOutputStream();

	/**
	 * Used by the pool only; see {@link #getInstance}.
	 */
	public ChannelDataEvent()
	{
	}

	/**
	 * Returns an event to send.
	 *
	 * @param src the object that makes it
	 * @param dest the destination address (0 the server, -2 everybody else, -4 everybody else in
	 *        the sender's group)
	 * @param cmd the command
	 */
	public static ChannelDataEvent getInstance(Object src, short dest, byte cmd)
	{
		ChannelDataEvent e = (ChannelDataEvent) ObjectPool.getInstance(ChannelDataEvent.class).alloc();
		e.source = src;
		e.address = dest;
		e.command = cmd;
		return e;
	}

	/**
	 * Returns an event to send, holding the given data.
	 */
	public static ChannelDataEvent getInstance(Object src, short dest, byte cmd, byte[] bytes)
	{
		ChannelDataEvent e = getInstance(src, dest, cmd);
		e.data.write(bytes, 0, bytes.length);
		return e;
	}

	/**
	 * Returns an event that arrived from an address.
	 */
	static ChannelDataEvent received(Object src, short from, short dest, byte cmd, byte[] bytes, int off, int len)
	{
		ChannelDataEvent e = getInstance(src, dest, cmd);
		e.sourceAddress = from;
		e.data.write(bytes, off, len);
		return e;
	}

	/**
	 * Returns the object that made the event.
	 */
	public Object getSource()
	{
		return source;
	}

	/**
	 * Returns the command.
	 */
	public byte getCommand()
	{
		return command;
	}

	/**
	 * Returns the address the event came from.
	 */
	public short getSourceAddress()
	{
		return sourceAddress;
	}

	/**
	 * Returns the destination address.
	 */
	short getDestination()
	{
		return address;
	}

	/**
	 * Returns the data.
	 */
	byte[] getData()
	{
		return data.toByteArray();
	}

	/**
	 * Returns a stream that reads the data from its start.
	 */
	public DataInputStream read()
	{
		return new DataInputStream(new ByteArrayInputStream(data.toByteArray()));
	}

	/**
	 * Returns a stream that appends to the data.
	 */
	public DataOutputStream write()
	{
		return new DataOutputStream(data);
	}

	/**
	 * Returns a pooled copy of this event, to be disposed by its holder.
	 */
	public ChannelDataEvent clone()
	{
		ChannelDataEvent e = getInstance(source, address, command);
		e.sourceAddress = sourceAddress;
		e.data.write(data.toByteArray(), 0, data.size());
		return e;
	}

	/**
	 * Clears the event for reuse.
	 */
	public void poCleanup()
	{
		source = null;
		address = 0;
		sourceAddress = 0;
		command = 0;
		data.reset();
	}
}
