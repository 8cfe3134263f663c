// Stand-in for com.teamdev.jxbrowser.mozilla15.MozillaBrowserType of the commercial JxBrowser
// library (not served): the browser type loaded by name by BrowserType; the stand-in browser serves
// it where the engine it stands for would run.
package com.teamdev.jxbrowser.mozilla15;

/**
 * The Mozilla 1.5 browser type, supported where the Mozilla type is.
 */
public class MozillaBrowserType extends com.teamdev.jxbrowser.mozilla.MozillaBrowserType
{
	/**
	 * {@inheritDoc}
	 */
	@Override
	public String getName()
	{
		return "Mozilla 1.5";
	}
}
