package com.dormelio.groupware.whiteboard.conference;

import com.dormelio.groupware.whiteboard.WhiteboardContext;
import com.dormelio.groupware.whiteboard.dataModel.RegisteredTemplate;

import java.util.ArrayList;
import java.util.List;

/**
 * The data queued for one participant. Work sends the queue to the participant's address, in
 * order, while the participant is online and the codecs are not blocked.
 */
public class DataCodec
{
	private final WhiteboardContext context;

	private final ParticipantData participant;

	private final List<RegisteredTemplate> queue = new ArrayList<>();

	private short lastAcknowledged = -1;

	DataCodec(WhiteboardContext context, ParticipantData participant)
	{
		this.context = context;
		this.participant = participant;
	}

	/** Queues a message for the participant. */
	public synchronized void add(RegisteredTemplate message)
	{
		queue.add(message);
	}

	/** Notes the participant's acknowledgement of a block. */
	public synchronized void acknowledgeBlock(short blockNumber)
	{
		lastAcknowledged = blockNumber;
	}

	/**
	 * Sends what is queued, if the participant is online and the codecs are not blocked.
	 */
	public void doWork()
	{
		List<RegisteredTemplate> messages;
		synchronized (this)
		{
			if (!participant.isOnline() || context.getDataExporter().isBlocked() || queue.isEmpty()
				|| context.getDataProcessor() == null)
			{
				return;
			}
			messages = new ArrayList<>(queue);
			queue.clear();
		}
		short address = context.getDataProcessor().addressOf(participant.getClientId());
		for (RegisteredTemplate message : messages)
		{
			context.getDataProcessor().sendDirective((byte) 5, message, address);
		}
	}
}
