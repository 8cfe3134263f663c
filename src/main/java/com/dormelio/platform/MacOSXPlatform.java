package com.dormelio.platform;

/**
 * The Platform API on Mac OS X: the generic facts with the Mac platform and OS codes, plus the
 * lock that serializes calls into Carbon.
 */
public class MacOSXPlatform extends GenericPlatform
{
	private static final CarbonLock carbonLock = new CarbonLock();

	/**
	 * Reads the platform facts and marks them as Mac OS X.
	 */
	public MacOSXPlatform()
	{
		platform = 2;
		opSystem = 202;
	}

	/**
	 * @return the lock that all Carbon calls run under
	 */
	public static CarbonLock getCarbonLock()
	{
		return carbonLock;
	}

	/**
	 * Packs a four-character Mac type code, such as "vCls", into its 32-bit value.
	 *
	 * @param type the four characters
	 * @return the code, first character in the high byte
	 */
	public static int convertFileType(String type)
	{
		int result = 0;
		for (int i = 0; i < 4; i++)
			result = (result << 8) | (type.charAt(i) & 0xFF);
		return result;
	}

	/**
	 * A Carbon call with an int result.
	 */
	public interface RunnableResult extends Runnable
	{
		/**
		 * @return the result of {@link #run()}
		 */
		int intResult();
	}

	/**
	 * Runs Carbon calls one at a time.
	 */
	public static class CarbonLock
	{
		/**
		 * Runs the call under the lock.
		 *
		 * @param call the call
		 * @return its result
		 */
		public synchronized int runCarbonInt(RunnableResult call)
		{
			call.run();
			return call.intResult();
		}
	}
}
