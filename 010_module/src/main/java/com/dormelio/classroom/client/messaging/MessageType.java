package com.dormelio.classroom.client.messaging;

/**
 * A kind of message a publisher sends: a tag, a name for the user and a format number.
 */
public class MessageType
{
	private final String tag;
	private final String name;
	private final int format;

	/**
	 * @param tag unique tag within the publisher
	 * @param name name for the user
	 * @param format how the router shows such messages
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
