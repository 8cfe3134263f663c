package com.dormelio.util;

/**
 * A stop watch that adds up the time of its runs, from each start to its stop.
 */
public class StopWatchTimer
{
	/** Total time of the finished runs, in ms. */
	private long total;

	/** Start of the current or last run, in ms. */
	private long startTime;

	/** End of the last run, in ms; unused while running. */
	private long stopTime;

	/** Whether a run is going. */
	private boolean running;

	/**
	 * Stops the watch and clears its times.
	 */
	public synchronized void reset()
	{
		total = 0;
		startTime = 0;
		stopTime = 0;
		running = false;
	}

	/**
	 * Starts a run; does nothing while running.
	 */
	public synchronized void start()
	{
		if (running)
			return;
		startTime = System.currentTimeMillis();
		running = true;
	}

	/**
	 * Ends the current run and adds it to the total; does nothing when stopped.
	 */
	public synchronized void stop()
	{
		if (!running)
			return;
		stopTime = System.currentTimeMillis();
		total += stopTime - startTime;
		running = false;
	}

	/**
	 * Returns the time of all runs, the current one included.
	 *
	 * @return the total in ms
	 */
	public synchronized long getTotalTime()
	{
		return running ? total + System.currentTimeMillis() - startTime : total;
	}

	/**
	 * Returns the time of the current run, or of the last one when stopped.
	 *
	 * @return the run's time in ms
	 */
	public synchronized long getElapsed()
	{
		return (running ? System.currentTimeMillis() : stopTime) - startTime;
	}
}
