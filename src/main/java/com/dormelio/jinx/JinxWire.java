package com.dormelio.jinx;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.EOFException;
import java.io.IOException;
import java.io.OutputStream;
import java.util.concurrent.LinkedBlockingQueue;

/**
 * The frames spoken between a jinx {@link Client} and a conference server over an endpoint's
 * streams. A frame is an int length followed by that many bytes, the first of which is the frame
 * type. Addresses are shorts: 0 is the server, -2 everybody else, -4 everybody else in the
 * sender's group.
 */
public final class JinxWire
{
	/** Client to server: UTF name, boolean hosted (a server-side responder). */
	public static final byte HELLO = 1;
	/** Server to client: short own address. */
	public static final byte WELCOME = 2;
	/** Server to client: the initial state has been sent. */
	public static final byte READY = 3;
	/** Server to client: short address, UTF name, boolean visible, short group. */
	public static final byte CLIENT_ADD = 4;
	/** Server to client: short address. */
	public static final byte CLIENT_REMOVE = 5;
	/** Both ways: short address, short group. */
	public static final byte CLIENT_GROUP = 6;
	/** Server to client: short group, UTF name (new or renamed group). */
	public static final byte GROUP_SET = 7;
	/** Client to server: UTF name of a new group. */
	public static final byte GROUP_CREATE = 8;
	/** Client to server: short group, UTF new name. */
	public static final byte GROUP_RENAME = 9;
	/** Both ways: short group. */
	public static final byte GROUP_DELETE = 10;
	/** Both ways: byte scope, short client or group, UTF name, value. */
	public static final byte PROPERTY = 11;
	/** Client to server: UTF channel name, byte priority. */
	public static final byte CHANNEL_OPEN = 12;
	/** Server to client: short channel id, UTF channel name. */
	public static final byte CHANNEL_UP = 13;
	/** Client to server: short channel id. */
	public static final byte CHANNEL_CLOSE = 14;
	/** Both ways: short channel, short source, short destination, byte command, int n, n bytes. */
	public static final byte DATA = 15;

	/** Property scope of a client property */
	public static final byte SCOPE_CLIENT = 0;
	/** Property scope of a session property */
	public static final byte SCOPE_SESSION = 1;
	/** Property scope of a group property */
	public static final byte SCOPE_GROUP = 2;

	/** Destination of everybody but the sender */
	public static final short TO_OTHERS = -2;
	/** Destination of everybody but the sender in the sender's group */
	public static final short TO_GROUP = -4;

	private JinxWire()
	{
	}

	/**
	 * One frame being written; its first byte is the frame type.
	 */
	public static final class Frame extends DataOutputStream
	{
		/**
		 * Starts a frame of the given type.
		 */
		public Frame(byte type)
		{
			super(new ByteArrayOutputStream());
			try
			{
				writeByte(type);
			}
			catch (IOException ex)
			{
				throw new IllegalStateException(ex);
			}
		}

		/**
		 * Returns the bytes written so far.
		 */
		public byte[] bytes()
		{
			return ((ByteArrayOutputStream) out).toByteArray();
		}
	}

	/**
	 * Reads one frame.
	 *
	 * @return a stream over the frame, positioned at its type byte
	 * @throws IOException if the length is negative, at the end of the stream or on a read error
	 */
	public static DataInputStream read(DataInputStream in) throws IOException
	{
		return new DataInputStream(new ByteArrayInputStream(readBytes(in)));
	}

	/**
	 * Reads an int length, then that many bytes. The array grows as the bytes arrive, so a length
	 * that no data follows takes no memory.
	 *
	 * @throws IOException if the length is negative, at the end of the stream or on a read error
	 */
	public static byte[] readBytes(DataInputStream in) throws IOException
	{
		int length = readLength(in);
		byte[] bytes = in.readNBytes(length);
		if (bytes.length < length)
		{
			throw new EOFException();
		}
		return bytes;
	}

	/**
	 * Reads an int length.
	 *
	 * @throws IOException if it is negative, at the end of the stream or on a read error
	 */
	public static int readLength(DataInputStream in) throws IOException
	{
		int length = in.readInt();
		if (length < 0)
		{
			throw new IOException("Negative length " + length);
		}
		return length;
	}

