package com.dormelio.net;

import java.security.Principal;
import java.util.Objects;

/**
 * The subject and issuer of one certificate.
 */
public class CertPrincipals
{
	/** The certificate subject */
	public final Principal subject;
	/** The certificate issuer */
	public final Principal issuer;

	/**
	 * @param subject the certificate subject
	 * @param issuer the certificate issuer
	 */
	public CertPrincipals(Principal subject, Principal issuer)
	{
		this.subject = subject;
		this.issuer = issuer;
	}

	/**
	 * Equal when subject and issuer are equal.
	 */
	@Override
	public boolean equals(Object o)
	{
		if (!(o instanceof CertPrincipals))
		{
			return false;
		}
		CertPrincipals p = (CertPrincipals) o;
		return Objects.equals(subject, p.subject) && Objects.equals(issuer, p.issuer);
	}

	/**
	 * Consistent with {@link #equals}.
	 */
	@Override
	public int hashCode()
	{
		return Objects.hash(subject, issuer);
	}
}
