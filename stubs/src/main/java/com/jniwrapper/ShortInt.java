// Stand-in for com.jniwrapper.ShortInt of the commercial JNIWrapper library (not served): a short
// integer held as a Java value.
package com.jniwrapper;

/**
 * A native short integer.
 */
public class ShortInt
{
	/** The value. */
	private final short value;

	/**
	 * Creates the value.
	 *
	 * @param value the value
	 */
	public ShortInt(short value)
	{
		this.value = value;
	}

	/**
	 * Returns the value.
	 *
	 * @return the value
	 */
	public long getValue()
	{
		return value;
	}
}
