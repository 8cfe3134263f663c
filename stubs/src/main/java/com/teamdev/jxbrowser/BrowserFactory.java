// Stand-in for com.teamdev.jxbrowser.BrowserFactory of the commercial JxBrowser library (not
// served): creates the stand-in browser for the browser type of the platform.
package com.teamdev.jxbrowser;

import com.teamdev.jxbrowser.safari.SafariBrowser;

/**
 * Creates browsers.
 */
public final class BrowserFactory
{
	/** No instances. */
	private BrowserFactory()
	{
	}

	/**
	 * Creates a browser of the platform's type ({@link BrowserType#getPlatformSpecificBrowser()}).
	 *
	 * @return the browser
	 * @throws UnsupportedBrowserTypeException if that type is not supported here
	 */
	public static Browser createBrowser()
	{
		BrowserType type = BrowserType.getPlatformSpecificBrowser();
		if (!type.isSupported())
			throw new UnsupportedBrowserTypeException(type, "No browser engine for " + Environment.getInstance().getInfo());
		return type == BrowserType.Safari ? new SafariBrowser() : new Browser();
	}
}
