package com.dormelio.classroom.client;

import com.dormelio.util.I18n;
import com.google.inject.Singleton;

/**
 * Hands out the branding bundle: the Strings.properties of this package, which holds the
 * application and edition names, the logo and icon paths and the documentation URLs.
 */
@Singleton
public class BrandingI18nProviderImpl implements BrandingI18nProvider
{
	private final I18n i18n = I18n.create(BrandingI18nProviderImpl.class);

	/**
	 * Returns the branding bundle.
	 */
	@Override
	public I18n get()
	{
		return i18n;
	}
}
