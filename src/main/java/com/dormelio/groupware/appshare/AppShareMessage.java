package com.dormelio.groupware.appshare;

import com.dormelio.jinx.ChannelDataEvent;
import com.dormelio.util.I18nMessage;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

/**
 * One application sharing message: a command of {@link AppShareProtocol} and its data, with the
 * sender and the handler of a message that arrived. Numbers in the data are big-endian. Messages
 * whose data no code reads keep it as it came.
 */
public abstract class AppShareMessage
{
	/** Urgency of every message sent. */
	private static final byte URGENCY = 1;

	private final byte command;
	private short sender = 0;
	private AppShareMessageHandler handler = null;

	/** The data after the command byte. */
	protected final byte[] data;

	/**
	 * Creates a message.
	 *
	 * @param command the command
	 * @param data the data
	 */
	protected AppShareMessage(int command, byte[] data)
	{
		this.command = (byte) command;
		this.data = data;
	}

	/**
	 * Builds the message of a channel event that arrived.
	 *
	 * @param e the event
	 * @param h the handler it is dispatched to
	 * @return the message
	 */
	public static AppShareMessage construct(ChannelDataEvent e, AppShareMessageHandler h)
	{
		AppShareMessage msg = construct(e.getCommand(), e.read(), h);
		msg.sender = e.getSourceAddress();
		return msg;
	}

	/**
	 * Builds a message from its command and data.
	 *
	 * @param cmd the command
	 * @param strm the data
	 * @param h the handler it is dispatched to, or null
	 * @return the message
	 */
	public static AppShareMessage construct(byte cmd, DataInputStream strm, AppShareMessageHandler h)
	{
		byte[] d;
		try
		{
			d = strm.readAllBytes();
		}
		catch (IOException ex)
		{
			throw new IllegalStateException(ex);
		}
		AppShareMessage msg;
		switch (cmd)
		{
			case AppShareProtocol.START_CMD: msg = new Start(d); break;
			case AppShareProtocol.START_ACK_CMD: msg = new StartAck(d); break;
			case AppShareProtocol.STOP_CMD: msg = new Stop(d); break;
			case AppShareProtocol.FRONT_CMD: msg = new Front(d); break;
			case AppShareProtocol.REFRESH_CMD: msg = new Refresh(d); break;
			case AppShareProtocol.FLUSH_CMD: msg = new Flush(d); break;
			case AppShareProtocol.FLUSH_ACK_CMD: msg = new FlushAck(d); break;
			case AppShareProtocol.AOI_MOVE_CMD: msg = new AOIMove(d); break;
			case AppShareProtocol.AOI_ADD_CMD: msg = new AOIAdd(d); break;
			case AppShareProtocol.AOI_REMOVE_CMD: msg = new AOIRemove(d); break;
			case AppShareProtocol.SCREEN_DATA_CMD: msg = new ScreenData(d); break;
			case AppShareProtocol.DATA_ACK_CMD: msg = new ScreenDataAck(d); break;
			case AppShareProtocol.CURSOR_CMD: msg = new Cursor(d); break;
			case AppShareProtocol.CONTROL_GRANT_CMD: msg = new Control(d); break;
			case AppShareProtocol.CONTROL_RELEASE_CMD: msg = new Release(d); break;
			case AppShareProtocol.CONTROL_REVOKE_CMD: msg = new Revoke(d); break;
			case AppShareProtocol.MOUSE_MOVE_CMD: msg = new MouseMove(d); break;
			case AppShareProtocol.MOUSE_DOWN_CMD:
			case AppShareProtocol.MOUSE_UP_CMD:
			case AppShareProtocol.MOUSE_DRAG_CMD:
			case AppShareProtocol.MOUSE_CLICK_CMD: msg = new Mouse(cmd, d); break;
			case AppShareProtocol.SCROLL_WHEEL_CMD: msg = new ScrollWheel(d); break;
			case AppShareProtocol.KEY_CMD: msg = new Key(d); break;
			case AppShareProtocol.SUBSCRIBE_CMD: msg = new Subscribe(d); break;
			case AppShareProtocol.STATUS_CMD: msg = new Status(d); break;
			case AppShareProtocol.WINDOW_CHANGE_CMD: msg = new WindowChange(d); break;
			case AppShareProtocol.CACHE_CHANGE_CMD: msg = new CacheChange(d); break;
			case AppShareProtocol.CHANGE_ACK_CMD: msg = new ChangeAck(d); break;
			case AppShareProtocol.REMOTE_START_CMD: msg = new RemoteStart(d); break;
			case AppShareProtocol.REMOTE_REPLY_CMD: msg = new RemoteReply(d); break;
			default: msg = new Other(cmd, d); break;
		}
		msg.handler = h;
		return msg;
	}

