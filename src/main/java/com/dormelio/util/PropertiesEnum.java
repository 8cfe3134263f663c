package com.dormelio.util;

/**
 * A key supplier for {@link I18n}: each constant names one property of a package's
 * {@code Strings} bundle.
 */
public interface PropertiesEnum
{
	/**
	 * Returns the name of the property in the resource bundle.
	 *
	 * @return the bundle key
	 */
	String propName();
}
