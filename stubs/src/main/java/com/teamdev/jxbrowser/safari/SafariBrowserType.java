// Stand-in for com.teamdev.jxbrowser.safari.SafariBrowserType of the commercial JxBrowser library
// (not served): the browser type loaded by name by BrowserType; the stand-in browser serves it
// where the engine it stands for would run.
package com.teamdev.jxbrowser.safari;

import com.jniwrapper.PlatformContext;
import com.teamdev.jxbrowser.BrowserType;

/**
 * The Safari browser type.
 */
public class SafariBrowserType extends BrowserType
{
	/**
	 * Creates the type.
	 */
	public SafariBrowserType()
	{
	}

	/**
	 * {@inheritDoc}
	 */
	@Override
	public boolean isSupported()
	{
		return PlatformContext.isMacOS();
	}

	/**
	 * {@inheritDoc}
	 */
	@Override
	public String getName()
	{
		return "Safari";
	}
}
