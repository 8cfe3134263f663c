package com.dormelio.net;

/**
 * One named piece of the context of a proxy authentication (for example the
 * realm), shown to the user and used as part of the key of stored
 * credentials.
 */
public interface ProxyAuthContext extends Cloneable
{
	/** @return the localized label */
	String getLabel();

	/** @return the value */
	String getValue();

	/** @return true if {@link #setValue} may be called */
	boolean isWritable();

	/**
	 * @param value the new value
	 */
	void setValue(String value);

	/** @return the key of this context in a credential store */
	String getKey();

	/**
	 * @return a copy
	 * @throws CloneNotSupportedException if it cannot be copied
	 */
	Object clone() throws CloneNotSupportedException;
}
