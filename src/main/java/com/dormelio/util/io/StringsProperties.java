package com.dormelio.util.io;

import com.dormelio.util.PropertiesEnum;

/**
 * Property names for the strings of com.dormelio.util.io.
 */
public enum StringsProperties implements PropertiesEnum
{
	/** Incomplete download; {0} bytes received, {1} expected */
	RANDOMACCESSURL_INCOMPLETE("RandomAccessURL.incomplete"),
	/** HTTP failure; {0} status code, {1} status message */
	RANDOMACCESSURL_HTTPERRORMSG("RandomAccessURL.httpErrorMsg");

	/** The key in Strings.properties */
	private final String propertyName;

	StringsProperties(String propName)
	{
		this.propertyName = propName;
	}

	/**
	 * Returns the key in Strings.properties.
	 *
	 * @return the key
	 */
	@Override
	public String propName()
	{
		return propertyName;
	}
}
