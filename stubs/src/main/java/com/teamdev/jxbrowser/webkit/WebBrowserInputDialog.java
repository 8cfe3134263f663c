// Stand-in for com.teamdev.jxbrowser.webkit.WebBrowserInputDialog of the commercial JxBrowser
// library (not served).
package com.teamdev.jxbrowser.webkit;

/**
 * A dialog asking for a text.
 */
public interface WebBrowserInputDialog extends WebBrowserDialog
{
	/**
	 * Returns the text after the dialog was closed.
	 *
	 * @return the text
	 */
	String getValue();
}
