// Stand-in for com.jniwrapper.DoubleFloat of the commercial JNIWrapper library (not served): a
// double held as a Java value.
package com.jniwrapper;

/**
 * A native double.
 */
public class DoubleFloat
{
	/** The value. */
	private final double value;

	/**
	 * Creates the value.
	 *
	 * @param value the value
	 */
	public DoubleFloat(double value)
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
