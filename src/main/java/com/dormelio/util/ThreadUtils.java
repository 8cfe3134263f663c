package com.dormelio.util;

/**
 * Thread helpers.
 */
public final class ThreadUtils
{
	/** No instances. */
	private ThreadUtils()
	{
	}

	/**
	 * Returns a thread's current stack as text, one frame a line.
	 *
	 * @param t the thread
	 * @param prefix the text put before each frame
	 * @return the frames
	 */
	public static String getStackTrace(Thread t, String prefix)
	{
		StringBuilder sb = new StringBuilder();
		for (StackTraceElement e : t.getStackTrace())
			sb.append(prefix).append(e).append('\n');
		return sb.toString();
	}
}
