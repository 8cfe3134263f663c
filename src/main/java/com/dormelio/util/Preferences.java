package com.dormelio.util;

/**
 * The user's settings, kept in the Java preferences store under the node of this package.
 */
public class Preferences
{
	/** The store. */
	private final java.util.prefs.Preferences node =
			java.util.prefs.Preferences.userNodeForPackage(Preferences.class);

	/**
	 * Returns an integer setting.
	 *
	 * @param key the setting's name
	 * @param def the value when it is not set or not a number
	 * @return the value
	 */
	public int getIntegerSetting(String key, int def)
	{
		return node.getInt(key, def);
	}
}
