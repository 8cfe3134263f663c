// Stand-in for com.jniwrapper.Int64 of the commercial JNIWrapper library (not served): a 64-bit
// integer held as a Java value.
package com.jniwrapper;

/**
 * A native 64-bit integer.
 */
public class Int64
{
	/** The value. */
	private final long value;

	/**
	 * Creates the value.
	 *
	 * @param value the value
	 */
	public Int64(long value)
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
