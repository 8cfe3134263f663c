// Stand-in for com.teamdev.jxbrowser.ie.IEBrowserType of the commercial JxBrowser library (not
// served): the browser type loaded by name by BrowserType; the stand-in browser serves it where the
// engine it stands for would run.
package com.teamdev.jxbrowser.ie;

import com.jniwrapper.PlatformContext;
import com.teamdev.jxbrowser.BrowserType;

/**
 * The Internet Explorer browser type.
 */
public class IEBrowserType extends BrowserType
{
	/**
	 * Creates the type.
	 */
	public IEBrowserType()
	{
	}

	/**
	 * {@inheritDoc}
	 */
	@Override
	public boolean isSupported()
	{
		return PlatformContext.isWindows();
	}

	/**
	 * {@inheritDoc}
	 */
	@Override
	public String getName()
	{
		return "Internet Explorer";
	}
}
