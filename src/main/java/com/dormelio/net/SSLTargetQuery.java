package com.dormelio.net;

import java.net.InetAddress;

/**
 * Asks whether to go on with a TLS connection whose certificate does not
 * name the host that was called.
 */
public interface SSLTargetQuery
{
	/**
	 * @param target the host name called
	 * @param addr the address connected to
	 * @param certNames the names the certificate holds
	 * @param chain subject and issuer of each certificate in the chain
	 * @return true to allow the connection
	 */
	boolean allowConnection(String target, InetAddress addr, String certNames, CertPrincipals[] chain);
}
