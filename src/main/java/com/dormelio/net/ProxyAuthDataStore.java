package com.dormelio.net;

import com.dormelio.util.I18n;

import java.io.IOException;
import java.io.InterruptedIOException;
import java.net.PasswordAuthentication;
import java.util.HashMap;
import java.util.Map;

/**
 * The proxy credentials of the program, kept by the key of their context (see
 * {@link ProxyAuthContext#getKey()}). Credentials it does not have are asked of the user through
 * its {@link ProxyAuthDataProvider}.
 */
public class ProxyAuthDataStore
{
	/** Strings of the net package */
	private static I18n i18n = I18n.create(ProxyAuthDataStore.class);
	/** Asks the user, or null */
	private static ProxyAuthDataProvider provider = null;
	/** The credentials by context key */
	private static final Map<String, PasswordAuthentication> data = new HashMap<String, PasswordAuthentication>();

	/** No instances. */
	private ProxyAuthDataStore()
	{
	}

	/**
	 * @param p asks the user for credentials; null for none
	 */
	public static synchronized void setProvider(ProxyAuthDataProvider p)
	{
		provider = p;
	}

	/**
	 * Returns the credentials kept for a context; when there are none, asks the user and keeps
	 * the answer.
	 *
	 * @param context what the credentials are for
	 * @param refused the credentials the proxy has just refused, which are forgotten; or null
	 * @return the credentials
	 * @throws IOException if no one can be asked, the wait is interrupted or the user cancels
	 */
	public static synchronized PasswordAuthentication get(ProxyAuthContext context,
		PasswordAuthentication refused) throws IOException
	{
		String key = context.getKey();
		data.remove(key, refused);
		PasswordAuthentication pa = data.get(key);
		if (pa != null)
		{
			return pa;
		}
		if (provider == null)
		{
			throw new IOException(i18n.getString(StringsProperties.PROXYAUTHDATASTORE_NOPROVIDER));
		}
		try
		{
			pa = provider.getAuthData(context);
		}
		catch (InterruptedException ex)
		{
			Thread.currentThread().interrupt();
			throw new InterruptedIOException(i18n.getString(StringsProperties.PROXYAUTHDATASTORE_INTERRUPTED));
		}
		if (pa == null)
		{
			throw new IOException(i18n.getString(StringsProperties.PROXYAUTHDATASTORE_CANCELLED));
		}
		data.put(key, pa);
		return pa;
	}
}
