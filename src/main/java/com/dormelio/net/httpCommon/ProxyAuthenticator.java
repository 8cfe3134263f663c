package com.dormelio.net.httpCommon;

import com.dormelio.net.ProxyAuthDataStore;
import com.dormelio.net.ProxyAuthRealm;
import com.dormelio.net.StringsProperties;
import com.dormelio.util.I18n;

import java.io.IOException;
import java.net.PasswordAuthentication;
import java.nio.charset.StandardCharsets;
import java.util.Base64;
import java.util.Locale;

/**
 * Answers the HTTP proxy's authentication demands (Basic scheme) for the
 * requests of one connection. Credentials come from the
 * {@link ProxyAuthDataStore}, by the proxy's realm.
 */
public class ProxyAuthenticator
{
	/** Strings of the net package */
	private static I18n i18n = I18n.create(ProxyAuthRealm.class);

	/** The credentials to send, or null */
	private PasswordAuthentication sent = null;
	/** True if the last reply closed the connection */
	private boolean disconnect = false;

	/**
	 * Adds the proxy credentials, if any, to a request.
	 *
	 * @param req the request
	 */
	public void authenticate(NetHttpRequest req)
	{
		if (sent != null)
		{
			req.setHeader("Proxy-Authorization", "Basic " + Base64.getEncoder().encodeToString(
				(sent.getUserName() + ":" + new String(sent.getPassword())).getBytes(StandardCharsets.ISO_8859_1)));
		}
	}

	/**
	 * Looks at a reply; on a 407 demand gets credentials for the realm.
	 *
	 * @param resp the reply
	 * @return true if the request is to be sent again with new credentials
	 * @throws IOException if the demand has no scheme or no supported scheme, or no credentials
	 *         are given
	 */
	public boolean checkResponse(NetHttpResponse resp) throws IOException
	{
		disconnect = resp.isDone();
		if (resp.getCode() != 407)
		{
			return false;
		}
		String demand = resp.getHeader("Proxy-Authenticate");
		if (demand == null)
		{
			throw new IOException(i18n.getString(StringsProperties.PROXYAUTHENTICATOR_NOAUTHHEADER));
		}
		if (!demand.regionMatches(true, 0, "Basic", 0, 5))
		{
			throw new IOException(i18n.getString(StringsProperties.PROXYAUTHENTICATOR_NOSUPPORTEDSCHEME,
				demand));
		}
		String realmName = "";
		int at = demand.toLowerCase(Locale.ENGLISH).indexOf("realm=");
		if (at >= 0)
		{
			realmName = demand.substring(at + 6).trim();
			if (realmName.startsWith("\""))
			{
				int end = realmName.indexOf('"', 1);
				realmName = realmName.substring(1, end > 0 ? end : realmName.length());
			}
		}
		// The credentials sent with the request, if any, were refused: the store forgets them.
		sent = ProxyAuthDataStore.get(new ProxyAuthRealm(realmName), sent);
		return true;
	}

	/**
	 * @return true if the proxy closed the connection with its last reply
	 */
	public boolean disconnectRequired()
	{
		return disconnect;
	}
}
