package com.dormelio.classroom.client.messaging;

import com.dormelio.util.event.FiringFunctor;
import com.dormelio.util.event.ListenerRegistry;
import com.google.inject.Singleton;

import java.util.Set;
import java.util.concurrent.CopyOnWriteArraySet;

/**
 * The program's one message router: registered publishers send messages through it to its
 * listeners, which show them.
 */
@Singleton
public class MessageRouter
{
	/**
	 * Receives the messages the router passes on.
	 */
	public interface Listener
	{
		/**
		 * @param from the publisher
		 * @param text message text
		 * @param extra header and other information, or null
		 * @param type kind of message
		 * @param timestamp time of the message in ms, 0 if unknown
		 * @param fromMe true if the local user sent it
		 */
		void messageRouted(MessagePublisher from, String text, ExtraInfo extra, MessageType type,
			long timestamp, boolean fromMe);
	}

	private final Set<MessagePublisher> publishers = new CopyOnWriteArraySet<MessagePublisher>();
	private final ListenerRegistry<Listener> listeners = new ListenerRegistry<Listener>();

	/**
	 * @param publisher a publisher whose messages are passed on from now
	 */
	public void registerPublisher(MessagePublisher publisher)
	{
		publishers.add(publisher);
	}

	/** @param l listener to add */
	public void addListener(Listener l)
	{
		listeners.add(l);
	}

	/**
	 * Passes a message of a registered publisher to the listeners; others are dropped.
	 */
	void route(final MessagePublisher from, final String text, final ExtraInfo extra,
		final MessageType type, final long timestamp, final boolean fromMe)
	{
		if (!publishers.contains(from))
		{
			return;
		}
		listeners.fire(new FiringFunctor<Listener>()
		{
			@Override
			public void fire(Listener l)
			{
				l.messageRouted(from, text, extra, type, timestamp, fromMe);
			}
		});
	}
}
