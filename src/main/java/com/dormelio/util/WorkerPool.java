package com.dormelio.util;

import com.dormelio.util.log.LogSupport;

/**
 * Daemon threads that run the work of a {@link CircularWorkQueue}.
 */
public class WorkerPool
{
	/** The work */
	private final CircularWorkQueue queue;

	/** The pool threads */
	private final Thread[] threads;

	/** True once shut down */
	private volatile boolean shutdown = false;

	/**
	 * Starts one thread on the queue.
	 *
	 * @param name the thread name
	 * @param queue the work
	 */
	public WorkerPool(String name, CircularWorkQueue queue)
	{
		this(name, queue, 1);
	}

	/**
	 * Starts threads on the queue.
	 *
	 * @param name the thread name prefix
	 * @param queue the work
	 * @param count the number of threads
	 */
	public WorkerPool(String name, CircularWorkQueue queue, int count)
	{
		this.queue = queue;
		threads = new Thread[count];
		for (int i = 0; i < count; i++)
		{
			threads[i] = new WorkerThread(this::serve, name + " " + (i + 1));
			threads[i].setDaemon(true);
			threads[i].start();
		}
	}

	/**
	 * Ends the pool threads; work still queued is left.
	 */
	public void shutdown()
	{
		shutdown = true;
		for (Thread t : threads)
			t.interrupt();
	}

	/**
	 * A pool thread: runs work until shut down; failing work is logged.
	 */
	private void serve()
	{
		while (!shutdown)
		{
			Runnable work;
			try
			{
				work = queue.take();
			}
			catch (InterruptedException ix)
			{
				continue;
			}
			try
			{
				work.run();
			}
			catch (Throwable t)
			{
				LogSupport.exception(work, "run", t, true);
			}
		}
	}
}
