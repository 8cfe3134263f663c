package com.dormelio.groupware.whiteboard.dataModel;

import com.dormelio.groupware.whiteboard.WBUtils;
import com.dormelio.groupware.whiteboard.conference.WBInputStream;
import com.dormelio.groupware.whiteboard.conference.WBOutputStream;

import java.io.IOException;

/**
 * Unique object IDs: the creating client's ID in the upper 32 bits, its sequence number in the
 * lower 32. The value 0 is never given out and stands for null on a stream.
 */
public final class ObjectUID
{
	private ObjectUID()
	{
	}

	/**
	 * @return the ID of the object with that sequence number made by that client
	 */
	public static Long encode(short clientId, int sequence)
	{
		return Long.valueOf(((long) (clientId & 0xffff) << 32) | (sequence & 0xffffffffL));
	}

	/** @return the sequence number of an ID */
	public static int decodeSequence(Long uid)
	{
		return (int) uid.longValue();
	}

	/** @return the creating client of an ID */
	public static short decodeClientId(Long uid)
	{
		return (short) (uid.longValue() >>> 32);
	}

	/**
	 * Reads an ID; 0 gives null.
	 */
	public static Long objectUIDFromStream(WBInputStream istr) throws IOException
	{
		long uid = WBUtils.readLong(istr, "ObjectUID reads uid");
		return (uid == 0L) ? null : Long.valueOf(uid);
	}

	/**
	 * Writes an ID; null goes as 0.
	 */
	public static void objectUIDToStream(Long uid, WBOutputStream ostr) throws IOException
	{
		ostr.writeLong((uid == null) ? 0L : uid.longValue());
	}
}
