package com.dormelio.util;

/**
 * Handles the items of an {@link MTPriorityQueue} on the queue's thread.
 */
public interface QueuedProcessor
{
	/**
	 * Handles one item.
	 *
	 * @param item the item taken from the queue
	 * @param queue the queue it came from
	 */
	void process(Object item, Object queue);

	/**
	 * Disposes of an item that will not be handled because the queue was stopped.
	 *
	 * @param item the item
	 */
	void discard(Object item);

	/**
	 * Called when the queue has run empty.
	 */
	void idle();
}
