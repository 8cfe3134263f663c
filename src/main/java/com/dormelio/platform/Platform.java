package com.dormelio.platform;

import java.util.ArrayList;
import java.util.List;

import javax.swing.LookAndFeel;
import javax.swing.UIManager;

/**
 * Static facade over the {@link PlatformAPI} of the machine the program runs on: a
 * {@link MacOSXPlatform} on Mac OS X, a {@link WindowsPlatform} on Windows, else a
 * {@link GenericPlatform}. It also answers version checks of Java and the OS and names the
 * current Swing look and feel.
 * <p>
 * Version patterns are dotted numbers (any non-digit separates them, so "1.6.0_51" is 1, 6, 0,
 * 51) ending in "+" for "this or later" or "*" for "starting with these numbers"; without either
 * the versions must be equal. Missing trailing numbers count as 0.
 */
public final class Platform
{
	/** Look and feel code: unknown (Metal and others) */
	private static final int LAF_OTHER = 0;

	/** Look and feel code: Windows */
	private static final int LAF_WINDOWS = 501;

	/** Look and feel code: Aqua (Mac) */
	private static final int LAF_AQUA = 502;

	/** Look and feel code: Unix (GTK or Motif) */
	private static final int LAF_UNIX = 503;

	private static final PlatformAPI api = createPlatform();

	private Platform()
	{
	}

	static PlatformAPI createPlatform()
	{
		if (System.getProperty("os.name", "").startsWith("Mac OS"))
			return new MacOSXPlatform();
		if (System.getProperty("os.name", "").startsWith("Windows"))
			return new WindowsPlatform();
		return new GenericPlatform();
	}

	/**
	 * Checks the running Java version.
	 *
	 * @param spec a version pattern such as "1.5+" or "1.4*"
	 * @return true if java.version matches the pattern
	 */
	public static boolean checkJavaVersion(String spec)
	{
		return matchVersion(System.getProperty("java.version", ""), spec);
	}

	/**
	 * Checks the OS and its version.
	 *
	 * @param os the OS code the machine must have, such as 202 for Mac OS X
	 * @param spec a version pattern such as "10.5+"
	 * @return true if the OS is the one given and its version matches the pattern
	 */
	public static boolean checkOSVersion(int os, String spec)
	{
		return (api.getOS() == os)
			&& matchVersion(api.getVersion() + "." + api.getRelease() + "." + api.getBugfix(), spec);
	}

	/**
	 * @param version a version such as "1.6.0_51" or "17.0.2"
	 * @param spec a version pattern
	 * @return true if the version matches the pattern
	 */
	static boolean matchVersion(String version, String spec)
	{
		char mode = spec.charAt(spec.length() - 1);
		List<Integer> have = numbers(version);
		List<Integer> want = numbers(spec);
		if (mode == '*')
			return (have.size() >= want.size()) && have.subList(0, want.size()).equals(want);
		int cmp = 0;
		for (int i = 0; (cmp == 0) && (i < Math.max(have.size(), want.size())); i++)
		{
			int h = (i < have.size()) ? have.get(i) : 0;
			int w = (i < want.size()) ? want.get(i) : 0;
			cmp = Integer.compare(h, w);
		}
		return (mode == '+') ? (cmp >= 0) : (cmp == 0);
	}

	private static List<Integer> numbers(String s)
	{
		List<Integer> result = new ArrayList<Integer>();
		for (String part : s.split("[^0-9]+"))
		{
			if (!part.isEmpty())
				result.add(Integer.valueOf(part));
		}
		return result;
	}

	/**
	 * @return the code of the current Swing look and feel: 501 Windows, 502 Aqua, 503 GTK or
	 *         Motif, 0 any other
	 */
	public static int getLAF()
	{
		LookAndFeel laf = UIManager.getLookAndFeel();
		String id = (laf == null) ? "" : laf.getID();
		if ("Aqua".equals(id))
			return LAF_AQUA;
		if ("Windows".equals(id))
			return LAF_WINDOWS;
		if ("GTK".equals(id) || "Motif".equals(id))
			return LAF_UNIX;
		return LAF_OTHER;
	}

	/** @see PlatformAPI#getPlatform() */
	public static int getPlatform()
	{
		return api.getPlatform();
	}

	/** @see PlatformAPI#getOS() */
	public static int getOS()
	{
		return api.getOS();
	}

	/** @see PlatformAPI#getVersion() */
	public static int getVersion()
	{
		return api.getVersion();
	}

	/** @see PlatformAPI#getByteOrder() */
	public static int getByteOrder()
	{
		return api.getByteOrder();
	}

	/** @see PlatformAPI#getMimeType(String) */
	public static String getMimeType(String name)
	{
		return api.getMimeType(name);
	}

	/** @see PlatformAPI#usingScreenReader() */
	public static int usingScreenReader()
	{
		return api.usingScreenReader();
	}

	/** @see PlatformAPI#currentTimeMillis() */
	public static long currentTimeMillis()
	{
		return api.currentTimeMillis();
	}
}
