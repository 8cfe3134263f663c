package com.dormelio.util;

import com.dormelio.util.log.LogSupport;

import java.util.LinkedList;

/**
 * One daemon thread that runs the tasks handed to it one after another, in the order given. It
 * starts with the first task.
 */
public class SerializerThread extends WorkerThread
{
	/** Tasks not yet run */
	private final LinkedList<Runnable> tasks = new LinkedList<Runnable>();

	/**
	 * Creates the serializer.
	 *
	 * @param name the thread name
	 */
	public SerializerThread(String name)
	{
		super(name);
		setDaemon(true);
	}

	/**
	 * Queues a task to run after those already queued.
	 *
	 * @param task the task
	 */
	public synchronized void invokeLater(Runnable task)
	{
		tasks.add(task);
		if (getState() == State.NEW)
			start();
		notifyAll();
	}

	/**
	 * Runs the queued tasks; a failing task is logged and the next one runs.
	 */
	@Override
	public void run()
	{
		while (true)
		{
			Runnable task;
			synchronized (this)
			{
				while (tasks.isEmpty())
				{
					try
					{
						wait();
					}
					catch (InterruptedException ignored)
					{
					}
				}
				task = tasks.removeFirst();
			}
			try
			{
				task.run();
			}
			catch (Throwable t)
			{
				LogSupport.exception(task, "run", t, true);
			}
		}
	}
}
