package com.dormelio.groupware.whiteboard;

import com.dormelio.groupware.whiteboard.dataModel.RegisteredTemplate;
import com.dormelio.groupware.whiteboard.conference.WBInputStream;
import com.dormelio.util.log.LogSupport;

import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.Date;

/**
 * Stream reads that name what failed, and small helpers for log texts.
 */
public final class WBUtils
{
	private WBUtils()
	{
	}

	/**
	 * Reads a short; a failure names the value read.
	 */
	public static short readShort(WBInputStream istr, String what) throws IOException
	{
		return read(istr::readShort, what);
	}

	/**
	 * Reads a byte; a failure names the value read.
	 */
	public static byte readByte(WBInputStream istr, String what) throws IOException
	{
		return read(istr::readByte, what);
	}

	/**
	 * Reads an int; a failure names the value read.
	 */
	public static int readInt(WBInputStream istr, String what) throws IOException
	{
		return read(istr::readInt, what);
	}

	/**
	 * Reads a long; a failure names the value read.
	 */
	public static long readLong(WBInputStream istr, String what) throws IOException
	{
		return read(istr::readLong, what);
	}

	/**
	 * Reads a float; a failure names the value read.
	 */
	public static float readFloat(WBInputStream istr, String what) throws IOException
	{
		return read(istr::readFloat, what);
	}

	/**
	 * Reads a UTF string; a failure names the value read.
	 */
	public static String readUTF(WBInputStream istr, String what) throws IOException
	{
		return read(istr::readUTF, what);
	}

	/**
	 * Reads a boolean; a failure names the value read.
	 */
	public static boolean readBoolean(WBInputStream istr, String what) throws IOException
	{
		return read(istr::readBoolean, what);
	}

	/**
	 * Reads a client ID, which travels as a short.
	 */
	public static short readClientId(WBInputStream istr, String what) throws IOException
	{
		return readShort(istr, what);
	}

	/** One read from the stream. */
	private interface Read<T>
	{
		T read() throws IOException;
	}

	private static <T> T read(Read<T> read, String what) throws IOException
	{
		try
		{
			return read.read();
		}
		catch (IOException ex)
		{
			throw new IOException(what + ": " + ex, ex);
		}
	}

	/**
	 * @return the class of the object, with its template name when it has one
	 */
	public static String objectName(Object obj)
	{
		if (obj == null)
		{
			return "null";
		}
		if (obj instanceof RegisteredTemplate)
		{
			return obj.getClass().getSimpleName() + "(" + ((RegisteredTemplate) obj).getName() + ")";
		}
		return obj.getClass().getSimpleName();
	}

	/**
	 * Logs a message with the time and its source.
	 */
	public static void timedLog(String source, String msg)
	{
		LogSupport.message(decodeTime(System.currentTimeMillis()) + " " + source + ": " + msg);
	}

	/**
	 * @return -1, 0 or 1 by the sign of a difference
	 */
	public static int comparison(int difference)
	{
		return Integer.signum(difference);
	}

	/**
	 * @return a time in milliseconds as hours, minutes, seconds and milliseconds
	 */
	public static String decodeTime(long time)
	{
		return new SimpleDateFormat("HH:mm:ss.SSS").format(new Date(time));
	}

	/**
	 * @return a unique ID in hex, or "null"
	 */
	public static String uniqueIDAsHex(Long uid)
	{
		return (uid == null) ? "null" : Long.toHexString(uid.longValue());
	}
}
