package com.dormelio.platform;

/**
 * The Platform API on Windows: the generic facts with the Windows platform code and the OS code
 * of the Windows version named by os.name (400 Windows 95 to 407 Windows 7; 0 for others).
 */
public class WindowsPlatform extends GenericPlatform
{
	/** The os.name of each Windows version, in the order of their OS codes from 400. */
	private static final String[] VERSIONS = {"Windows 95", "Windows 98", "Windows Me", "Windows NT",
		"Windows 2000", "Windows XP", "Windows Vista", "Windows 7"};

	/**
	 * Reads the platform facts and marks them as Windows.
	 */
	public WindowsPlatform()
	{
		platform = 1;
		String name = System.getProperty("os.name");
		for (int i = 0; i < VERSIONS.length; i++)
		{
			if (VERSIONS[i].equalsIgnoreCase(name))
				opSystem = 400 + i;
		}
	}
}
