package com.dormelio.net;

import com.dormelio.util.PropertiesEnum;

/**<p>
 * <code>StringsProperties</code> is an Enum class which locates and
 * encapsulates "keys" which are used to retrieve properties from the
 * {@link java.util.ResourceBundle ResourceBundle} object stored in
 * {@code Strings}.  It enumerates the keys for {@code Strings},
 * providing each with a user-friendly name and a property name, while
 * hiding how the values of those properties is actually obtained.
 * </p><p>
 * All property names in {@code Strings} are stored in the form:
 * <ul>
 *		<li>{@code classname.fullsymbol}
 * </ul>
 * where:
 * <ul>
 *	<li>'classname' is the simple (not fully-qualified) name of the
 *			using class (as returned by {@link Class#getSimpleName()})</li>
 *	<li>'fullsymbol' is a symbolic name uniquely representing the
 *	 property (perhaps verb.noun)</li>
 * </ul>
 * </p>
 */
public enum StringsProperties implements PropertiesEnum
{
	/**
	 * The string, not the constant name, is the resource bundle key, in the form
	 * SimpleClassName.symbol; changing it must be matched in Strings.
	 */
	PROXYAUTHDATASTORE_NOPROVIDER("ProxyAuthDataStore.noProvider"),
	PROXYAUTHDATASTORE_INTERRUPTED("ProxyAuthDataStore.interrupted"),
	PROXYAUTHDATASTORE_CANCELLED("ProxyAuthDataStore.cancelled"),
	PROXYAUTHENTICATOR_NOSUPPORTEDSCHEME("ProxyAuthenticator.noSupportedScheme"),
	PROXYAUTHENTICATOR_NOAUTHHEADER("ProxyAuthenticator.noAuthHeader"),
	PROXYAUTHREALM_LABEL("ProxyAuthRealm.label"),
	ENDPOINTSECURITY_UNAVAILABLE("EndpointSecurity.unavailable"),
	ENDPOINTSECURITY_SECUREFAILED("EndpointSecurity.secureFailed"),
	ENDPOINTSECURITY_CANTSETUSERCIPHERS("EndpointSecurity.cantSetUserCiphers"),
	ENDPOINTSECURITY_CANTLOADKEYSTORE("EndpointSecurity.cantLoadKeyStore"),
	/**
	 * The lone semicolon ends the constant list; new constants go above it.
	 */
	;

	/** The name of the property in the resource bundle */
	private String propertyName;
	/**
	 * Returns {@code propName}, if non-null, otherwise {@code name()}.
	 *
	 * @see com.dormelio.util.PropertiesEnum#propName()
	 */
	public String propName()
	{
		// propertyName is null only for constants built with the no-arg constructor; the constant
		// name itself, e.g. "PROXYAUTHREALM_LABEL", is then the key.
		return propertyName == null
				? name()
				: propertyName;
	}

	/**
	 * Constructs the enum using the property name that corresponds directly
	 * to the enum name.
	 */
	private StringsProperties()
	{
	}

	/**
	 * Constructs the enum using the given property name, which differs
	 * from the enum name.
	 *
	 * @param propName the name of the property in the resource bundle
	 */
	private StringsProperties(String propName)
	{
		propertyName = propName;
	}
}
