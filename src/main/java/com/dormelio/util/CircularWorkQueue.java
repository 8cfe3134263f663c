package com.dormelio.util;

/**
 * A bounded ring of work items, run by the threads of a {@link WorkerPool}. Adding to a full ring
 * waits for room.
 */
public class CircularWorkQueue
{
	/** The ring */
	private final Runnable[] ring;

	/** Index of the oldest item */
	private int head = 0;

	/** Number of items held */
	private int count = 0;

	/**
	 * Creates a ring.
	 *
	 * @param capacity the number of items it holds
	 */
	public CircularWorkQueue(int capacity)
	{
		ring = new Runnable[capacity];
	}

	/**
	 * Queues work for the pool threads, waiting while the ring is full.
	 *
	 * @param work the work
	 */
	public synchronized void execute(Runnable work)
	{
		boolean interrupted = false;
		while (count == ring.length)
		{
			try
			{
				wait();
			}
			catch (InterruptedException ix)
			{
				interrupted = true;
			}
		}
		ring[(head + count) % ring.length] = work;
		count++;
		notifyAll();
		if (interrupted)
			Thread.currentThread().interrupt();
	}

	/**
	 * Takes the oldest item, waiting for one.
	 */
	synchronized Runnable take() throws InterruptedException
	{
		while (count == 0)
			wait();
		Runnable work = ring[head];
		ring[head] = null;
		head = (head + 1) % ring.length;
		count--;
		notifyAll();
		return work;
	}
}
