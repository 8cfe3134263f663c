package com.dormelio.gui;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.dormelio.util.SwingRunnerSupport;
import com.dormelio.util.log.ExTRASupport;
import com.dormelio.util.log.LogSupport;

import java.awt.EventQueue;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.TimeUnit;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.Timeout;

/**
 * The Swing runner behind SwingRunnerSupport runs work on the event thread, inline when
 * already there, traps errors and tags reports with the submitting thread.
 */
@Timeout(value = 20, unit = TimeUnit.SECONDS)
class SwingRunnerExecuteTest
{
	/** SwingRunnerSupport finds the runner by name; naming it here makes sure it is built. */
	static final Class<?> RUNNER = SwingRunnerExecute.class;

	@Test
	void runsOnEventThreadTrapsErrorsAndTagsReports() throws Exception
	{
		List<ExTRASupport.ExceptionEvent> reports = new CopyOnWriteArrayList<>();
		ExTRASupport.ExceptionListener l = reports::add;
		ExTRASupport.addExceptionListener(l);
		try
		{
			boolean[] seen = new boolean[2];
			SwingRunnerSupport.invokeAndWait(() ->
			{
				seen[0] = EventQueue.isDispatchThread();
				try
				{
					// on the event thread a nested wait runs inline instead of failing
					SwingRunnerSupport.invokeAndWait(() -> seen[1] = true);
				}
				catch (InterruptedException e)
				{
					throw new IllegalStateException(e);
				}
				LogSupport.exception(this, "run", new Exception("inside"), true);
			});
			assertTrue(seen[0]);
			assertTrue(seen[1]);
			Object origin = reports.get(0).getExtraFields().get("originalThread");
			assertNotNull(origin);
			assertTrue(origin.toString().contains(Thread.currentThread().getName()));

			// an error escaping the runnable is reported, not thrown, and the event thread lives on
			Runnable bad = () ->
			{
				throw new IllegalStateException("boom");
			};
			SwingRunnerSupport.invokeAndWait(bad);
			assertEquals(bad, reports.get(1).getSource());
			SwingRunnerSupport.invokeAndWait(() -> seen[0] = false);
			assertEquals(false, seen[0]);
		}
		finally
		{
			ExTRASupport.removeExceptionListener(l);
		}
	}
}
