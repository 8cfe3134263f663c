// Stand-in for com.teamdev.jxbrowser.NewWindowContainer of the commercial JxBrowser library (not
// served).
package com.teamdev.jxbrowser;

/**
 * Where a window opened by a page goes.
 */
public interface NewWindowContainer
{
	/** The window is not shown at all. */
	NewWindowContainer NO_DISPLAY = new NewWindowContainer()
	{
	};
}
