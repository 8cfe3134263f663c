// Stand-in for com.teamdev.jxbrowser.BrowserServices of the commercial JxBrowser library (not
// served): the services of a browser (its new window manager, the closing of its window) and of the
// program (the one prompt service).
package com.teamdev.jxbrowser;

import com.teamdev.jxbrowser.prompt.PromptService;

/**
 * Services of one browser, and of all browsers through {@link #getInstance()}.
 */
public class BrowserServices
{
	/** The services of the program. */
	private static final BrowserServices INSTANCE = new BrowserServices(null);

	/** The prompt service of all browsers, or null. */
	private static volatile PromptService promptService = null;

	/** The browser served, null for the program's services. */
	private final Browser browser;

	/** Decides how windows opened by pages are shown. */
	private volatile NewWindowManager newWindowManager = new DefaultNewWindowManager();

	/**
	 * Creates the services of a browser.
	 *
	 * @param browser the browser
	 */
	BrowserServices(Browser browser)
	{
		this.browser = browser;
	}

	/**
	 * Returns the services of the program.
	 *
	 * @return the services
	 */
	public static BrowserServices getInstance()
	{
		return INSTANCE;
	}

	/**
	 * Returns the services of a browser.
	 *
	 * @param browser the browser
	 * @return its services
	 */
	public static BrowserServices getBrowserServices(Browser browser)
	{
		return browser.getServices();
	}

	/**
	 * Sets the manager of windows opened by pages of the browser.
	 *
	 * @param manager the manager
	 */
	public void setNewWindowManager(NewWindowManager manager)
	{
		newWindowManager = manager;
	}

	/**
	 * Returns the manager of windows opened by pages of the browser.
	 */
	NewWindowManager getNewWindowManager()
	{
		return newWindowManager;
	}

	/**
	 * Sets the prompt service that shows the dialogs of all pages.
	 *
	 * @param service the service, or null for none
	 */
	public void setPromptService(PromptService service)
	{
		promptService = service;
	}

	/**
	 * Returns the prompt service that shows the dialogs of all pages.
	 *
	 * @return the service, or null
	 */
	public PromptService getPromptService()
	{
		return promptService;
	}

	/**
	 * Tells that the window of the browser was closed: its loading stops.
	 */
	public void windowClose()
	{
		browser.stop();
	}
}
