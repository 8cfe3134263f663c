// Stand-in for com.jniwrapper.SingleFloat of the commercial JNIWrapper library (not served): a
// float held as a Java value.
package com.jniwrapper;

/**
 * A native float.
 */
public class SingleFloat
{
	/** The value. */
	private final float value;

	/**
	 * Creates the value.
	 *
	 * @param value the value
	 */
	public SingleFloat(float value)
	{
		this.value = value;
	}

	/**
	 * Returns the value.
	 *
	 * @return the value
	 */
	public double getValue()
	{
		return value;
	}
}
