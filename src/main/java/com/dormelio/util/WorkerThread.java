package com.dormelio.util;

/**
 * A named thread for background work of the program.
 */
public class WorkerThread extends Thread
{
	/**
	 * Creates a thread that runs the given work.
	 *
	 * @param work the work to run
	 * @param name the thread name
	 */
	public WorkerThread(Runnable work, String name)
	{
		super(work, name);
	}

	/**
	 * Creates a thread whose subclass overrides {@link #run()}.
	 *
	 * @param name the thread name
	 */
	public WorkerThread(String name)
	{
		super(name);
	}
}