	/**
	 * Writes a property value: null, Boolean, Byte, Short, Integer, Long, Character, String or
	 * short[].
	 */
	public static void writeValue(DataOutputStream out, Object v) throws IOException
	{
		if (v == null)
		{
			out.writeByte(0);
		}
		else if (v instanceof Boolean)
		{
			out.writeByte(1);
			out.writeBoolean((Boolean) v);
		}
		else if (v instanceof Byte)
		{
			out.writeByte(2);
			out.writeByte((Byte) v);
		}
		else if (v instanceof Short)
		{
			out.writeByte(3);
			out.writeShort((Short) v);
		}
		else if (v instanceof Integer)
		{
			out.writeByte(4);
			out.writeInt((Integer) v);
		}
		else if (v instanceof Long)
		{
			out.writeByte(5);
			out.writeLong((Long) v);
		}
		else if (v instanceof Character)
		{
			out.writeByte(6);
			out.writeChar((Character) v);
		}
		else if (v instanceof String)
		{
			out.writeByte(7);
			out.writeUTF((String) v);
		}
		else if (v instanceof short[])
		{
			short[] a = (short[]) v;
			if (a.length > 0xFFFF)
			{
				throw new IOException("Property value array too long: " + a.length);
			}
			out.writeByte(8);
			out.writeShort(a.length);
			for (short s : a)
			{
				out.writeShort(s);
			}
		}
		else
		{
			throw new IOException("Property value of an unsupported type: " + v.getClass().getName());
		}
	}

	/**
	 * Reads a property value written by {@link #writeValue}.
	 */
	public static Object readValue(DataInputStream in) throws IOException
	{
		byte tag = in.readByte();
		switch (tag)
		{
			case 0:
				return null;
			case 1:
				return in.readBoolean();
			case 2:
				return in.readByte();
			case 3:
				return in.readShort();
			case 4:
				return in.readInt();
			case 5:
				return in.readLong();
			case 6:
				return in.readChar();
			case 7:
				return in.readUTF();
			case 8:
				short[] a = new short[in.readUnsignedShort()];
				for (int i = 0; i < a.length; i++)
				{
					a[i] = in.readShort();
				}
				return a;
			default:
				throw new IOException("Unknown property value tag " + tag);
		}
	}

	/**
	 * Writes frames to one stream on its own thread, so that a slow peer never holds up the
	 * thread that sends. Frames queued together are written together and flushed once the
	 * queue is empty or {@link JinxTuning#TransceiverStack} bytes are waiting.
	 */
	public static final class Sender implements Runnable
	{
		private static final byte[] END = new byte[0];

		private final LinkedBlockingQueue<byte[]> queue = new LinkedBlockingQueue<byte[]>();
		private final DataOutputStream out;
		private final Thread thread;
		private volatile boolean closed = false;

		/**
		 * Starts a sender on a stream.
		 *
		 * @param os the stream to write
		 * @param name the name of the sending thread
		 */
		public Sender(OutputStream os, String name)
		{
			out = new DataOutputStream(os);
			thread = new Thread(this, name);
			thread.setDaemon(true);
			thread.start();
		}

		/**
		 * Queues a frame; dropped once the sender is closed.
		 */
		public void send(Frame frame)
		{
			if (!closed)
			{
				queue.add(frame.bytes());
			}
		}

		/**
		 * Stops the sender after the frames already queued are written.
		 */
		public void close()
		{
			closed = true;
			queue.add(END);
		}

		/**
		 * Writes the queued frames until closed or the stream fails.
		 */
		public void run()
		{
			int limit = Math.max(1, JinxTuning.TransceiverStack.getIntValue());
			try
			{
				while (true)
				{
					byte[] f = queue.take();
					int stacked = 0;
					while (f != null && f != END)
					{
						out.writeInt(f.length);
						out.write(f);
						stacked += f.length + 4;
						f = stacked < limit ? queue.poll() : null;
					}
					out.flush();
					if (f == END)
					{
						return;
					}
				}
			}
			catch (InterruptedException ex)
			{
				// ends the sender
			}
			catch (IOException ex)
			{
				// the link has ended; its reader sees that too
			}
			finally
			{
				closed = true;
				queue.clear();
			}
		}
	}
}
