// Stand-in for com.teamdev.jxbrowser.events.NavigationListener of the commercial JxBrowser library
// (not served).
package com.teamdev.jxbrowser.events;

import java.util.EventListener;

/**
 * Told when a browser starts and finishes going to a page.
 */
public interface NavigationListener extends EventListener
{
	/**
	 * A navigation has started.
	 *
	 * @param evt the navigation
	 */
	void navigationStarted(NavigationEvent evt);

	/**
	 * A navigation has finished and its page is shown.
	 *
	 * @param evt the navigation
	 */
	void navigationFinished(NavigationFinishedEvent evt);
}
