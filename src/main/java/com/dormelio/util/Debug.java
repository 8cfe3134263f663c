package com.dormelio.util;

import java.io.PrintWriter;
import java.io.StringWriter;

import com.dormelio.util.log.LogSupport;

/**
 * Debugging helpers: stack trace text and lock tracing (shown with the debug flag
 * {@code util.locks}).
 */
public class Debug
{
	/** Flag for lock tracing. */
	private static final DebugFlag LOCKS = DebugFlag.get("util.locks");

	/** No instances. */
	private Debug()
	{
	}

	/**
	 * Returns the stack trace of a throwable as text.
	 *
	 * @param t the throwable
	 * @return its printed stack trace
	 */
	public static String getStackTrace(Throwable t)
	{
		StringWriter sw = new StringWriter();
		t.printStackTrace(new PrintWriter(sw));
		return sw.toString();
	}

	/**
	 * Notes that a method is about to take a lock.
	 *
	 * @param src the object or class taking the lock
	 * @param method the method name
	 * @param lockName the lock's name
	 * @param lock the lock object
	 */
	public static void lockEnter(Object src, String method, String lockName, Object lock)
	{
		if (LOCKS.show())
			LogSupport.message(src, method, "Entering " + lockName + " " + lock);
	}

	/**
	 * Notes that a method has released a lock.
	 *
	 * @param src the object or class that held the lock
	 * @param method the method name
	 * @param lockName the lock's name
	 * @param lock the lock object
	 */
	public static void lockLeave(Object src, String method, String lockName, Object lock)
	{
		if (LOCKS.show())
			LogSupport.message(src, method, "Leaving " + lockName + " " + lock);
	}
}
