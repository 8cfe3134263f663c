// Stand-in for com.teamdev.jxbrowser.security.HttpSecurityHandler of the commercial JxBrowser
// library (not served).
package com.teamdev.jxbrowser.security;

import java.util.Set;

/**
 * Decides what to do about security problems of a site.
 */
public interface HttpSecurityHandler
{
	/**
	 * Decides about the problems.
	 *
	 * @param problems the problems
	 * @return the action, or null for {@link HttpSecurityAction#DEFAULT}
	 */
	HttpSecurityAction onSecurityProblem(Set<SecurityProblem> problems);
}
