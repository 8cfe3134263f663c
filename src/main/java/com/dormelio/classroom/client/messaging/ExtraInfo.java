package com.dormelio.classroom.client.messaging;

/**
 * Information sent along with a message, such as a header naming the sender.
 */
public class ExtraInfo
{
	private String header;

	/** @return the header, or null */
	public String getHeader()
	{
		return header;
	}

	/** @param header the header */
	public void setHeader(String header)
	{
		this.header = header;
	}
}
