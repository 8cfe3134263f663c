package com.dormelio.groupware.whiteboard;

import java.io.Serializable;
import java.net.URL;

/**
 * A request, sent serialized on the whiteboard channel, that a whiteboard file be loaded relative
 * to a target screen.
 */
public class LoadRemoteMessageObject implements Serializable
{
	private static final long serialVersionUID = 1L;

	private URL fileURL;

	private int action;

	private int sequenceNumber;

	private short clientId;

	/** @return the file to load */
	public URL getFileURL()
	{
		return fileURL;
	}

	/** Sets the file to load. */
	public void setFileURL(URL fileURL)
	{
		this.fileURL = fileURL;
	}

	/** @return where the screens go relative to the target */
	public int getAction()
	{
		return action;
	}

	/** Sets where the screens go relative to the target (after, before, end, subtopic, replace). */
	public void setAction(int action)
	{
		this.action = action;
	}

	/** @return the sequence number of the target screen's ID (-1 for none) */
	public int getSequenceNumber()
	{
		return sequenceNumber;
	}

	/** Sets the sequence number of the target screen's ID (-1 for none). */
	public void setSequenceNumber(int sequenceNumber)
	{
		this.sequenceNumber = sequenceNumber;
	}

	/** @return the client ID of the target screen's ID (-1 for none) */
	public short getClientId()
	{
		return clientId;
	}

	/** Sets the client ID of the target screen's ID (-1 for none). */
	public void setClientId(short clientId)
	{
		this.clientId = clientId;
	}

	@Override
	public String toString()
	{
		return "LoadRemoteMessageObject " + fileURL + ", action " + action + ", target " + clientId + ":"
			+ sequenceNumber;
	}
}
