// Stand-in for com.teamdev.jxbrowser.events.NavigationEvent of the commercial JxBrowser library
// (not served).
package com.teamdev.jxbrowser.events;

import java.util.EventObject;

/**
 * A navigation of a browser (the source) to an address.
 */
public class NavigationEvent extends EventObject
{
	/** The address. */
	private final String url;

	/**
	 * Creates the event.
	 *
	 * @param source the browser
	 * @param url the address
	 */
	public NavigationEvent(Object source, String url)
	{
		super(source);
		this.url = url;
	}

	/**
	 * Returns the address.
	 *
	 * @return the address
	 */
	public String getUrl()
	{
		return url;
	}
}
