package com.dormelio.groupware.audio.module.windows;

import java.util.LinkedList;

/**
 * A class running native audio interaction work inside a Java thread, so
 *  that queued tasks are executed one after another on a single worker.
 *
 **/

 
class NativeWorker extends Thread
{
	
	/** Incremented for each separate thread, used for naming the thread */	
	private static int workerSequence = 1;
	
	/** The Runnables that are waiting for attention */	
	private LinkedList runnableQueue = new LinkedList();
	
	/** Set to true when we are waiting for work */	
	private boolean idle = true;

	/** Set to true once stopWorker has been called */
	private boolean stopped = false;

	/** 
	 * Creates a new instance of <code>NativeWorker</code>
	 */
	public NativeWorker()
	{
		super("Audio Native Windows Worker " + workerSequence++);
		setDaemon(true);
		setPriority(Thread.NORM_PRIORITY);
	}

	/**
	 * Start a Runnable on this worker thread. If wake is true, don't return
	 * until the runnable has completed.
	 *
	 * @param runnable Runnable to be executed
	 * @param wake true to wait for runnable to finish
	 */
	public void invoke(Runnable runnable, boolean wake)
	{
		// A waiting invoke made from a task on this thread could never finish, because the queue
		// advances only after the current task returns.
		if (wake && Thread.currentThread() == this)
			throw new RuntimeException("Attempt to invoke and wait from " + 
					"NativeWorker invoked task");

		RunnerData runnerData = new RunnerData(runnable, wake);
		
		synchronized (runnableQueue)
		{
			if (stopped)
				return;
			runnableQueue.add(runnerData);

			// Notify only when the worker is waiting. A busy worker picks the task up on its next
			// pass through the loop.
			if (idle) 
				runnableQueue.notify();
		}

		synchronized (runnerData)
		{
			// The worker clears wake before notifying, so if the task has already finished this
			// skips the wait instead of blocking forever.
			while (runnerData.wake)
				try 
				{
					runnerData.wait();
				}
				catch (InterruptedException ex)
				{
					Thread.currentThread().interrupt();
					return;
				}
		}
	}
	
	/**
	 * Stops the thread, cancels any enqueued tasks
	 */
	public void stopWorker()
	{
		synchronized (runnableQueue)
		{
			stopped = true;
			interrupt();
			for (int i = 0; i < runnableQueue.size(); i++)
			{
				RunnerData queued = (RunnerData)runnableQueue.get(i);
				synchronized (queued)
				{
					queued.wake = false;
					queued.notify();
				}
			}
			runnableQueue.clear();
		}
	}
	
	public void run()
	{
		while (!interrupted())
		{
			RunnerData runnerData = null;
			synchronized (runnableQueue)
			{
				while (runnableQueue.size() == 0)
				{
					try 
					{
						idle = true;
						runnableQueue.wait();
						idle = false;
					}
					catch (InterruptedException ex) 
					{
						// keep the interrupt so the outer loop ends
						Thread.currentThread().interrupt();
						break;
					}
				}

				// if we have data in the queue, take it
				if (runnableQueue.size() > 0)
				try 
				{
					runnerData = (RunnerData)runnableQueue.removeFirst();
				} 
				catch (Throwable t) 
				{
					t.printStackTrace();
				}
			}

			if (runnerData != null)
			{
				try
				{
					// Tasks run outside the queue lock, so callers can keep enqueuing meanwhile. A
					// throwing task is printed, and its waiting caller is still released.
					runnerData.runnable.run();
				} 
				catch (Throwable t)
				{
					t.printStackTrace();
				}

				synchronized (runnerData)
				{
					if (runnerData.wake)
					{
						runnerData.wake = false;
						runnerData.notify();
					}
				}
			}
		}
	}

	/**
	 * Information that we queue up for each Runnable request.	
	 */	
	class RunnerData
	{
		boolean wake;
		Runnable runnable;
		
		RunnerData(Runnable runnable, boolean wake)
		{
			this.runnable = runnable;
			this.wake = wake;
		}
	}
}