	/**
	 * Sends the message.
	 *
	 * @param to the destination address (0 the sharing host)
	 * @param h the handler that sends it
	 */
	public void send(short to, AppShareMessageHandler h)
	{
		h.sendMessage(ChannelDataEvent.getInstance(this, to, command, data), URGENCY);
	}

	/**
	 * Returns the bytes the message counts toward the flow-control window: those of screen data.
	 *
	 * @return the byte count
	 */
	public int getWindowLength()
	{
		return 0;
	}

	/**
	 * Returns the address the message came from.
	 *
	 * @return the sender
	 */
	public short getSender()
	{
		return sender;
	}

	/**
	 * Returns the handler the message is dispatched to.
	 *
	 * @return the handler, or null
	 */
	public AppShareMessageHandler getHandler()
	{
		return handler;
	}

	/**
	 * Returns the command.
	 *
	 * @return the command
	 */
	public byte getCommand()
	{
		return command;
	}

	/**
	 * Hands the message to its handler's method for its kind.
	 */
	public abstract void dispatch();

	/**
	 * Describes the message for tracing.
	 *
	 * @return the command's name and the data
	 */
	public String toString()
	{
		return AppShareProtocol.getCommandString(command) + describe();
	}

	/**
	 * Describes the data.
	 *
	 * @return its length, or nothing when there is none
	 */
	String describe()
	{
		return data.length == 0 ? "" : " [" + data.length + " bytes]";
	}

	/** Returns the big-endian int at an offset of the data. */
	int intAt(int off)
	{
		return (data[off] & 0xFF) << 24 | (data[off + 1] & 0xFF) << 16 | (data[off + 2] & 0xFF) << 8 | data[off + 3] & 0xFF;
	}

	/** Returns the big-endian short at an offset of the data. */
	short shortAt(int off)
	{
		return (short) ((data[off] & 0xFF) << 8 | data[off + 1] & 0xFF);
	}

	/** Returns the ints as big-endian bytes. */
	static byte[] ints(int... values)
	{
		byte[] b = new byte[values.length * 4];
		for (int i = 0; i < b.length; i++)
		{
			b[i] = (byte) (values[i / 4] >> (24 - 8 * (i % 4)));
		}
		return b;
	}

	/**
	 * The host starts sharing: the receive window and history cache sizes, the background colour
	 * and a description for the recording index.
	 */
	public static final class Start extends AppShareMessage
	{
		Start(byte[] d)
		{
			super(AppShareProtocol.START_CMD, d);
		}

		/**
		 * Creates a start.
		 *
		 * @param windowSize the receive window in bytes
		 * @param cacheSize the history cache size in tiles
		 * @param baseColour the background colour (5:5:5)
		 * @param detail what is shared, or null
		 */
		public Start(int windowSize, int cacheSize, short baseColour, I18nMessage detail)
		{
			super(AppShareProtocol.START_CMD, pack(windowSize, cacheSize, baseColour, detail));
		}

		private static byte[] pack(int windowSize, int cacheSize, short baseColour, I18nMessage detail)
		{
			ByteArrayOutputStream b = new ByteArrayOutputStream();
			DataOutputStream out = new DataOutputStream(b);
			try
			{
				out.writeInt(windowSize);
				out.writeInt(cacheSize);
				out.writeShort(baseColour);
				if (detail != null)
				{
					out.writeUTF(detail.getKey() == null ? "" : detail.getKey());
					out.writeUTF(detail.toString());
				}
			}
			catch (IOException ex)
			{
				throw new IllegalStateException(ex);
			}
			return b.toByteArray();
		}

		/** @return the receive window in bytes */
		public int getWindowSize()
		{
			return intAt(0);
		}

		/** @return the history cache size in tiles */
		public int getCacheSize()
		{
			return intAt(4);
		}

		/** @return the background colour */
		public short getBaseColour()
		{
			return shortAt(8);
		}

		/** @return what is shared, or null */
		public I18nMessage getDetail()
		{
			if (data.length <= 10)
			{
				return null;
			}
			DataInputStream in = new DataInputStream(new ByteArrayInputStream(data, 10, data.length - 10));
			try
			{
				return new I18nMessage(in.readUTF(), in.readUTF());
			}
			catch (IOException ex)
			{
				throw new IllegalStateException(ex);
			}
		}

