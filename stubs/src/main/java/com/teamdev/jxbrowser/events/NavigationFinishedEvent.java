// Stand-in for com.teamdev.jxbrowser.events.NavigationFinishedEvent of the commercial JxBrowser
// library (not served).
package com.teamdev.jxbrowser.events;

/**
 * A navigation that has finished.
 */
public class NavigationFinishedEvent extends NavigationEvent
{
	/**
	 * Creates the event.
	 *
	 * @param source the browser
	 * @param url the address
	 */
	public NavigationFinishedEvent(Object source, String url)
	{
		super(source, url);
	}
}
