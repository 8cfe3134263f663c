// Stand-in for com.teamdev.jxbrowser.security.HttpSecurityAction of the commercial JxBrowser
// library (not served).
package com.teamdev.jxbrowser.security;

/**
 * What to do about a security problem.
 */
public enum HttpSecurityAction
{
	/** Go on to the site. */
	CONTINUE,
	/** Do not go on. */
	CANCEL,
	/** Ask the user. */
	DEFAULT
}
