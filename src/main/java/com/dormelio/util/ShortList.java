package com.dormelio.util;

/**
 * Shared boxed {@link Short} values, one per value.
 */
public final class ShortList
{
	/** All boxed values, indexed by value + 32768. */
	private static final Short[] VALUES = new Short[65536];

	/** No instances. */
	private ShortList()
	{
	}

	/**
	 * Returns the shared box of a value.
	 *
	 * @param value the value
	 * @return its box
	 */
	public static Short get(short value)
	{
		int i = value + 32768;
		Short s = VALUES[i];
		if (s == null)
		{
			s = Short.valueOf(value);
			VALUES[i] = s;
		}
		return s;
	}
}
