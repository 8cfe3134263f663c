package com.dormelio.groupware.whiteboard.conference;

import com.dormelio.groupware.whiteboard.WhiteboardContext;
import com.dormelio.jinx.ChannelDataEvent;

import java.io.DataInputStream;
import java.io.InputStream;

/**
 * The stream whiteboard objects read themselves from. It knows the context, the channel event it
 * came with (if any) and the client ID of its originator.
 */
public class WBInputStream extends DataInputStream
{
	private final WhiteboardContext context;
	private final ChannelDataEvent cde;
	private Short originatorId;

	/**
	 * @param context the whiteboard context
	 * @param in the bytes to read; must support mark, as a ByteArrayInputStream does
	 * @param cde the channel event the bytes came with, or null
	 * @param originatorId the client ID of the sender
	 */
	public WBInputStream(WhiteboardContext context, InputStream in, ChannelDataEvent cde, Short originatorId)
	{
		super(in);
		this.context = context;
		this.cde = cde;
		this.originatorId = originatorId;
	}

	/** @return the whiteboard context */
	public WhiteboardContext getContext()
	{
		return context;
	}

	/** @return the channel event the bytes came with, or null */
	public ChannelDataEvent getCde()
	{
		return cde;
	}

	/** @return the client ID of the sender */
	public Short getOriginatorId()
	{
		return originatorId;
	}

	/** Sets the client ID of the sender. */
	public void setOriginatorId(Short originatorId)
	{
		this.originatorId = originatorId;
	}
}
