package com.dormelio.net;

import java.net.PasswordAuthentication;

/**
 * Asks the user for the credentials that a proxy demands, for the {@link ProxyAuthDataStore}.
 */
public interface ProxyAuthDataProvider
{
	/**
	 * @param context what the credentials are for, shown with its label and value
	 * @return the user name and password, or null if the user cancelled
	 * @throws InterruptedException if the wait for the answer was interrupted
	 */
	PasswordAuthentication getAuthData(ProxyAuthContext context) throws InterruptedException;
}