		/** {@inheritDoc} */
		public void dispatch()
		{
			getHandler().handleStart(this);
		}

		String describe()
		{
			return " window=" + getWindowSize() + " cache=" + getCacheSize() + " base=" + Integer.toHexString(getBaseColour() & 0xFFFF)
					+ " detail=" + getDetail();
		}
	}

	/**
	 * A receiver accepts a start with the cache and window sizes it took.
	 */
	public static final class StartAck extends AppShareMessage
	{
		StartAck(byte[] d)
		{
			super(AppShareProtocol.START_ACK_CMD, d);
		}

		/**
		 * Creates the acknowledgement.
		 *
		 * @param cache the history cache size
		 * @param window the receive window size
		 */
		public StartAck(int cache, int window)
		{
			super(AppShareProtocol.START_ACK_CMD, ints(cache, window));
		}

		/** {@inheritDoc} */
		public void dispatch()
		{
			getHandler().handleStartAck(this);
		}

		String describe()
		{
			return " cache=" + intAt(0) + " window=" + intAt(4);
		}
	}

	/** Sharing stops. */
	public static final class Stop extends AppShareMessage
	{
		Stop(byte[] d)
		{
			super(AppShareProtocol.STOP_CMD, d);
		}

		/** Creates a stop. */
		public Stop()
		{
			this(new byte[0]);
		}

		/** {@inheritDoc} */
		public void dispatch()
		{
			getHandler().handleStop(this);
		}
	}

	/** The shared window comes to the front. */
	public static final class Front extends AppShareMessage
	{
		Front(byte[] d)
		{
			super(AppShareProtocol.FRONT_CMD, d);
		}

		/** {@inheritDoc} */
		public void dispatch()
		{
			getHandler().handleFront(this);
		}
	}

	/** The screen is sent again. */
	public static final class Refresh extends AppShareMessage
	{
		Refresh(byte[] d)
		{
			super(AppShareProtocol.REFRESH_CMD, d);
		}

		/** {@inheritDoc} */
		public void dispatch()
		{
			getHandler().handleRefresh(this);
		}
	}

	/** A receiver could not decode and asks for a fresh start of the tile history. */
	public static final class Flush extends AppShareMessage
	{
		Flush(byte[] d)
		{
			super(AppShareProtocol.FLUSH_CMD, d);
		}

		/** Creates a flush request. */
		public Flush()
		{
			this(new byte[0]);
		}

		/** {@inheritDoc} */
		public void dispatch()
		{
			getHandler().handleFlush(this);
		}
	}

	/** The history has been flushed. */
	public static final class FlushAck extends AppShareMessage
	{
		FlushAck(byte[] d)
		{
			super(AppShareProtocol.FLUSH_ACK_CMD, d);
		}

		/** Creates a flush acknowledgement. */
		public FlushAck()
		{
			this(new byte[0]);
		}

		/** {@inheritDoc} */
		public void dispatch()
		{
			getHandler().handleFlushAck(this);
		}
	}

	/** An area of interest is added. */
	public static final class AOIAdd extends AppShareMessage
	{
		AOIAdd(byte[] d)
		{
			super(AppShareProtocol.AOI_ADD_CMD, d);
		}

		/** {@inheritDoc} */
		public void dispatch()
		{
			getHandler().handleAOIAdd(this);
		}
	}

	/** An area of interest is removed. */
	public static final class AOIRemove extends AppShareMessage
	{
		AOIRemove(byte[] d)
		{
			super(AppShareProtocol.AOI_REMOVE_CMD, d);
		}

		/** {@inheritDoc} */
		public void dispatch()
		{
			getHandler().handleAOIRemove(this);
		}
	}

	/** An area of interest moves. */
	public static final class AOIMove extends AppShareMessage
	{
		AOIMove(byte[] d)
		{
			super(AppShareProtocol.AOI_MOVE_CMD, d);
		}

		/** {@inheritDoc} */
		public void dispatch()
		{
			getHandler().handleAOIMove(this);
		}
	}

	/** Screen tiles, one encoded tile definition after another. */
	public static final class ScreenData extends AppShareMessage
	{
		/**
		 * Creates screen data.
		 *
		 * @param tileData the encoded tile definitions
		 */
		public ScreenData(byte[] tileData)
		{
			super(AppShareProtocol.SCREEN_DATA_CMD, tileData);
		}

