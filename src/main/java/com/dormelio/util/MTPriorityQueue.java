package com.dormelio.util;

import com.dormelio.util.log.LogSupport;

import java.util.ArrayList;
import java.util.LinkedList;
import java.util.List;

/**
 * A queue with its own daemon thread, of settable priority, that hands the queued items in
 * arrival order to a {@link QueuedProcessor}. The thread starts with the first item.
 */
public class MTPriorityQueue
{
	/** Name of the queue thread */
	private final String name;

	/** Handles the items */
	private final QueuedProcessor processor;

	/** Items not yet handled */
	private final LinkedList<Object> items = new LinkedList<Object>();

	/** The queue thread, once started */
	private Thread thread = null;

	/** Priority of the queue thread */
	private int priority = Thread.NORM_PRIORITY;

	/** False while handling is held back */
	private boolean enabled = true;

	/** True once stopped */
	private boolean stopped = false;

	/**
	 * Creates a queue.
	 *
	 * @param name the thread name
	 * @param processor handles the items
	 */
	public MTPriorityQueue(String name, QueuedProcessor processor)
	{
		this.name = name;
		this.processor = processor;
	}

	/**
	 * Queues an item; after {@link #stop(boolean)} it is discarded instead.
	 *
	 * @param item the item
	 */
	public void process(Object item)
	{
		synchronized (this)
		{
			if (!stopped)
			{
				items.add(item);
				if (thread == null)
				{
					thread = new WorkerThread(this::serve, name);
					thread.setDaemon(true);
					thread.setPriority(priority);
					thread.start();
				}
				notifyAll();
				return;
			}
		}
		processor.discard(item);
	}

	/**
	 * Lets the queue thread handle items, or holds them back in the queue.
	 *
	 * @param enabled false to hold items back
	 */
	public synchronized void setEnabled(boolean enabled)
	{
		this.enabled = enabled;
		notifyAll();
	}

	/**
	 * Sets the priority of the queue thread.
	 *
	 * @param priority a {@link Thread} priority
	 */
	public synchronized void setThreadPriority(int priority)
	{
		this.priority = priority;
		if (thread != null)
			thread.setPriority(priority);
	}

	/**
	 * Stops the queue. With drain the items still queued are handled first (even while
	 * disabled); without it they are discarded and the queue thread is interrupted.
	 *
	 * @param drain true to handle the items still queued
	 */
	public void stop(boolean drain)
	{
		List<Object> dropped;
		synchronized (this)
		{
			stopped = true;
			notifyAll();
			if (drain)
				return;
			dropped = new ArrayList<Object>(items);
			items.clear();
			if (thread != null)
				thread.interrupt();
		}
		for (Object item : dropped)
			processor.discard(item);
	}

	/**
	 * The queue thread: handles items until stopped and empty; tells the processor when the
	 * queue runs empty.
	 */
	private void serve()
	{
		boolean busy = false;
		while (true)
		{
			Object item = null;
			synchronized (this)
			{
				while (item == null)
				{
					if (!items.isEmpty() && (enabled || stopped))
						item = items.removeFirst();
					else if (stopped && items.isEmpty())
						return;
					else if (busy && items.isEmpty())
						break;
					else
					{
						try
						{
							wait();
						}
						catch (InterruptedException ignored)
						{
						}
					}
				}
			}
			busy = item != null;
			try
			{
				if (busy)
					processor.process(item, this);
				else
					processor.idle();
			}
			catch (Throwable t)
			{
				LogSupport.exception(processor, "process", t, true);
			}
		}
	}
}
