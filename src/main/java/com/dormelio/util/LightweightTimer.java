package com.dormelio.util;

import com.dormelio.util.log.LogSupport;

import java.util.Timer;
import java.util.TimerTask;

/**
 * A one-shot timer for a task, sharing one daemon timer thread with all other timers. It can be
 * scheduled again, and a new schedule replaces one still pending.
 */
public class LightweightTimer
{
	/** The thread kind that hands the task to the Swing event thread */
	private static final byte ON_EVENT_THREAD = 2;

	/** The timer thread shared by all instances */
	private static final Timer timer = new Timer("LightweightTimer", true);

	/** Where the task runs: {@link #ON_EVENT_THREAD}, else the timer thread (1) */
	private final byte kind;

	/** The task to run */
	private final Runnable task;

	/** The pending schedule, or null */
	private TimerTask pending = null;

	/**
	 * Creates a timer for a task.
	 *
	 * @param kind 1 runs the task on the timer thread, 2 on the Swing event thread
	 * @param task the task to run when the time is up
	 */
	public LightweightTimer(byte kind, Runnable task)
	{
		this.kind = kind;
		this.task = task;
	}

	/**
	 * Runs the task once after the delay, replacing any pending schedule.
	 *
	 * @param millis the delay in milliseconds
	 */
	public synchronized void scheduleIn(int millis)
	{
		cancel();
		pending = new TimerTask()
		{
			@Override
			public void run()
			{
				fire(this);
			}
		};
		timer.schedule(pending, millis);
	}

	/**
	 * Cancels the pending schedule, if any; a task already running is not stopped.
	 */
	public synchronized void cancel()
	{
		if (pending != null)
			pending.cancel();
		pending = null;
	}

	/**
	 * Runs the task for a schedule that was not replaced or cancelled meanwhile.
	 */
	private void fire(TimerTask due)
	{
		synchronized (this)
		{
			if (pending != due)
				return;
			pending = null;
		}
		if (kind == ON_EVENT_THREAD)
			SwingRunnerSupport.invokeLater(task);
		else
		{
			try
			{
				task.run();
			}
			catch (Throwable t)
			{
				// A throw would end the shared timer thread for every timer.
				LogSupport.exception(task, "run", t, true);
			}
		}
	}
}