		/** @return the encoded tile definitions */
		public byte[] getTileData()
		{
			return data;
		}

		/** {@inheritDoc} */
		public int getWindowLength()
		{
			return data.length;
		}

		/** {@inheritDoc} */
		public void dispatch()
		{
			getHandler().handleScreenData(this);
		}
	}

	/** A receiver acknowledges screen data bytes (at most 65535), opening the window again. */
	public static final class ScreenDataAck extends AppShareMessage
	{
		ScreenDataAck(byte[] d)
		{
			super(AppShareProtocol.DATA_ACK_CMD, d);
		}

		/**
		 * Creates an acknowledgement.
		 *
		 * @param bytes the bytes acknowledged
		 */
		public ScreenDataAck(int bytes)
		{
			super(AppShareProtocol.DATA_ACK_CMD, new byte[] { (byte) (bytes >> 8), (byte) bytes });
		}

		/** @return the bytes acknowledged */
		public int getBytes()
		{
			return shortAt(0) & 0xFFFF;
		}

		/** {@inheritDoc} */
		public void dispatch()
		{
			getHandler().handleScreenDataAck(this);
		}

		String describe()
		{
			return " " + getBytes();
		}
	}

	/** The cursor changes. */
	public static final class Cursor extends AppShareMessage
	{
		Cursor(byte[] d)
		{
			super(AppShareProtocol.CURSOR_CMD, d);
		}

		/** {@inheritDoc} */
		public void dispatch()
		{
			getHandler().handleCursor(this);
		}
	}

	/** Remote control is granted to a user. */
	public static final class Control extends AppShareMessage
	{
		Control(byte[] d)
		{
			super(AppShareProtocol.CONTROL_GRANT_CMD, d);
		}

		/** @return the address of the user granted control */
		public short getUser()
		{
			return shortAt(0);
		}

		/** {@inheritDoc} */
		public void dispatch()
		{
			getHandler().handleControl(this);
		}

		String describe()
		{
			return " user=" + getUser();
		}
	}

	/** Remote control is given back. */
	public static final class Release extends AppShareMessage
	{
		Release(byte[] d)
		{
			super(AppShareProtocol.CONTROL_RELEASE_CMD, d);
		}

		/** Creates a release. */
		public Release()
		{
			this(new byte[0]);
		}

		/** {@inheritDoc} */
		public void dispatch()
		{
			getHandler().handleRelease(this);
		}
	}

	/** Remote control is taken away. */
	public static final class Revoke extends AppShareMessage
	{
		Revoke(byte[] d)
		{
			super(AppShareProtocol.CONTROL_REVOKE_CMD, d);
		}

		/** {@inheritDoc} */
		public void dispatch()
		{
			getHandler().handleRevoke(this);
		}
	}

	/** The mouse moves. */
	public static final class MouseMove extends AppShareMessage
	{
		MouseMove(byte[] d)
		{
			super(AppShareProtocol.MOUSE_MOVE_CMD, d);
		}

		/** {@inheritDoc} */
		public void dispatch()
		{
			getHandler().handleMouseMove(this);
		}
	}

	/** A mouse button goes down or up, drags or clicks, by its command. */
	public static final class Mouse extends AppShareMessage
	{
		Mouse(byte cmd, byte[] d)
		{
			super(cmd, d);
		}

		/** {@inheritDoc} */
		public void dispatch()
		{
			switch (getCommand())
			{
				case AppShareProtocol.MOUSE_DOWN_CMD:
					getHandler().handleMouseDown(this);
					break;
				case AppShareProtocol.MOUSE_UP_CMD:
					getHandler().handleMouseUp(this);
					break;
				case AppShareProtocol.MOUSE_DRAG_CMD:
					getHandler().handleMouseDrag(this);
					break;
				default:
					getHandler().handleMouseClick(this);
					break;
			}
		}
	}

	/** The scroll wheel turns. */
	public static final class ScrollWheel extends AppShareMessage
	{
		ScrollWheel(byte[] d)
		{
			super(AppShareProtocol.SCROLL_WHEEL_CMD, d);
		}

		/** {@inheritDoc} */
		public void dispatch()
		{
			getHandler().handleScrollWheel(this);
		}
	}

	/** A key is pressed or released. */
	public static final class Key extends AppShareMessage
	{
		Key(byte[] d)
		{
			super(AppShareProtocol.KEY_CMD, d);
		}

		/** {@inheritDoc} */
		public void dispatch()
		{
			getHandler().handleKey(this);
		}
	}

