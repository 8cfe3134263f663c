package com.dormelio.util;

import com.dormelio.util.log.LogSupport;

import java.awt.EventQueue;
import java.lang.reflect.InvocationTargetException;

/**
 * Static front to the {@link SwingRunner} of the program: com.dormelio.gui.SwingRunnerExecute,
 * found by name. When it cannot be built (no display), the calls go to the AWT event queue as is.
 */
public final class SwingRunnerSupport
{
	/** The runner in use, or null when none could be built */
	private static final SwingRunner runner = createRunner();

	private SwingRunnerSupport()
	{
	}

	/**
	 * Builds the GUI runner; its constructor fails when there is no display.
	 */
	private static SwingRunner createRunner()
	{
		try
		{
			return (SwingRunner) Class.forName("com.dormelio.gui.SwingRunnerExecute")
					.getDeclaredConstructor().newInstance();
		}
		catch (Exception | LinkageError ex)
		{
			Throwable why = ex instanceof InvocationTargetException ? ex.getCause() : ex;
			LogSupport.message(SwingRunnerSupport.class, "createRunner",
					"No SwingRunner, using the event queue directly: " + why);
			return null;
		}
	}

	/**
	 * Queues a runnable to run on the event thread later.
	 *
	 * @param r the runnable
	 */
	public static void invokeLater(Runnable r)
	{
		if (runner != null)
			runner.invokeLater(r);
		else
			EventQueue.invokeLater(r);
	}

	/**
	 * Runs a runnable on the event thread and waits for it; on the event thread it runs at once.
	 *
	 * @param r the runnable
	 * @throws InterruptedException if the wait is interrupted
	 */
	public static void invokeAndWait(Runnable r) throws InterruptedException
	{
		if (runner != null)
			runner.invokeAndWait(r);
		else if (EventQueue.isDispatchThread())
			r.run();
		else
		{
			try
			{
				EventQueue.invokeAndWait(r);
			}
			catch (InvocationTargetException itx)
			{
				LogSupport.exception(r, "invokeAndWait", itx.getCause(), false);
			}
		}
	}
}
