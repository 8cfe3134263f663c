package com.dormelio.util;

/**
 * Runs code on the Swing event thread. {@link SwingRunnerSupport} hands its calls to the
 * implementation in use (com.dormelio.gui.SwingRunnerExecute where a display exists).
 */
public interface SwingRunner
{
	/**
	 * Queues a runnable to run on the event thread later.
	 *
	 * @param r the runnable
	 */
	void invokeLater(Runnable r);

	/**
	 * Runs a runnable on the event thread and waits for it; on the event thread it runs at once.
	 *
	 * @param r the runnable
	 * @throws InterruptedException if the wait is interrupted
	 */
	void invokeAndWait(Runnable r) throws InterruptedException;

	/**
	 * Tells whether the calling thread is the event thread.
	 *
	 * @return true on the event thread
	 */
	boolean isEventDispatchThread();
}
