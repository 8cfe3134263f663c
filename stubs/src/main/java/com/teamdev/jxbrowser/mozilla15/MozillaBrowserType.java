// Stand-in for com.teamdev.jxbrowser.mozilla15.MozillaBrowserType of the commercial JxBrowser
// library (not served): the browser type loaded by name by BrowserType; the stand-in browser serves
// it where the engine it stands for would run.
package com.teamdev.jxbrowser.mozilla15;

import com.jniwrapper.PlatformContext;
import com.teamdev.jxbrowser.BrowserType;

/**
 * The Mozilla 1.5 browser type.
 */
public class MozillaBrowserType extends BrowserType
{
	/**
	 * Creates the type.
	 */
	public MozillaBrowserType()
	{
	}

	/**
	 * {@inheritDoc}
	 */
	@Override
	public boolean isSupported()
	{
		return PlatformContext.isWindows() || PlatformContext.isLinux() || PlatformContext.isMacOS();
	}

	/**
	 * {@inheritDoc}
	 */
	@Override
	public String getName()
	{
		return "Mozilla 1.5";
	}
}
