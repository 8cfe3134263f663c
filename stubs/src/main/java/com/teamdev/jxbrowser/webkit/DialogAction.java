// Stand-in for com.teamdev.jxbrowser.webkit.DialogAction of the commercial JxBrowser library (not
// served).
package com.teamdev.jxbrowser.webkit;

/**
 * How a page dialog was closed.
 */
public enum DialogAction
{
	/** Accepted. */
	OK,
	/** Refused. */
	CANCEL
}
