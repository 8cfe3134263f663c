// Stand-in for com.teamdev.jxbrowser.security.SecurityProblem of the commercial JxBrowser library
// (not served).
package com.teamdev.jxbrowser.security;

/**
 * A security problem of a site.
 */
public enum SecurityProblem
{
	/** The certificate is signed by an unknown authority. */
	NOT_TRUSTED_CERTIFICATE
}
