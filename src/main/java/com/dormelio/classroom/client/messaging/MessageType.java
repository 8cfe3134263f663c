package com.dormelio.classroom.client.messaging;

/**
 * A kind of message a publisher sends: a tag, a name for the user and a format number. The format
 * is a sum of flags that tell how such messages are shown: {@link #HEADER}, {@link #BOLD}, and
 * either 4, an ordinary message, or {@link #IMPORTANT}.
 */
public class MessageType
{
	/** Format flag: the time and the header are shown before the text */
	public static final int HEADER = 1;
	/** Format flag: the message is shown in bold */
	public static final int BOLD = 2;
	/** Format flag: an important message, shown in a colour of its own */
	public static final int IMPORTANT = 8;

	private final String tag;
	private final String name;
	private final int format;

	/**
	 * @param tag unique tag within the publisher
	 * @param name name for the user
	 * @param format how the router's listeners show such messages: a sum of the format flags
	 */
	public MessageType(String tag, String name, int format)
	{
		this.tag = tag;
		this.name = name;
		this.format = format;
	}

	/** @return the name for the user */
	public String getName()
	{
		return name;
	}

	/** @return the format number */
	public int getFormat()
	{
		return format;
	}

	@Override
	public String toString()
	{
		return tag;
	}
}
