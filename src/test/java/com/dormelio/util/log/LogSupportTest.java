package com.dormelio.util.log;

import static org.junit.jupiter.api.Assertions.assertEquals;

import java.util.ArrayList;
import java.util.List;

import org.junit.jupiter.api.Test;

/**
 * Tests that {@link LogSupport} hands only reported exceptions to the {@link ExTRASupport}
 * listeners.
 */
class LogSupportTest
{
	@Test
	void onlyReportedExceptionsReachTheListeners()
	{
		List<Object> sources = new ArrayList<Object>();
		ExTRASupport.ExceptionListener l = ev ->
		{
			sources.add(ev.getSource());
			ev.getExtraFields().put("originalThread", "test");
		};
		ExTRASupport.addExceptionListener(l);
		try
		{
			LogSupport.exception(this, "quiet", new IllegalStateException("not reported"), false);
			LogSupport.exception(LogSupportTest.class, "loud", new IllegalStateException("reported"),
					true, "Reporting");
		}
		finally
		{
			ExTRASupport.removeExceptionListener(l);
		}
		LogSupport.exception(this, "after", new IllegalStateException("no listener"), true);
		assertEquals(List.of(LogSupportTest.class), sources);
	}
}
