package com.dormelio.net;

/**
 * Receives the results of {@link AsyncEndpointSecurity} operations.
 */
public interface AsyncSecurityListener
{
	/**
	 * @param aep the endpoint checked
	 * @param secure true if the caller opened with a TLS/SSL hello
	 */
	void isSecureCallerComplete(AsyncEndpoint aep, boolean secure);

	/**
	 * @param req the finished securing of an endpoint
	 */
	void secureComplete(AsyncSecureRequest req);
}
