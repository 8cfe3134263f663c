// Stand-in for com.teamdev.jxbrowser.safari.SafariBrowser of the commercial JxBrowser library (not
// served): the stand-in browser with a Safari engine peer (a value holder) whose page dialogs go to
// the prompt service.
package com.teamdev.jxbrowser.safari;

import com.teamdev.jxbrowser.Browser;
import com.teamdev.jxbrowser.security.HttpSecurityHandler;
import com.teamdev.jxbrowser.webkit.Safari;

/**
 * The browser of the Safari type.
 */
public class SafariBrowser extends Browser
{
	/** The engine. */
	private final Safari peer = new Safari();

	/** The handler of security problems, or null. */
	private volatile HttpSecurityHandler httpSecurityHandler = null;

	/**
	 * Creates the browser; its page dialogs are shown through the prompt service.
	 */
	public SafariBrowser()
	{
		new SafariPromptService(this);
	}

	/**
	 * Returns the engine.
	 *
	 * @return the engine
	 */
	public Safari getPeer()
	{
		return peer;
	}

	/**
	 * Returns the handler of security problems.
	 *
	 * @return the handler, or null
	 */
	public HttpSecurityHandler getHttpSecurityHandler()
	{
		return httpSecurityHandler;
	}

	/**
	 * Sets the handler of security problems.
	 *
	 * @param handler the handler, or null
	 */
	public void setHttpSecurityHandler(HttpSecurityHandler handler)
	{
		httpSecurityHandler = handler;
	}
}
