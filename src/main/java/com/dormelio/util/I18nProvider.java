package com.dormelio.util;

/**
 * Injectable source of {@link I18n} resolvers.
 */
public class I18nProvider
{
	/**
	 * Returns the resolver for an owner.
	 *
	 * @param owner a class, or an object whose class is used
	 * @return {@link I18n#create(Object)} of the owner
	 */
	public I18n get(Object owner)
	{
		return I18n.create(owner);
	}
}
