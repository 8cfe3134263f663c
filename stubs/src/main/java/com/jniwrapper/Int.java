// Stand-in for com.jniwrapper.Int of the commercial JNIWrapper library (not served): an int held as
// a Java value.
package com.jniwrapper;

/**
 * A native int.
 */
public class Int
{
	/** The value. */
	private final int value;

	/**
	 * Creates the value.
	 *
	 * @param value the value
	 */
	public Int(int value)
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
