package com.dormelio.jinx;

import java.util.EventObject;

/**
 * A change of a channel's state; the source is the {@link Channel}.
 */
public class ChannelEvent extends EventObject
{
	/** State of a channel that is up */
	public static final int UP = 1;
	/** State of a channel that is down */
	public static final int DOWN = 2;

	private final int state;

	/**
	 * Creates the event.
	 *
	 * @param channel the channel
	 * @param state {@link #UP} or {@link #DOWN}
	 */
	public ChannelEvent(Channel channel, int state)
	{
		super(channel);
		this.state = state;
	}

	/**
	 * Returns {@link #UP} or {@link #DOWN}.
	 */
	public int getState()
	{
		return state;
	}
}
