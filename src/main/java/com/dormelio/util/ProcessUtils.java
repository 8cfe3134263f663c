package com.dormelio.util;

import java.io.IOException;

/**
 * Process helpers.
 */
public final class ProcessUtils
{
	/** No instances. */
	private ProcessUtils()
	{
	}

	/**
	 * Starts a command without waiting for it; its output is discarded and its errors go to
	 * this program's error stream.
	 *
	 * @param command the program and its arguments
	 * @throws IOException if it cannot be started
	 */
	public static void exec(String[] command) throws IOException
	{
		new ProcessBuilder(command)
				.redirectOutput(ProcessBuilder.Redirect.DISCARD)
				.redirectError(ProcessBuilder.Redirect.INHERIT)
				.start();
	}
}
