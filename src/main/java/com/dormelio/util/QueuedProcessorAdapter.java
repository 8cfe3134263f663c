package com.dormelio.util;

/**
 * A {@link QueuedProcessor} that does nothing; subclasses override what they need.
 */
public class QueuedProcessorAdapter implements QueuedProcessor
{
	/** Does nothing. */
	@Override
	public void process(Object item, Object queue)
	{
	}

	/** Does nothing. */
	@Override
	public void discard(Object item)
	{
	}

	/** Does nothing. */
	@Override
	public void idle()
	{
	}
}
