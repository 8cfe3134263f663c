// Stand-in for com.jniwrapper.Bool of the commercial JNIWrapper library (not served): a boolean
// held as a Java value.
package com.jniwrapper;

/**
 * A native boolean.
 */
public class Bool
{
	/** The value. */
	private final boolean value;

	/**
	 * Creates the value.
	 *
	 * @param value the value
	 */
	public Bool(boolean value)
	{
		this.value = value;
	}

	/**
	 * Returns the value.
	 *
	 * @return the value
	 */
	public boolean getValue()
	{
		return value;
	}
}