	/** A subscription to status updates. */
	public static final class Subscribe extends AppShareMessage
	{
		Subscribe(byte[] d)
		{
			super(AppShareProtocol.SUBSCRIBE_CMD, d);
		}

		/** {@inheritDoc} */
		public void dispatch()
		{
			getHandler().handleSubscribe(this);
		}

		/**
		 * One subscription: a status code of {@link AppShareProtocol} and its arguments in order.
		 */
		public static class Request
		{
			private final int statusCode;
			private final List<Object> args = new ArrayList<Object>();

			/**
			 * Creates a request.
			 *
			 * @param statusCode the status subscribed to
			 */
			public Request(int statusCode)
			{
				this.statusCode = statusCode;
			}

			/**
			 * Adds the next argument.
			 *
			 * @param arg the argument
			 */
			public void addArg(Object arg)
			{
				args.add(arg);
			}

			/**
			 * Describes the request.
			 *
			 * @return the status name and the arguments
			 */
			public String toString()
			{
				return AppShareProtocol.getStatusString(statusCode) + args;
			}
		}
	}

	/** A status update. */
	public static final class Status extends AppShareMessage
	{
		Status(byte[] d)
		{
			super(AppShareProtocol.STATUS_CMD, d);
		}

		/** {@inheritDoc} */
		public void dispatch()
		{
			getHandler().handleStatus(this);
		}
	}

	/** The host changes the receive window size. */
	public static final class WindowChange extends AppShareMessage
	{
		WindowChange(byte[] d)
		{
			super(AppShareProtocol.WINDOW_CHANGE_CMD, d);
		}

		/** @return the new window size in bytes */
		public int getWindowSize()
		{
			return intAt(0);
		}

		/** {@inheritDoc} */
		public void dispatch()
		{
			getHandler().handleWindowChange(this);
		}

		String describe()
		{
			return " " + getWindowSize();
		}
	}

	/** The history cache size changes. */
	public static final class CacheChange extends AppShareMessage
	{
		CacheChange(byte[] d)
		{
			super(AppShareProtocol.CACHE_CHANGE_CMD, d);
		}

		/**
		 * Creates a cache change.
		 *
		 * @param cacheSize the new size in tiles
		 */
		public CacheChange(int cacheSize)
		{
			super(AppShareProtocol.CACHE_CHANGE_CMD, ints(cacheSize));
		}

		/** @return the new size in tiles */
		public int getCacheSize()
		{
			return intAt(0);
		}

		/** {@inheritDoc} */
		public void dispatch()
		{
			getHandler().handleCacheChange(this);
		}

		String describe()
		{
			return " " + getCacheSize();
		}
	}

	/** A change (by its command) is acknowledged with the value taken. */
	public static final class ChangeAck extends AppShareMessage
	{
		ChangeAck(byte[] d)
		{
			super(AppShareProtocol.CHANGE_ACK_CMD, d);
		}

		/**
		 * Creates an acknowledgement.
		 *
		 * @param cmd the command of the change
		 * @param value the value taken
		 */
		public ChangeAck(byte cmd, int value)
		{
			super(AppShareProtocol.CHANGE_ACK_CMD, new byte[] { cmd, (byte) (value >> 24), (byte) (value >> 16), (byte) (value >> 8),
					(byte) value });
		}

		/** {@inheritDoc} */
		public void dispatch()
		{
			getHandler().handleChangeAck(this);
		}

		String describe()
		{
			return " " + AppShareProtocol.getCommandString(data[0]) + "=" + intAt(1);
		}
	}

	/** A request to start sharing remotely. */
	public static final class RemoteStart extends AppShareMessage
	{
		RemoteStart(byte[] d)
		{
			super(AppShareProtocol.REMOTE_START_CMD, d);
		}

		/** {@inheritDoc} */
		public void dispatch()
		{
			getHandler().handleRemoteStart(this);
		}
	}

	/** The reply to a remote start. */
	public static final class RemoteReply extends AppShareMessage
	{
		RemoteReply(byte[] d)
		{
			super(AppShareProtocol.REMOTE_REPLY_CMD, d);
		}

		/** {@inheritDoc} */
		public void dispatch()
		{
			getHandler().handleRemoteReply(this);
		}
	}

	/** A command without a message kind of its own; it is not dispatched. */
	private static final class Other extends AppShareMessage
	{
		Other(byte cmd, byte[] d)
		{
			super(cmd, d);
		}

		/** {@inheritDoc} */
		public void dispatch()
		{
		}
	}
}
