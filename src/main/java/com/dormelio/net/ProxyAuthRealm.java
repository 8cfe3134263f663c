package com.dormelio.net;

import com.dormelio.util.I18n;

/**
 * The authentication realm is a context for proxy authentication, holding
 * a read-only realm string.
 */

public class ProxyAuthRealm implements ProxyAuthContext
{
	/*
	 * I18n object for strings
	 */
	private static I18n i18n = I18n.create(ProxyAuthRealm.class);

	/** This is the realm for the client to remember. */
	protected String value;

	/**
	 * Construct a new <CODE>ProxyAuthRealm</CODE> object for the given realm.
	 *
	 * @param aValue the realm
	 */

	public ProxyAuthRealm(String aValue)
	{
		// A null realm is accepted as is.
		value = aValue;
	}

	/**
	 * Obtain a readable label for the authentication realm.
	 *
	 * @return the localized label
	 */

	@Override
	public String getLabel()
	{
		return i18n.getString(StringsProperties.PROXYAUTHREALM_LABEL);
	}

	/**
	 * Obtain the unique identifier of the authentication realm.
	 *
	 * @return the realm string
	 */

	@Override
	public String getValue()
	{
		return value;
	}

	/**
	 * Determine whether the value associated with this context is writable.
	 *
	 * @return false because the realm cannot be changed
	 */

	@Override
	public boolean isWritable()
	{
		// This matches setValue, which always throws, so callers should test this first.
		return false;
	}

	/**
	 * Set the value of this context object. This is an unsupported
	 * operation, since realms cannot be changed.
	 *
	 * @param aContext     the context associated with a connection
	 * @exception  UnsupportedOperationException  always because realms cannot
	 *                          be changed
	 */

	@Override
	public void setValue(String aContext)
	{
		throw new UnsupportedOperationException("Authentication Realm may not " +
				"be modified.");
	}


	/**
	 * Obtain a key that may be used to cache information associated with this
	 * object.
	 *
	 * @return the realm prefixed with a dot
	 */

	@Override
	public String getKey()
	{
		// For example, realm "abc" gives the key ".abc", and a null realm gives ".null".
		return "." + value;
	}

	/**
	 * Clone this <CODE>ProxyAuthRealm</CODE> object.
	 *
	 * @return new copy of this authentication information
	 * @exception  CloneNotSupportedException  if cloning is not supported
	 */

	@Override
	public Object clone()
			throws CloneNotSupportedException
	{
		// The copy shares the same realm string, which cannot change.
		return super.clone();
	}
}
