package com.dormelio.extra;

/**
 * The program's exit point.
 */
public final class ExTRA
{
	/** No instances. */
	private ExTRA()
	{
	}

	/**
	 * Ends the program.
	 *
	 * @param status the exit status
	 */
	public static void exit(int status)
	{
		System.exit(status);
	}
}
