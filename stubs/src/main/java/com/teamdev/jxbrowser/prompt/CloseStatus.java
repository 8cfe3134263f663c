// Stand-in for com.teamdev.jxbrowser.prompt.CloseStatus of the commercial JxBrowser library (not
// served).
package com.teamdev.jxbrowser.prompt;

/**
 * How a dialog was closed.
 */
public enum CloseStatus
{
	/** Accepted. */
	OK,
	/** Refused. */
	CANCEL
}
