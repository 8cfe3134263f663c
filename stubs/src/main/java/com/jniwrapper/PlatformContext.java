// Stand-in for com.jniwrapper.PlatformContext of the commercial JNIWrapper library (not served):
// tells the operating system from the os.name property, read at each call.
package com.jniwrapper;

/**
 * The operating system the program runs on.
 */
public final class PlatformContext
{
	/** No instances. */
	private PlatformContext()
	{
	}

	/**
	 * Tells whether this is Windows.
	 *
	 * @return true if so
	 */
	public static boolean isWindows()
	{
		return osName().startsWith("Windows");
	}

	/**
	 * Tells whether this is Linux.
	 *
	 * @return true if so
	 */
	public static boolean isLinux()
	{
		return osName().startsWith("Linux");
	}

	/**
	 * Tells whether this is macOS.
	 *
	 * @return true if so
	 */
	public static boolean isMacOS()
	{
		return osName().startsWith("Mac");
	}

	/** Returns the os.name property. */
	private static String osName()
	{
		return System.getProperty("os.name", "");
	}
}
