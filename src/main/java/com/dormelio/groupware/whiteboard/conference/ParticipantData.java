package com.dormelio.groupware.whiteboard.conference;

import com.dormelio.groupware.whiteboard.WhiteboardContext;

import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;

/**
 * What one side knows of another participant of the whiteboard conference: whether it is online,
 * its codec for outgoing data, which media it holds, deletions it has yet to acknowledge, and the
 * state of its status indicator.
 */
public class ParticipantData
{
	private final Short clientId;

	private final DataCodec codec;

	private final Set<Long> mediaSent = new HashSet<>();

	private final Map<Long, Short> pendingDeletions = new HashMap<>();

	private volatile boolean online = true;

	private int statusState;

	private int currentStatus;

	private int sentStatus;

	/**
	 * @param context the context
	 * @param clientId the participant's client ID
	 */
	public ParticipantData(WhiteboardContext context, Short clientId)
	{
		this.clientId = clientId;
		this.codec = new DataCodec(context, this);
	}

	/** @return the participant's client ID */
	public Short getClientId()
	{
		return clientId;
	}

	/** @return the codec of data going to the participant */
	public DataCodec getDataCodec()
	{
		return codec;
	}

	/** @return true while the participant is online */
	public boolean isOnline()
	{
		return online;
	}

	/** Marks the participant on- or offline. */
	public void setOnline(boolean online)
	{
		this.online = online;
	}

	/** @return true if the participant holds the media */
	public synchronized boolean isMediaSent(Long mediaId)
	{
		return mediaSent.contains(mediaId);
	}

	/** Notes that the participant holds the media. */
	public synchronized void setMediaSent(Long mediaId)
	{
		mediaSent.add(mediaId);
	}

	/**
	 * Takes the participant's acknowledgement of a deletion; an older revision does not count.
	 */
	public synchronized void acknowledgeDeletion(Long uid, short revision)
	{
		Short pending = pendingDeletions.get(uid);
		if (pending != null && revision >= pending.shortValue())
		{
			pendingDeletions.remove(uid);
		}
	}

	/** @return the state of the status indicator's machine */
	public int getStatusState()
	{
		return statusState;
	}

	/** Sets the state of the status indicator's machine. */
	public void setStatusState(int statusState)
	{
		this.statusState = statusState;
	}

	/** @return the participant's current status */
	public int getCurrentStatus()
	{
		return currentStatus;
	}

	/** Sets the participant's current status. */
	public void setCurrentStatus(int currentStatus)
	{
		this.currentStatus = currentStatus;
	}

	/** @return the status last sent to the chairs */
	public int getSentStatus()
	{
		return sentStatus;
	}

	/** Sets the status last sent to the chairs. */
	public void setSentStatus(int sentStatus)
	{
		this.sentStatus = sentStatus;
	}
}
