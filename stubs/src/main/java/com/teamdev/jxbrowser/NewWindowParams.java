// Stand-in for com.teamdev.jxbrowser.NewWindowParams of the commercial JxBrowser library (not
// served).
package com.teamdev.jxbrowser;

/**
 * A window a page opens: its browser and title.
 */
public class NewWindowParams
{
	/** The browser of the new window. */
	private final Browser browser;

	/** The title, or null. */
	private final String title;

	/**
	 * Creates the parameters.
	 *
	 * @param browser the browser of the new window
	 * @param title the title, or null
	 */
	public NewWindowParams(Browser browser, String title)
	{
		this.browser = browser;
		this.title = title;
	}

	/**
	 * Returns the browser of the new window.
	 *
	 * @return the browser
	 */
	public Browser getBrowser()
	{
		return browser;
	}

	/**
	 * Returns the title.
	 *
	 * @return the title, or null
	 */
	public String getTitle()
	{
		return title;
	}
}
