// Stand-in for com.jniwrapper.Str of the commercial JNIWrapper library (not served): a string held
// as a Java String; it is what the Cocoa stand-ins return for UTF8String() and objCType().
package com.jniwrapper;

/**
 * A native string (the text of an Objective-C string).
 */
public class Str
{
	/** The value. */
	private final String value;

	/**
	 * Creates the value.
	 *
	 * @param value the value
	 */
	public Str(String value)
	{
		this.value = value;
	}

	/**
	 * Returns the value.
	 *
	 * @return the value
	 */
	public String getValue()
	{
		return value;
	}

	/**
	 * Returns the text.
	 */
	@Override
	public String toString()
	{
		return value;
	}
}
