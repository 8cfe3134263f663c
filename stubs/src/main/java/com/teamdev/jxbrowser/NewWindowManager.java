// Stand-in for com.teamdev.jxbrowser.NewWindowManager of the commercial JxBrowser library (not
// served).
package com.teamdev.jxbrowser;

/**
 * Decides how a window opened by a page is shown.
 */
public interface NewWindowManager
{
	/**
	 * Returns the container for a new window.
	 *
	 * @param params the new window
	 * @return a {@link VisualWindowContainer} to show it, or {@link NewWindowContainer#NO_DISPLAY}
	 */
	NewWindowContainer evaluateWindow(NewWindowParams params);
}
