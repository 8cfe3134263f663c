// Stand-in for com.teamdev.jxbrowser.webkit.WebBrowserDialog of the commercial JxBrowser library
// (not served).
package com.teamdev.jxbrowser.webkit;

import java.awt.Component;

/**
 * A dialog a page asks for.
 */
public interface WebBrowserDialog
{
	/**
	 * Shows the dialog and waits until it is closed.
	 *
	 * @param parent the parent component, or null
	 * @return how it was closed
	 */
	DialogAction showDialog(Component parent);
}
