package com.dormelio.classroom.client.messaging;

import com.google.inject.Inject;

/**
 * Sends a module's messages to the program's {@link MessageRouter}.
 */
public class MessagePublisher
{
	private final MessageRouter router;
	private MessagePublisherMetadata metadata;

	/**
	 * @param router the program's router
	 */
	@Inject
	public MessagePublisher(MessageRouter router)
	{
		this.router = router;
	}

	/** @return what the publisher is */
	public MessagePublisherMetadata getPublisherMetadata()
	{
		return metadata;
	}

	/** @param metadata what the publisher is */
	public void setPublisherMetadata(MessagePublisherMetadata metadata)
	{
		this.metadata = metadata;
	}

	/**
	 * @param text message text
	 * @param extra header and other information
	 * @param type kind of message
	 * @param timestamp time of the message in ms, 0 if unknown
	 * @param fromMe true if the local user sent it
	 */
	public void sendMessageWithExtraInfo(String text, ExtraInfo extra, MessageType type,
		long timestamp, boolean fromMe)
	{
		router.route(this, text, extra, type, timestamp, fromMe);
	}

	/**
	 * @param text message text
	 * @param type kind of message
	 * @param fromMe true if the local user sent it
	 */
	public void sendTextMessage(String text, MessageType type, boolean fromMe)
	{
		router.route(this, text, null, type, 0, fromMe);
	}
}
